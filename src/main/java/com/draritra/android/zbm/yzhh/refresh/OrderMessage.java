/*
 * Holds one order record as a serializable bean with a getter and setter per field, and can
 * flatten those fields into a HashMap keyed by the field names. The long constructor copies every
 * argument straight into its field but leaves orderMap, QTSADDRESSID and QTNORDERPOINT unset. The
 * constructor taking a Map builds a new order from a source map, a caller-supplied total and
 * status, and a ReceiptMessage, then calls getMap so orderMap is ready at once. orderMap is a
 * snapshot: a setter called later does not change it until getMap runs again.
 */
package com.draritra.android.zbm.yzhh.refresh;

import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class OrderMessage implements Serializable
{
	/**
	 * Neither constructor assigns this field, so it stays null unless setQTNORDERPOINT is called;
	 * an order built from a map therefore carries a null QTNORDERPOINT in orderMap, because getMap
	 * runs inside that constructor.
	 */
	private String QTNORDERPOINT;
	public String getQTNORDERPOINT() {
		return QTNORDERPOINT;
	}

	public void setQTNORDERPOINT(String qTNORDERPOINT) {
		QTNORDERPOINT = qTNORDERPOINT;
	}

	public String getQTSADDRESSID() {
		return QTSADDRESSID;
	}

	public void setQTSADDRESSID(String qTSADDRESSID) {
		QTSADDRESSID = qTSADDRESSID;
	}

	/**
	 * 订单的Map
	 */
	private Map orderMap;
	
	
	/**
	 * Returns the stored map itself, not a copy, so a caller's changes to it show in this object;
	 * it is null for an object made with the long constructor until getMap or setOrderMap runs.
	 */
	public Map getOrderMap() {
		return orderMap;
	}

	/**
	 * Replaces the snapshot without touching any field, so the map and the fields can disagree
	 * afterwards; a later getMap call overwrites whatever is set here.
	 */
	public void setOrderMap(Map orderMap) {
		this.orderMap = orderMap;
	}

	/**
	 * Only the map-based constructor fills this, straight from the receipt id without passing
	 * through StringUtil.notNullNoTrim; the long constructor has no parameter for it.
	 */
	private String QTSADDRESSID;
	
	/**
	 * Assigns each argument to the field of the same name and nothing else; orderMap stays null
	 * until getMap is called.
	 */
	public OrderMessage(String qTSORDERID, String qTSDGREPORTID,
			String qTSFARMID, String qTSDISTRIBUTORID, String qTSFACTORYID,
			int qTNEXPRESSTYPE, String qTSEXPRESSID, String qTSORDEREXPRESS,
			String qTSORDEREXPRESSNO, int qTNORDERTYPE, Timestamp qTDORDERTIME,
			Timestamp qTDORDERENDTIME, BigDecimal qTNORDERTOTAL,
			int qTNORDERSTATUS, String qTSORDERMEMO, int qTNORDERPAY,
			String qTSORDERPAYID, Timestamp qTDORDERPAYTIME,
			BigDecimal qTNORDERPAYTOTAL, int qTNORDERPAYTYPE, int qTNDTBFYC,
			BigDecimal qTNDTBFYCTOTAL, Timestamp qTDDTBFYCTIME, int qTNVETFYC,
			BigDecimal qTNVETFYCTOTAL, Timestamp qTDVETFYCTIME,
			BigDecimal qTNPFFYCTOTAL, String qTSADDRESSSJ,
			String qTSPROVINCENAME, String qTSCITYNAME, String qTSAREANAME,
			String qTSADDRESSDZ, String qTSADDRESSNAME) {
		super();
		QTSORDERID = qTSORDERID;
		QTSDGREPORTID = qTSDGREPORTID;
		QTSFARMID = qTSFARMID;
		QTSDISTRIBUTORID = qTSDISTRIBUTORID;
		QTSFACTORYID = qTSFACTORYID;
		QTNEXPRESSTYPE = qTNEXPRESSTYPE;
		QTSEXPRESSID = qTSEXPRESSID;
		QTSORDEREXPRESS = qTSORDEREXPRESS;
		QTSORDEREXPRESSNO = qTSORDEREXPRESSNO;
		QTNORDERTYPE = qTNORDERTYPE;
		QTDORDERTIME = qTDORDERTIME;
		QTDORDERENDTIME = qTDORDERENDTIME;
		QTNORDERTOTAL = qTNORDERTOTAL;
		QTNORDERSTATUS = qTNORDERSTATUS;
		QTSORDERMEMO = qTSORDERMEMO;
		QTNORDERPAY = qTNORDERPAY;
		QTSORDERPAYID = qTSORDERPAYID;
		QTDORDERPAYTIME = qTDORDERPAYTIME;
		QTNORDERPAYTOTAL = qTNORDERPAYTOTAL;
		QTNORDERPAYTYPE = qTNORDERPAYTYPE;
		QTNDTBFYC = qTNDTBFYC;
		QTNDTBFYCTOTAL = qTNDTBFYCTOTAL;
		QTDDTBFYCTIME = qTDDTBFYCTIME;
		QTNVETFYC = qTNVETFYC;
		QTNVETFYCTOTAL = qTNVETFYCTOTAL;
		QTDVETFYCTIME = qTDVETFYCTIME;
		QTNPFFYCTOTAL = qTNPFFYCTOTAL;
		QTSADDRESSSJ = qTSADDRESSSJ;
		QTSPROVINCENAME = qTSPROVINCENAME;
		QTSCITYNAME = qTSCITYNAME;
		QTSAREANAME = qTSAREANAME;
		QTSADDRESSDZ = qTSADDRESSDZ;
		QTSADDRESSNAME = qTSADDRESSNAME;
	}
	
	/**
	 * 订单对应的ID
	 */
	private String QTSORDERID;					
	private String QTSDGREPORTID;				
	/**
	 * 养殖场ID
	 */
	private String QTSFARMID;					
	/**
	 * 经销商ID
	 */
	private String QTSDISTRIBUTORID;
	private String QTSFACTORYID;
	/**
	 * The map-based constructor always sets this to 1 and ignores any QTNEXPRESSTYPE entry in the
	 * source map.
	 */
	private int QTNEXPRESSTYPE;
	
	public String getQTSORDERID() {
		return QTSORDERID;
	}

	public void setQTSORDERID(String qTSORDERID) {
		QTSORDERID = qTSORDERID;
	}

	public String getQTSDGREPORTID() {
		return QTSDGREPORTID;
	}

	public void setQTSDGREPORTID(String qTSDGREPORTID) {
		QTSDGREPORTID = qTSDGREPORTID;
	}

	public String getQTSFARMID() {
		return QTSFARMID;
	}

	public void setQTSFARMID(String qTSFARMID) {
		QTSFARMID = qTSFARMID;
	}

	public String getQTSDISTRIBUTORID() {
		return QTSDISTRIBUTORID;
	}

	public void setQTSDISTRIBUTORID(String qTSDISTRIBUTORID) {
		QTSDISTRIBUTORID = qTSDISTRIBUTORID;
	}

	public String getQTSFACTORYID() {
		return QTSFACTORYID;
	}

	public void setQTSFACTORYID(String qTSFACTORYID) {
		QTSFACTORYID = qTSFACTORYID;
	}

	public int getQTNEXPRESSTYPE() {
		return QTNEXPRESSTYPE;
	}

	public void setQTNEXPRESSTYPE(int qTNEXPRESSTYPE) {
		QTNEXPRESSTYPE = qTNEXPRESSTYPE;
	}

	public String getQTSEXPRESSID() {
		return QTSEXPRESSID;
	}

	public void setQTSEXPRESSID(String qTSEXPRESSID) {
		QTSEXPRESSID = qTSEXPRESSID;
	}

	public String getQTSORDEREXPRESS() {
		return QTSORDEREXPRESS;
	}

	public void setQTSORDEREXPRESS(String qTSORDEREXPRESS) {
		QTSORDEREXPRESS = qTSORDEREXPRESS;
	}

	public String getQTSORDEREXPRESSNO() {
		return QTSORDEREXPRESSNO;
	}

	public void setQTSORDEREXPRESSNO(String qTSORDEREXPRESSNO) {
		QTSORDEREXPRESSNO = qTSORDEREXPRESSNO;
	}

	public int getQTNORDERTYPE() {
		return QTNORDERTYPE;
	}

	public void setQTNORDERTYPE(int qTNORDERTYPE) {
		QTNORDERTYPE = qTNORDERTYPE;
	}

	public Timestamp getQTDORDERTIME() {
		return QTDORDERTIME;
	}

	public void setQTDORDERTIME(Timestamp qTDORDERTIME) {
		QTDORDERTIME = qTDORDERTIME;
	}

	public Timestamp getQTDORDERENDTIME() {
		return QTDORDERENDTIME;
	}

	public void setQTDORDERENDTIME(Timestamp qTDORDERENDTIME) {
		QTDORDERENDTIME = qTDORDERENDTIME;
	}

	public BigDecimal getQTNORDERTOTAL() {
		return QTNORDERTOTAL;
	}

	public void setQTNORDERTOTAL(BigDecimal qTNORDERTOTAL) {
		QTNORDERTOTAL = qTNORDERTOTAL;
	}

	public int getQTNORDERSTATUS() {
		return QTNORDERSTATUS;
	}

	public void setQTNORDERSTATUS(int qTNORDERSTATUS) {
		QTNORDERSTATUS = qTNORDERSTATUS;
	}

	public String getQTSORDERMEMO() {
		return QTSORDERMEMO;
	}

	public void setQTSORDERMEMO(String qTSORDERMEMO) {
		QTSORDERMEMO = qTSORDERMEMO;
	}

	public int getQTNORDERPAY() {
		return QTNORDERPAY;
	}

	public void setQTNORDERPAY(int qTNORDERPAY) {
		QTNORDERPAY = qTNORDERPAY;
	}

	public String getQTSORDERPAYID() {
		return QTSORDERPAYID;
	}

	public void setQTSORDERPAYID(String qTSORDERPAYID) {
		QTSORDERPAYID = qTSORDERPAYID;
	}

	public Timestamp getQTDORDERPAYTIME() {
		return QTDORDERPAYTIME;
	}

	public void setQTDORDERPAYTIME(Timestamp qTDORDERPAYTIME) {
		QTDORDERPAYTIME = qTDORDERPAYTIME;
	}

	public BigDecimal getQTNORDERPAYTOTAL() {
		return QTNORDERPAYTOTAL;
	}

	public void setQTNORDERPAYTOTAL(BigDecimal qTNORDERPAYTOTAL) {
		QTNORDERPAYTOTAL = qTNORDERPAYTOTAL;
	}

	public int getQTNORDERPAYTYPE() {
		return QTNORDERPAYTYPE;
	}

	public void setQTNORDERPAYTYPE(int qTNORDERPAYTYPE) {
		QTNORDERPAYTYPE = qTNORDERPAYTYPE;
	}

	public int getQTNDTBFYC() {
		return QTNDTBFYC;
	}

	public void setQTNDTBFYC(int qTNDTBFYC) {
		QTNDTBFYC = qTNDTBFYC;
	}

	public BigDecimal getQTNDTBFYCTOTAL() {
		return QTNDTBFYCTOTAL;
	}

	public void setQTNDTBFYCTOTAL(BigDecimal qTNDTBFYCTOTAL) {
		QTNDTBFYCTOTAL = qTNDTBFYCTOTAL;
	}

	public Timestamp getQTDDTBFYCTIME() {
		return QTDDTBFYCTIME;
	}

	public void setQTDDTBFYCTIME(Timestamp qTDDTBFYCTIME) {
		QTDDTBFYCTIME = qTDDTBFYCTIME;
	}

	public int getQTNVETFYC() {
		return QTNVETFYC;
	}

	public void setQTNVETFYC(int qTNVETFYC) {
		QTNVETFYC = qTNVETFYC;
	}

	public BigDecimal getQTNVETFYCTOTAL() {
		return QTNVETFYCTOTAL;
	}

	public void setQTNVETFYCTOTAL(BigDecimal qTNVETFYCTOTAL) {
		QTNVETFYCTOTAL = qTNVETFYCTOTAL;
	}

	public Timestamp getQTDVETFYCTIME() {
		return QTDVETFYCTIME;
	}

	public void setQTDVETFYCTIME(Timestamp qTDVETFYCTIME) {
		QTDVETFYCTIME = qTDVETFYCTIME;
	}

	public BigDecimal getQTNPFFYCTOTAL() {
		return QTNPFFYCTOTAL;
	}

	public void setQTNPFFYCTOTAL(BigDecimal qTNPFFYCTOTAL) {
		QTNPFFYCTOTAL = qTNPFFYCTOTAL;
	}

	public String getQTSADDRESSSJ() {
		return QTSADDRESSSJ;
	}

	public void setQTSADDRESSSJ(String qTSADDRESSSJ) {
		QTSADDRESSSJ = qTSADDRESSSJ;
	}

	public String getQTSPROVINCENAME() {
		return QTSPROVINCENAME;
	}

	public void setQTSPROVINCENAME(String qTSPROVINCENAME) {
		QTSPROVINCENAME = qTSPROVINCENAME;
	}

	public String getQTSCITYNAME() {
		return QTSCITYNAME;
	}

	public void setQTSCITYNAME(String qTSCITYNAME) {
		QTSCITYNAME = qTSCITYNAME;
	}

	public String getQTSAREANAME() {
		return QTSAREANAME;
	}

	public void setQTSAREANAME(String qTSAREANAME) {
		QTSAREANAME = qTSAREANAME;
	}

	public String getQTSADDRESSDZ() {
		return QTSADDRESSDZ;
	}

	public void setQTSADDRESSDZ(String qTSADDRESSDZ) {
		QTSADDRESSDZ = qTSADDRESSDZ;
	}

	public String getQTSADDRESSNAME() {
		return QTSADDRESSNAME;
	}

	public void setQTSADDRESSNAME(String qTSADDRESSNAME) {
		QTSADDRESSNAME = qTSADDRESSNAME;
	}

	/**
	 * 订单类型(0,1,2) 0是疾病上报订单，
	 * 1是免疫接种订单，2是正常订单
	 */
	private int QTNORDERTYPE;
	/**
	 * 订单时间    理论下单时间
	 */
	private Timestamp QTDORDERTIME;
	/**
	 * 订单完成时间	完成下单时间
	 */
	private Timestamp QTDORDERENDTIME;
	/**
	 * 总金额	支付的费用
	 */
	private BigDecimal QTNORDERTOTAL;
	/**
	 * 订单状态 （0用户提交未付款 1用户提交已付款、2服务专员已确认、3服务专员取消、 4技术专员已确认、5技术专员取消、 6养殖场已确认、7养殖场不通过、 8已退款、 9已结束  ,10已发货） 
	 */
	private int QTNORDERSTATUS;
	/**
	 *订单描述信息 
	 */
	private String QTSORDERMEMO;
	/**
	 * 支付的状态(1是成功，2万职忙APP提示失败 ，3万职忙APP提示等待付款，4万职忙APP提升用户支付，5第三方支付失败，6第三方支付成功，7第三方支付等待结果，8第三方用户正在支付)
	 */
	private int QTNORDERPAY;
	/**
	 * 订单支付对应的ID
	 */
	private String QTSORDERPAYID;
	/**
	 *	支付的时间 
	 */
	private Timestamp QTDORDERPAYTIME;
	/**
	 *		支付的总金额
	 */
	private BigDecimal QTNORDERPAYTOTAL;
	/**
	 * 支付的类型（1是支付宝，2是微信 ）
	 */
	private int QTNORDERPAYTYPE;

	/**
	 * 	地图支付的状态 （0是未支付，1是支付）
	 */
	private int QTNDTBFYC;
	/**
	 * 地图支付的金额
	 */
	private BigDecimal QTNDTBFYCTOTAL;
	/**
	 * 地图支付的时间 
	 */
	private Timestamp QTDDTBFYCTIME;
	
	
	/**
	 * 疫苗注射是否已经支付的状态  （0是未支付，1是支付）
	 */
	private int QTNVETFYC;
	/**
	 * 疫苗注射的支付金额
	 */
	private BigDecimal QTNVETFYCTOTAL;
	/**
	 * 疫苗注射的支付时间
	 */
	private Timestamp QTDVETFYCTIME;
	/**
	 * 饲料应该支付的金额
	 */
	private BigDecimal QTNPFFYCTOTAL;
	/**
	 * 收货地址电话
	 */
	private String QTSADDRESSSJ;
	/**
	 * 收货地址所在省
	 */
	private String QTSPROVINCENAME;
	/**
	 * 收货地址所在市
	 */
	private String QTSCITYNAME;
	/**
	 * 收货地址所在县区
	 */
	private String QTSAREANAME;
	/**
	 * 收货地址详细地址
	 */
	private String QTSADDRESSDZ;
	/**
	 *	收货人名称 
	 */
	private String QTSADDRESSNAME;
	
	/**
	 * 物流公司Id
	 */
	private String QTSEXPRESSID;
	/**
	 * 物流公司
	 */
	private String QTSORDEREXPRESS;
	/**
	 * 物流单号
	 */
	private String QTSORDEREXPRESSNO;
	
	
	/**
	 * Builds a new order from a source map of order data, the caller's total and status, and the
	 * delivery details of receiptMessage; neither tempMap nor receiptMessage may be null, since
	 * both are dereferenced. Fields with no source here, QTDORDERTIME, QTDORDERENDTIME,
	 * QTDORDERPAYTIME, QTNORDERPAYTOTAL and the DTBFYC, VETFYC and PFFYC fields, keep their
	 * defaults of null or 0.
	 */
	public OrderMessage(Map tempMap,BigDecimal total,int status,ReceiptMessage receiptMessage) {
		// A fresh id comes from StringUtil.getGUID32 on every construction, so two orders built
		// from the same tempMap get different ids and any QTSORDERID entry in tempMap is ignored.
		QTSORDERID = StringUtil.getGUID32();
		// Each text value read from tempMap goes through StringUtil.notNullNoTrim; a missing key
		// makes Map.get return null, which is what that helper then receives.
		QTSDGREPORTID = StringUtil.notNullNoTrim(tempMap.get("QTSDGREPORTID"));
		QTSFARMID = StringUtil.notNullNoTrim(tempMap.get("QTSFARMID"));
		QTSDISTRIBUTORID = StringUtil.notNullNoTrim(tempMap.get("QTSDISTRIBUTORID"));
		QTSFACTORYID = StringUtil.notNullNoTrim(tempMap.get("QTSFACTORYID"));
		QTNEXPRESSTYPE = 1;
		QTSEXPRESSID = StringUtil.notNullNoTrim(tempMap.get("QTSEXPRESSID"));
		QTSORDEREXPRESS =StringUtil.notNullNoTrim(tempMap.get("QTSORDEREXPRESS"));
		QTSORDEREXPRESSNO = StringUtil.notNullNoTrim(tempMap.get("QTSORDEREXPRESSNO"));
		// Order type here, and payment status and payment type below, are fixed at 2, 4 and 1
		// rather than read from tempMap; the field comments give what those codes stand for.
		QTNORDERTYPE = 2;
		
		// total and status are stored as given, with no null or range check; a null total ends up
		// as a null QTNORDERTOTAL in orderMap.
		QTNORDERTOTAL = total;
		QTNORDERSTATUS = status;
		QTSORDERMEMO = StringUtil.notNullNoTrim(tempMap.get("QTSORDERMEMO"));
		QTNORDERPAY = 4;
		QTSORDERPAYID = StringUtil.notNullNoTrim(tempMap.get("QTSORDERPAYID"));
		QTNORDERPAYTYPE = 1;
		// The delivery address fields are read from receiptMessage; getArea supplies the city and
		// area names and the first part of the detailed address.
		QTSADDRESSSJ = StringUtil.notNullNoTrim(receiptMessage.getPhone());
		QTSADDRESSID = receiptMessage.getReceiptid();
		QTSPROVINCENAME = StringUtil.notNullNoTrim(receiptMessage.getAreaid());
		QTSCITYNAME = StringUtil.notNullNoTrim(receiptMessage.getArea());
		QTSAREANAME = StringUtil.notNullNoTrim(receiptMessage.getArea());
		
		// The concatenation happens before StringUtil.notNullNoTrim sees the value, so a null area
		// or addr is already the text null inside the joined string; for example area "X" and addr
		// "Y" give "XY" with no separator.
		QTSADDRESSDZ = StringUtil.notNullNoTrim(receiptMessage.getArea()+receiptMessage.getAddr());
		
		QTSADDRESSNAME = StringUtil.notNullNoTrim(receiptMessage.getName());
		// Must stay the last step: getMap copies field values at the moment it runs, so any
		// assignment placed after it would be missing from orderMap.
		getMap() ;
	}
	
	
	/**
	 * Despite the get prefix it returns nothing; it builds a new HashMap from the current field
	 * values and stores it in orderMap, replacing any earlier snapshot.
	 */
	public void getMap()
	{
		// A new map each call means a map handed out earlier by getOrderMap keeps the old values
		// rather than being updated.
		Map map = new HashMap() ;
		map.put("QTSORDERID",QTSORDERID) ;
		map.put("QTSDGREPORTID",QTSDGREPORTID) ;
		map.put("QTSFARMID",QTSFARMID) ;
		map.put("QTSDISTRIBUTORID",QTSDISTRIBUTORID) ;
		map.put("QTSFACTORYID",QTSFACTORYID) ;
		// int fields are autoboxed to Integer, so readers of the map get Integer values, such as 1
		// for QTNEXPRESSTYPE after the map-based constructor, and never null for these keys.
		map.put("QTNEXPRESSTYPE",QTNEXPRESSTYPE) ;
		map.put("QTSEXPRESSID",QTSEXPRESSID) ;
		map.put("QTSORDEREXPRESS",QTSORDEREXPRESS) ;
		map.put("QTSORDEREXPRESSNO",QTSORDEREXPRESSNO) ;
		map.put("QTNORDERTYPE",QTNORDERTYPE) ;
		// Timestamp and BigDecimal fields may be null, and HashMap keeps the key with a null
		// value, so all 35 keys are present after every call.
		map.put("QTDORDERTIME",QTDORDERTIME) ;
		map.put("QTDORDERENDTIME",QTDORDERENDTIME) ;
		map.put("QTNORDERTOTAL",QTNORDERTOTAL) ;
		map.put("QTNORDERSTATUS",QTNORDERSTATUS) ;
		map.put("QTSORDERMEMO",QTSORDERMEMO) ;
		map.put("QTNORDERPAY",QTNORDERPAY) ;
		map.put("QTSORDERPAYID",QTSORDERPAYID) ;
		map.put("QTDORDERPAYTIME",QTDORDERPAYTIME) ;
		map.put("QTNORDERPAYTOTAL",QTNORDERPAYTOTAL) ;
		map.put("QTNORDERPAYTYPE",QTNORDERPAYTYPE) ;
		map.put("QTNDTBFYC",QTNDTBFYC) ;
		map.put("QTNDTBFYCTOTAL",QTNDTBFYCTOTAL) ;
		map.put("QTDDTBFYCTIME",QTDDTBFYCTIME) ;
		map.put("QTNVETFYC",QTNVETFYC) ;
		map.put("QTNVETFYCTOTAL",QTNVETFYCTOTAL) ;
		map.put("QTDVETFYCTIME",QTDVETFYCTIME) ;
		map.put("QTNPFFYCTOTAL",QTNPFFYCTOTAL) ;
		map.put("QTSADDRESSSJ",QTSADDRESSSJ) ;
		map.put("QTSADDRESSID",QTSADDRESSID) ;
		map.put("QTSPROVINCENAME",QTSPROVINCENAME) ;
		map.put("QTSCITYNAME",QTSCITYNAME) ;
		map.put("QTSAREANAME",QTSAREANAME) ;
		map.put("QTSADDRESSDZ",QTSADDRESSDZ) ;
		map.put("QTSADDRESSNAME",QTSADDRESSNAME) ;
		// QTNORDERPOINT is the one key whose field no constructor sets.
		map.put("QTNORDERPOINT",QTNORDERPOINT) ;

		// Assigning the finished map only at the end means orderMap never holds a half-filled map
		// from this call.
		this.orderMap =  map;
	}
	
}
