/*
 * Holds one order line item and a flattened map copy of it. The item is built either from explicit
 * values or from a raw key/value map, where text is parsed into BigDecimal and int fields and the
 * line total and points total are derived. setMap recomputes the line total from the discount
 * price when one is set, else from the unit price, then copies the fields into a fresh HashMap
 * keyed by field name. The map is a snapshot, so it reflects a setter's change only after setMap
 * runs again. The checked, edit and clickable flags stay on the object and never enter the map.
 */
package com.draritra.android.zbm.yzhh.refresh;

import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/*
 * 订单详细信息
 */
public class OrderDetailsMessage implements Serializable {

	// 是否选中
	private boolean ischecked = false;
	// 是否修改
	private boolean isEdit = false;
	// 是否可以点击
	private boolean isClickable = true;

	// 订单明细KEY
	private String QTSORDERDETAILID;
	// 订单ID
	private String QTSORDERID;
	// 产品ID
	private String QTSPRODUCTID;
	// 商户ID
	private String QTSFACTORYID;
	// 产品分类ID
	private String QTSPRODUCTCLASSID;
	// 产品名称
	private String QTSPRODUCTNAME;
	// 描述
	private String QTSPRODUCTCNAME;
	// 金额
	private BigDecimal QTNOPRICE;
	// 订货数量
	private int QTNPRODUCTCOUNT;
	// 总金额
	private String QTNPRODUCTTOTAL;
	// 折扣金额
	private BigDecimal QTNPRICE;
	// 活动信息
	private String QTSPRODUCTANAME;
	// 有效期
	private String QTDPRODUCTTIME;
	// 产品领域图片
	private String QTSPRODUCTIMAGE;
	// 产品主图
	private String QTSPRODUCTCIMAGE;
	// 规格
	private String QTSPRODUCTSPEC;
	// 包装
	private String QTSPRODUCTPACK;
	// 近效期标
	private int QTSPRODUCTORDER;
	// 店内码
	private int QTNPRODUCTSHOP;
	// 店内码服用餐次
	private BigDecimal QTNPRODUCTSHOPFYC;
	// 代表产品
	private int QTNPRODUCTDTB;
	// 代表产品服用餐次
	private BigDecimal QTNPRODUCTDTBVETFYC;
	// 代表产品推荐餐次
	private BigDecimal QTNPRODUCTDTBFYC;
	// 现货
	private int QTNOUTSTOCK;

	// 购物车明细
	private String QTSSHOPCARID;

	// 使用积分
	private String QTNUSEPOINT;

	// 总积分
	private String QTNTOTALPOINT;

	// 经销商ID
	private String QTSDISTRIBUTORID;

	// 产品单位
	private int QTSPRODUCTUNIT;

	/**
	 * Raw map keyed by the field names, rebuilt from scratch by every setMap call; both
	 * constructors fill it as their last step.
	 */
	private Map orderdetailsMap;

	/**
	 * Takes every value as given, and leaves the cart ID, use points, total points and distributor
	 * ID null and the product unit at 0. The QTNPRODUCTTOTAL passed in does not survive: setMap at
	 * the end recomputes it from price times count.
	 */
	public OrderDetailsMessage(String QTSORDERDETAILID, String QTSORDERID,
			String QTSPRODUCTID, String QTSFACTORYID,
			String QTSPRODUCTCLASSID, String QTSPRODUCTNAME,
			String QTSPRODUCTCNAME, BigDecimal QTNOPRICE,
			int QTNPRODUCTCOUNT, String QTNPRODUCTTOTAL, BigDecimal QTNPRICE,
			String QTSPRODUCTANAME, String QTDPRODUCTTIME,
			String QTSPRODUCTIMAGE, String QTSPRODUCTCIMAGE,
			String QTSPRODUCTSPEC, String QTSPRODUCTPACK,
			int QTSPRODUCTORDER, int QTNPRODUCTSHOP,
			BigDecimal QTNPRODUCTSHOPFYC, int QTNPRODUCTDTB,
			BigDecimal QTNPRODUCTDTBVETFYC, BigDecimal QTNPRODUCTDTBFYC,
			int QTNOUTSTOCK) {
		super();
		this.QTSORDERDETAILID = QTSORDERDETAILID;
		this.QTSORDERID = QTSORDERID;
		this.QTSPRODUCTID = QTSPRODUCTID;
		this.QTSFACTORYID = QTSFACTORYID;
		this.QTSPRODUCTCLASSID = QTSPRODUCTCLASSID;
		this.QTSPRODUCTNAME = QTSPRODUCTNAME;
		this.QTSPRODUCTCNAME = QTSPRODUCTCNAME;
		this.QTNOPRICE = QTNOPRICE;
		this.QTNPRODUCTCOUNT = QTNPRODUCTCOUNT;
		this.QTNPRODUCTTOTAL = QTNPRODUCTTOTAL;
		this.QTNPRICE = QTNPRICE;
		this.QTSPRODUCTANAME = QTSPRODUCTANAME;
		this.QTDPRODUCTTIME = QTDPRODUCTTIME;
		this.QTSPRODUCTIMAGE = QTSPRODUCTIMAGE;
		this.QTSPRODUCTCIMAGE = QTSPRODUCTCIMAGE;
		this.QTSPRODUCTSPEC = QTSPRODUCTSPEC;
		this.QTSPRODUCTPACK = QTSPRODUCTPACK;
		this.QTSPRODUCTORDER = QTSPRODUCTORDER;
		this.QTNPRODUCTSHOP = QTNPRODUCTSHOP;
		this.QTNPRODUCTSHOPFYC = QTNPRODUCTSHOPFYC;
		this.QTNPRODUCTDTB = QTNPRODUCTDTB;
		this.QTNPRODUCTDTBVETFYC = QTNPRODUCTDTBVETFYC;
		this.QTNPRODUCTDTBFYC = QTNPRODUCTDTBFYC;
		this.QTNOUTSTOCK = QTNOUTSTOCK;
		
		// Must stay after all assignments, since setMap reads the fields to derive the total and
		// build the map.
		setMap();
	}
	/**
	 * Builds an item from a loosely typed map. The detail key is always freshly generated here,
	 * and any QTSORDERDETAILID in the map is ignored.
	 */
	public OrderDetailsMessage(Map tempMap) {
		super();
		// 订单明细信息
		this.QTSORDERDETAILID = StringUtil.getGUID32();

		// Input keys do not all match the field names: the map's QTNPRICE fills QTNOPRICE,
		// QTNDISCOUNTPRICE fills QTNPRICE, QTSDISCOUNTTITLE fills QTSPRODUCTANAME and
		// QTNPRODUCTORDER fills QTSPRODUCTORDER. A map produced by setMap therefore cannot be fed
		// back in unchanged.
		this.QTSORDERID = StringUtil.notNullNoTrim(tempMap.get("QTSORDERID"));
		this.QTSPRODUCTID = StringUtil.notNullNoTrim(tempMap.get("QTSPRODUCTID"));
		this.QTSFACTORYID = StringUtil.notNullNoTrim(tempMap.get("QTSFACTORYID")); 
		this.QTSPRODUCTCLASSID = StringUtil.notNullNoTrim(tempMap.get("QTSPRODUCTCLASSID")); 
		this.QTSPRODUCTNAME = StringUtil.notNullNoTrim(tempMap.get("QTSPRODUCTNAME")); 
		this.QTSPRODUCTCNAME = StringUtil.notNullNoTrim(tempMap.get("QTSPRODUCTCNAME"));

		// The unit price is parsed only when its text is neither empty nor the literal "null";
		// otherwise QTNOPRICE keeps its default of null.
		if (!"".equals(StringUtil.notNullNoTrim(tempMap.get("QTNPRICE")))
				&& !"null".equals(StringUtil.notNullNoTrim(tempMap.get("QTNPRICE")))) {
			// new BigDecimal throws NumberFormatException on non-numeric text, which aborts
			// construction.
			this.QTNOPRICE = new BigDecimal(StringUtil.notNullNoTrim(tempMap
					.get("QTNPRICE")));
		}
		// 产品数量，如果没有获取到数量的话，默认为1件
		this.QTNPRODUCTCOUNT = StringUtil.parseInt(tempMap.get("QTNPRODUCTCOUNT"), 1);
		
		//有折扣的情况，商品的单价是折扣价格
		if (!"".equals(StringUtil.notNullNoTrim(tempMap.get("QTNDISCOUNTPRICE")))
				&& !"null".equals(StringUtil.notNullNoTrim(tempMap.get("QTNDISCOUNTPRICE")))) {
			// When a discount price is present it becomes QTNPRICE and drives the line total
			// instead of the unit price.
			this.QTNPRICE = new BigDecimal(StringUtil.notNullNoTrim(tempMap
					.get("QTNDISCOUNTPRICE")));
			// Example: discount "8.50" and count 3 give 8.50 × 3 = "25.50"; BigDecimal keeps the
			// scale of 2.
			this.QTNPRODUCTTOTAL = this.QTNPRICE.multiply(new BigDecimal(QTNPRODUCTCOUNT)).toString(); 
		}else{
			// Without a discount the unit price is used, for example 12.00 × 2 = "24.00".
			this.QTNPRODUCTTOTAL = this.QTNOPRICE.multiply(new BigDecimal(QTNPRODUCTCOUNT)).toString();
		}
		

		// The activity text comes from the discount title key.
		this.QTSPRODUCTANAME = StringUtil.notNullNoTrim(tempMap.get("QTSDISCOUNTTITLE"));
		this.QTDPRODUCTTIME = StringUtil.notNullNoTrim(tempMap.get("QTDPRODUCTTIME")); 
		this.QTSPRODUCTIMAGE = StringUtil.notNullNoTrim(tempMap.get("QTSPRODUCTIMAGE"));
		this.QTSPRODUCTCIMAGE = StringUtil.notNullNoTrim(tempMap.get("QTSPRODUCTCIMAGE"));
		this.QTSPRODUCTSPEC = StringUtil.notNullNoTrim(tempMap.get("QTSPRODUCTSPEC")); 
		this.QTSPRODUCTPACK = StringUtil.notNullNoTrim(tempMap.get("QTSPRODUCTPACK")); 

		// Read from the QTNPRODUCTORDER key, with 0 passed as the fallback.
		this.QTSPRODUCTORDER = StringUtil.parseInt(tempMap.get("QTNPRODUCTORDER"),0); 
		// 店内码
		this.QTNPRODUCTSHOP = StringUtil.parseInt(tempMap.get("QTNPRODUCTSHOP"),0);
		// This check and the two below skip only empty text, then hand any other text to new
		// BigDecimal. When skipped, the field stays null.
		if (!"".equals(StringUtil.notNullNoTrim(tempMap.get("QTNPRODUCTSHOPFYC")))) {
			this.QTNPRODUCTSHOPFYC = new BigDecimal(StringUtil.notNullNoTrim(tempMap.get("QTNPRODUCTSHOPFYC")));
		}
		// 代表产品
		this.QTNPRODUCTDTB = Integer.parseInt(StringUtil.notNullNoTrim(tempMap.get("QTNPRODUCTDTB")));
		if (!"".equals(StringUtil.notNullNoTrim(tempMap.get("QTNPRODUCTDTBVETFYC")))) {
			this.QTNPRODUCTDTBVETFYC = new BigDecimal(StringUtil.notNullNoTrim(tempMap.get("QTNPRODUCTDTBVETFYC")));
		}
		if (!"".equals(StringUtil.notNullNoTrim(tempMap.get("QTNPRODUCTDTBFYC")))) {
			this.QTNPRODUCTDTBFYC = new BigDecimal(StringUtil.notNullNoTrim(tempMap.get("QTNPRODUCTDTBFYC")));
		}
		// 现货
		this.QTNOUTSTOCK = StringUtil.parseInt(tempMap.get("QTNOUTSTOCK"),0);
		// Cart line ID, stored as the helper returns it.
		this.QTSSHOPCARID =  StringUtil.notNullNoTrim(tempMap.get("QTSSHOPCARID"));
		// 产品积分
		this.QTNUSEPOINT = tempMap.get("QTNUSEPOINT")+"";
		
		// The count is already an int; here it goes through the helper with 0 as the fallback
		// before being used for points.
		int count = StringUtil.parseInt(this.QTNPRODUCTCOUNT, 0);
		
		// Total points are per-unit points times count, for example "5" and 3 give "15".
		this.QTNTOTALPOINT = (StringUtil.parseInt(this.QTNUSEPOINT, 0)*count)+"";

		// Distributor ID, copied into the map by setMap.
		this.QTSDISTRIBUTORID = StringUtil.notNullNoTrim(tempMap.get("QTSDISTRIBUTORID"));

		// 产品单位
		this.QTSPRODUCTUNIT = StringUtil.parseInt(tempMap.get("QTSPRODUCTUNIT"), 1);
		
		// 设置Map数据
		setMap();
	}

	public int getQTSPRODUCTUNIT() {
		return QTSPRODUCTUNIT;
	}

	public void setQTSPRODUCTUNIT(int qTSPRODUCTUNIT) {
		QTSPRODUCTUNIT = qTSPRODUCTUNIT;
	}

	public String getQTSDISTRIBUTORID() {
		return QTSDISTRIBUTORID;
	}

	public void setQTSDISTRIBUTORID(String qTSDISTRIBUTORID) {
		QTSDISTRIBUTORID = qTSDISTRIBUTORID;
	}

	public boolean isClickable() {
		return isClickable;
	}

	public void setClickable(boolean isClickable) {
		this.isClickable = isClickable;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	public String getQTNUSEPOINT() {
		return QTNUSEPOINT;
	}

	public void setQTNUSEPOINT(String qTNUSEPOINT) {
		QTNUSEPOINT = qTNUSEPOINT;
	}

	public String getQTNTOTALPOINT() {
		return QTNTOTALPOINT;
	}

	public void setQTNTOTALPOINT(String qTNTOTALPOINT) {
		QTNTOTALPOINT = qTNTOTALPOINT;
	}

	public String getQTSSHOPCARID() {
		return QTSSHOPCARID;
	}

	public void setQTSSHOPCARID(String qTSSHOPCARID) {
		QTSSHOPCARID = qTSSHOPCARID;
	}

	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	public String getQTSORDERID() {
		return QTSORDERID;
	}

	public void setQTSORDERID(String qTSORDERID) {
		QTSORDERID = qTSORDERID;
	}

	public String getQTSFACTORYID() {
		return QTSFACTORYID;
	}

	public void setQTSFACTORYID(String qTSFACTORYID) {
		QTSFACTORYID = qTSFACTORYID;
	}

	public String getQTSORDERDETAILID() {
		return QTSORDERDETAILID;
	}

	public void setQTSORDERDETAILID(String qTSORDERDETAILID) {
		QTSORDERDETAILID = qTSORDERDETAILID;
	}

	public String getQTSPRODUCTID() {
		return QTSPRODUCTID;
	}

	public void setQTSPRODUCTID(String qTSPRODUCTID) {
		QTSPRODUCTID = qTSPRODUCTID;
	}

	public String getQTSPRODUCTCLASSID() {
		return QTSPRODUCTCLASSID;
	}

	public void setQTSPRODUCTCLASSID(String qTSPRODUCTCLASSID) {
		QTSPRODUCTCLASSID = qTSPRODUCTCLASSID;
	}

	public String getQTSPRODUCTNAME() {
		return QTSPRODUCTNAME;
	}

	public void setQTSPRODUCTNAME(String qTSPRODUCTNAME) {
		QTSPRODUCTNAME = qTSPRODUCTNAME;
	}

	public String getQTSPRODUCTCNAME() {
		return QTSPRODUCTCNAME;
	}

	public void setQTSPRODUCTCNAME(String qTSPRODUCTCNAME) {
		QTSPRODUCTCNAME = qTSPRODUCTCNAME;
	}

	public BigDecimal getQTNOPRICE() {
		return QTNOPRICE;
	}

	public void setQTNOPRICE(BigDecimal qTNOPRICE) {
		QTNOPRICE = qTNOPRICE;
	}

	public int getQTNPRODUCTCOUNT() {
		return QTNPRODUCTCOUNT;
	}

	/**
	 * Changing the count does not update QTNPRODUCTTOTAL or the map; call setMap afterwards to
	 * recompute both.
	 */
	public void setQTNPRODUCTCOUNT(int qTNPRODUCTCOUNT) {
		QTNPRODUCTCOUNT = qTNPRODUCTCOUNT;
	}

	public String getQTNPRODUCTTOTAL() {
		return QTNPRODUCTTOTAL;
	}

	/**
	 * A value set here is replaced the next time setMap runs, because setMap recomputes the total.
	 */
	public void setQTNPRODUCTTOTAL(String qTNPRODUCTTOTAL) {
		QTNPRODUCTTOTAL = qTNPRODUCTTOTAL;
	}

	public BigDecimal getQTNPRICE() {
		return QTNPRICE;
	}

	/**
	 * Setting a non-null discount price makes the next setMap use it instead of QTNOPRICE for the
	 * total.
	 */
	public void setQTNPRICE(BigDecimal qTNPRICE) {
		QTNPRICE = qTNPRICE;
	}

	public String getQTSPRODUCTANAME() {
		return QTSPRODUCTANAME;
	}

	public void setQTSPRODUCTANAME(String qTSPRODUCTANAME) {
		QTSPRODUCTANAME = qTSPRODUCTANAME;
	}

	public String getQTDPRODUCTTIME() {
		return QTDPRODUCTTIME;
	}

	public void setQTDPRODUCTTIME(String qTDPRODUCTTIME) {
		QTDPRODUCTTIME = qTDPRODUCTTIME;
	}

	public String getQTSPRODUCTIMAGE() {
		return QTSPRODUCTIMAGE;
	}

	public void setQTSPRODUCTIMAGE(String qTSPRODUCTIMAGE) {
		QTSPRODUCTIMAGE = qTSPRODUCTIMAGE;
	}

	public String getQTSPRODUCTCIMAGE() {
		return QTSPRODUCTCIMAGE;
	}

	public void setQTSPRODUCTCIMAGE(String qTSPRODUCTCIMAGE) {
		QTSPRODUCTCIMAGE = qTSPRODUCTCIMAGE;
	}

	public String getQTSPRODUCTSPEC() {
		return QTSPRODUCTSPEC;
	}

	public void setQTSPRODUCTSPEC(String qTSPRODUCTSPEC) {
		QTSPRODUCTSPEC = qTSPRODUCTSPEC;
	}

	public String getQTSPRODUCTPACK() {
		return QTSPRODUCTPACK;
	}

	public void setQTSPRODUCTPACK(String qTSPRODUCTPACK) {
		QTSPRODUCTPACK = qTSPRODUCTPACK;
	}

	public int getQTSPRODUCTORDER() {
		return QTSPRODUCTORDER;
	}

	public void setQTSPRODUCTORDER(int qTSPRODUCTORDER) {
		QTSPRODUCTORDER = qTSPRODUCTORDER;
	}

	public int getQTNPRODUCTSHOP() {
		return QTNPRODUCTSHOP;
	}

	public void setQTNPRODUCTSHOP(int qTNPRODUCTSHOP) {
		QTNPRODUCTSHOP = qTNPRODUCTSHOP;
	}

	public BigDecimal getQTNPRODUCTSHOPFYC() {
		return QTNPRODUCTSHOPFYC;
	}

	public void setQTNPRODUCTSHOPFYC(BigDecimal qTNPRODUCTSHOPFYC) {
		QTNPRODUCTSHOPFYC = qTNPRODUCTSHOPFYC;
	}

	public int getQTNPRODUCTDTB() {
		return QTNPRODUCTDTB;
	}

	public void setQTNPRODUCTDTB(int qTNPRODUCTDTB) {
		QTNPRODUCTDTB = qTNPRODUCTDTB;
	}

	public BigDecimal getQTNPRODUCTDTBVETFYC() {
		return QTNPRODUCTDTBVETFYC;
	}

	public void setQTNPRODUCTDTBVETFYC(BigDecimal qTNPRODUCTDTBVETFYC) {
		QTNPRODUCTDTBVETFYC = qTNPRODUCTDTBVETFYC;
	}

	public BigDecimal getQTNPRODUCTDTBFYC() {
		return QTNPRODUCTDTBFYC;
	}

	public void setQTNPRODUCTDTBFYC(BigDecimal qTNPRODUCTDTBFYC) {
		QTNPRODUCTDTBFYC = qTNPRODUCTDTBFYC;
	}


	public int getQTNOUTSTOCK() {
		return QTNOUTSTOCK;
	}

	public void setQTNOUTSTOCK(int qTNOUTSTOCK) {
		QTNOUTSTOCK = qTNOUTSTOCK;
	}

	/**
	 * Returns the snapshot from the latest setMap or setOrderdetailsMap call, which may be older
	 * than the current field values.
	 */
	public Map getOrderdetailsMap() {
		return orderdetailsMap;
	}

	/**
	 * Replaces the snapshot only; no field is read from or written to the given map.
	 */
	public void setOrderdetailsMap(Map orderdetailsMap) {
		this.orderdetailsMap = orderdetailsMap;
	}

	// 为订单详细信息添加 Map
	public void setMap() {

		// A new map on each call, so a map handed out earlier is left unchanged.
		Map map = new HashMap();
		map.put("QTSORDERDETAILID", QTSORDERDETAILID);
		map.put("QTSORDERID", QTSORDERID);
		map.put("QTSPRODUCTID", QTSPRODUCTID);
		map.put("QTSFACTORYID", QTSFACTORYID);
		map.put("QTSPRODUCTCLASSID", QTSPRODUCTCLASSID);
		map.put("QTSPRODUCTNAME", QTSPRODUCTNAME);
		map.put("QTSPRODUCTCNAME", QTSPRODUCTCNAME);
		map.put("QTNOPRICE", QTNOPRICE);
		map.put("QTNPRODUCTCOUNT", QTNPRODUCTCOUNT);
		// The discount price is tested through its string form, empty or "null", as in the map
		// constructor. This step also overwrites the QTNPRODUCTTOTAL field, not just the map
		// entry.
		if (!"".equals(StringUtil.notNullNoTrim(this.QTNPRICE))
				&& !"null".equals(StringUtil.notNullNoTrim(this.QTNPRICE))) {
			
			this.QTNPRODUCTTOTAL = (this.QTNPRICE.multiply(new BigDecimal(QTNPRODUCTCOUNT)).toString());
			
		} else {
			this.QTNPRODUCTTOTAL = (this.QTNOPRICE.multiply(new BigDecimal(QTNPRODUCTCOUNT)).toString());
		}
		// Use points go in as stored; the total-points entry below is recomputed from points and
		// count rather than read from the QTNTOTALPOINT field.
		map.put("QTNUSEPOINT", QTNUSEPOINT);
		int count = StringUtil.parseInt(this.QTNPRODUCTCOUNT, 0);
		// Same rule as the constructor: points times count, for example "2" and 4 give "8".
		map.put("QTNTOTALPOINT", (StringUtil.parseInt(this.QTNUSEPOINT, 0)*count)+"");
		
		// Must follow the total recomputation above, or the map would carry the old total.
		map.put("QTNPRODUCTTOTAL", QTNPRODUCTTOTAL);
		// Under the key QTNPRICE the map holds the discount price, while the map constructor reads
		// its unit price from that same key.
		map.put("QTNPRICE", QTNPRICE);
		map.put("QTSPRODUCTANAME", QTSPRODUCTANAME);
		map.put("QTDPRODUCTTIME", QTDPRODUCTTIME);
		map.put("QTSPRODUCTIMAGE", QTSPRODUCTIMAGE);
		map.put("QTSPRODUCTCIMAGE", QTSPRODUCTCIMAGE);
		map.put("QTSPRODUCTSPEC", QTSPRODUCTSPEC);
		map.put("QTSPRODUCTPACK", QTSPRODUCTPACK);
		map.put("QTSPRODUCTORDER", QTSPRODUCTORDER);
		map.put("QTNPRODUCTSHOP", QTNPRODUCTSHOP);
		map.put("QTNPRODUCTSHOPFYC", QTNPRODUCTSHOPFYC);
		map.put("QTNPRODUCTDTB", QTNPRODUCTDTB);
		map.put("QTNPRODUCTDTBVETFYC", QTNPRODUCTDTBVETFYC);
		map.put("QTNPRODUCTDTBFYC", QTNPRODUCTDTBFYC);
		map.put("QTNOUTSTOCK", QTNOUTSTOCK);
		map.put("QTSSHOPCARID", QTSSHOPCARID);

		map.put("QTSDISTRIBUTORID", QTSDISTRIBUTORID);

		map.put("QTSPRODUCTUNIT", QTSPRODUCTUNIT);

		// Publishes the finished map only after every entry is in, replacing the previous
		// snapshot.
		this.orderdetailsMap = map;
	}

}
