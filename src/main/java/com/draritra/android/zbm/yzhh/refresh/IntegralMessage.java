/*
 * A points-log record with private fields and plain getters and setters. Points and log type are
 * ints, the cash amount is a BigDecimal, and the time is held as an unparsed string. The
 * no-argument constructor leaves everything at defaults. The three-argument one fills only time,
 * memo and points, so the ids, type and money stay null or 0 until their setters run.
 */
package com.draritra.android.zbm.yzhh.refresh;

import java.math.BigDecimal;

public class IntegralMessage {
	
	
	//积分ID
	private String QTSPOINTSLOGID;
	//农场id
	private String QTSFARMID;
	//积分
	private int QTNPOINTS;
	//积分时间
	private String QTDPOINTSTIME;
	//类型
	private int QTNPOINTSLOGTYPE;
	//订单ID
	private String QTSPOINTSSRCID;
	//折现金额
	private BigDecimal QTNPOINTSMONEY;
	/**
	 * Free-text note, set only by the three-argument constructor or setQTSPOINTSMEMO.
	 */
	private String QTSPOINTSMEMO;

	public String getQTSPOINTSLOGID() {
		return QTSPOINTSLOGID;
	}
	public void setQTSPOINTSLOGID(String qTSPOINTSLOGID) {
		QTSPOINTSLOGID = qTSPOINTSLOGID;
	}
	public String getQTSFARMID() {
		return QTSFARMID;
	}
	public void setQTSFARMID(String qTSFARMID) {
		QTSFARMID = qTSFARMID;
	}
	public int getQTNPOINTS() {
		return QTNPOINTS;
	}
	public void setQTNPOINTS(int qTNPOINTS) {
		QTNPOINTS = qTNPOINTS;
	}
	public String getQTDPOINTSTIME() {
		return QTDPOINTSTIME;
	}
	public void setQTDPOINTSTIME(String qTDPOINTSTIME) {
		QTDPOINTSTIME = qTDPOINTSTIME;
	}
	public int getQTNPOINTSLOGTYPE() {
		return QTNPOINTSLOGTYPE;
	}
	public void setQTNPOINTSLOGTYPE(int qTNPOINTSLOGTYPE) {
		QTNPOINTSLOGTYPE = qTNPOINTSLOGTYPE;
	}
	public String getQTSPOINTSSRCID() {
		return QTSPOINTSSRCID;
	}
	public void setQTSPOINTSSRCID(String qTSPOINTSSRCID) {
		QTSPOINTSSRCID = qTSPOINTSSRCID;
	}
	public BigDecimal getQTNPOINTSMONEY() {
		return QTNPOINTSMONEY;
	}
	public void setQTNPOINTSMONEY(BigDecimal qTNPOINTSMONEY) {
		QTNPOINTSMONEY = qTNPOINTSMONEY;
	}
	public String getQTSPOINTSMEMO() {
		return QTSPOINTSMEMO;
	}
	public void setQTSPOINTSMEMO(String qTSPOINTSMEMO) {
		QTSPOINTSMEMO = qTSPOINTSMEMO;
	}
	public IntegralMessage() {
		super();
	}
	/**
	 * Argument order is time, memo, points, which differs from field declaration order, so check
	 * callers before reordering.
	 */
	public IntegralMessage(String qTDPOINTSTIME,
			String qTSPOINTSMEMO, int qTNPOINTS) {
		super();
		QTDPOINTSTIME = qTDPOINTSTIME;
		QTSPOINTSMEMO = qTSPOINTSMEMO;
		QTNPOINTS = qTNPOINTS;
	}

}
