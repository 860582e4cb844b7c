/*
 * Carries one factory's profile and certification details, with a getter and a setter for almost
 * every field. The constructor fills only the id, name, logo, website and sign. Every other String
 * and both Timestamps stay null, and QTNFACTORYSTATUS stays 0, until a setter runs. Accessors do
 * no checks, conversion or copying, so callers must handle null values themselves.
 */
package com.draritra.android.zbm.yzhh.refresh;

import java.sql.Timestamp;

public class FactoryMessage {

	//factory info
    private		String		QTSFACTORYID;
    /**
     * The constructor sets only QTSFACTORYID, this field, QTSFACTORYLOGO, QTSFACTORYWEBSITE and
     * QTSFACTORYSIGN.
     */
    private		String		QTSFACTORYNAME;
    private		String		QTSFACTORYLOGO;
    private		String		QTSFACTORYWEBSITE;
    private		String		QTSFACTORYSIGN;
    private		String		QTSFACTORYMEMO;
    private		String		QTSFACTORYQRCODE;
    private		String		QTSFACTORYADDRESS;
    private		String		QTSFACTORYPHONE;
    private		String		QTSFACTORYWEIXIN;
    /**
     * Kept apart from QTSFACTORYPHONE, with its own accessors; the constructor sets neither.
     */
    private		String		QTSPHONE;
    //certification info
    private		String		QTSADMINNAME;
    /**
     * None of the certification fields is set by the constructor, so each reads null until its
     * setter is called.
     */
    private		String		QTSADMINID;
    private		String		QTSADMINIDIMG1;
    private		String		QTSADMINIDIMG2;
    private		String		QTSFACTORYBNO;
    private		String		QTSFACTORYBNOIMG;
    private		String		QTSFACTORYGSP;
    private		String		QTSFACTORYGMP;
    private		String		QTSAUTHDESC;
    private		String		QTSPOLICY;
    /**
     * A primitive int, so an unset status reads as 0 rather than null and cannot be told apart
     * from a real 0.
     */
    private		int 		QTNFACTORYSTATUS;
    /**
     * java.sql.Timestamp objects are mutable and stored by reference, so changing the passed
     * object later also changes what the getters return.
     */
    private		Timestamp	QTDAUTHREQDATE;
    private		Timestamp	QTDAUTHDATE;
    
    

	/**
	 * Takes the five leading profile fields in declaration order; swapping two String arguments
	 * compiles without error, so argument order must be checked by hand.
	 */
	public FactoryMessage(String qTSFACTORYID, String qTSFACTORYNAME,
			String qTSFACTORYLOGO, String qTSFACTORYWEBSITE, String qTSFACTORYSIGN) {

		QTSFACTORYID = qTSFACTORYID;
		QTSFACTORYNAME = qTSFACTORYNAME;
		QTSFACTORYLOGO = qTSFACTORYLOGO;
		QTSFACTORYWEBSITE = qTSFACTORYWEBSITE;
		QTSFACTORYSIGN = qTSFACTORYSIGN;
	}
	/**
	 * Plain field accessors follow; none validates or trims its value.
	 */
	public String getQTSFACTORYID() {
		return QTSFACTORYID;
	}
	public void setQTSFACTORYID(String qTSFACTORYID) {
		QTSFACTORYID = qTSFACTORYID;
	}
	public String getQTSFACTORYNAME() {
		return QTSFACTORYNAME;
	}
	public void setQTSFACTORYNAME(String qTSFACTORYNAME) {
		QTSFACTORYNAME = qTSFACTORYNAME;
	}
	public String getQTSADMINNAME() {
		return QTSADMINNAME;
	}
	public void setQTSADMINNAME(String qTSADMINNAME) {
		QTSADMINNAME = qTSADMINNAME;
	}
	public String getQTSADMINID() {
		return QTSADMINID;
	}
	public void setQTSADMINID(String qTSADMINID) {
		QTSADMINID = qTSADMINID;
	}
	public String getQTSADMINIDIMG1() {
		return QTSADMINIDIMG1;
	}
	public void setQTSADMINIDIMG1(String qTSADMINIDIMG1) {
		QTSADMINIDIMG1 = qTSADMINIDIMG1;
	}
	public String getQTSADMINIDIMG2() {
		return QTSADMINIDIMG2;
	}
	public void setQTSADMINIDIMG2(String qTSADMINIDIMG2) {
		QTSADMINIDIMG2 = qTSADMINIDIMG2;
	}
	public String getQTSFACTORYBNO() {
		return QTSFACTORYBNO;
	}
	public void setQTSFACTORYBNO(String qTSFACTORYBNO) {
		QTSFACTORYBNO = qTSFACTORYBNO;
	}
	public String getQTSFACTORYBNOIMG() {
		return QTSFACTORYBNOIMG;
	}
	public void setQTSFACTORYBNOIMG(String qTSFACTORYBNOIMG) {
		QTSFACTORYBNOIMG = qTSFACTORYBNOIMG;
	}
	public String getQTSFACTORYGSP() {
		return QTSFACTORYGSP;
	}
	public void setQTSFACTORYGSP(String qTSFACTORYGSP) {
		QTSFACTORYGSP = qTSFACTORYGSP;
	}
	public String getQTSFACTORYGMP() {
		return QTSFACTORYGMP;
	}
	public void setQTSFACTORYGMP(String qTSFACTORYGMP) {
		QTSFACTORYGMP = qTSFACTORYGMP;
	}
	public String getQTSFACTORYLOGO() {
		return QTSFACTORYLOGO;
	}
	public void setQTSFACTORYLOGO(String qTSFACTORYLOGO) {
		QTSFACTORYLOGO = qTSFACTORYLOGO;
	}
	public String getQTSFACTORYSIGN() {
		return QTSFACTORYSIGN;
	}
	public void setQTSFACTORYSIGN(String qTSFACTORYSIGN) {
		QTSFACTORYSIGN = qTSFACTORYSIGN;
	}
	public String getQTSFACTORYMEMO() {
		return QTSFACTORYMEMO;
	}
	public void setQTSFACTORYMEMO(String qTSFACTORYMEMO) {
		QTSFACTORYMEMO = qTSFACTORYMEMO;
	}
	public String getQTSFACTORYQRCODE() {
		return QTSFACTORYQRCODE;
	}
	public void setQTSFACTORYQRCODE(String qTSFACTORYQRCODE) {
		QTSFACTORYQRCODE = qTSFACTORYQRCODE;
	}
	public String getQTSFACTORYADDRESS() {
		return QTSFACTORYADDRESS;
	}
	public void setQTSFACTORYADDRESS(String qTSFACTORYADDRESS) {
		QTSFACTORYADDRESS = qTSFACTORYADDRESS;
	}
	public String getQTSFACTORYPHONE() {
		return QTSFACTORYPHONE;
	}
	public void setQTSFACTORYPHONE(String qTSFACTORYPHONE) {
		QTSFACTORYPHONE = qTSFACTORYPHONE;
	}
	public String getQTSFACTORYWEBSITE() {
		return QTSFACTORYWEBSITE;
	}
	public void setQTSFACTORYWEBSITE(String qTSFACTORYWEBSITE) {
		QTSFACTORYWEBSITE = qTSFACTORYWEBSITE;
	}
	public String getQTSFACTORYWEIXIN() {
		return QTSFACTORYWEIXIN;
	}
	public void setQTSFACTORYWEIXIN(String qTSFACTORYWEIXIN) {
		QTSFACTORYWEIXIN = qTSFACTORYWEIXIN;
	}
	/**
	 * Returns 0 when setQTNFACTORYSTATUS has never been called.
	 */
	public int getQTNFACTORYSTATUS() {
		return QTNFACTORYSTATUS;
	}
	public void setQTNFACTORYSTATUS(int qTNFACTORYSTATUS) {
		QTNFACTORYSTATUS = qTNFACTORYSTATUS;
	}
	/**
	 * Returns the same Timestamp object that was stored, or null if none was set.
	 */
	public Timestamp getQTDAUTHREQDATE() {
		return QTDAUTHREQDATE;
	}
	/**
	 * Stores the reference as given; passing null clears the value.
	 */
	public void setQTDAUTHREQDATE(Timestamp qTDAUTHREQDATE) {
		QTDAUTHREQDATE = qTDAUTHREQDATE;
	}
	public Timestamp getQTDAUTHDATE() {
		return QTDAUTHDATE;
	}
	public void setQTDAUTHDATE(Timestamp qTDAUTHDATE) {
		QTDAUTHDATE = qTDAUTHDATE;
	}
	/**
	 * Like every certification field, null unless set explicitly.
	 */
	public String getQTSAUTHDESC() {
		return QTSAUTHDESC;
	}
	public void setQTSAUTHDESC(String qTSAUTHDESC) {
		QTSAUTHDESC = qTSAUTHDESC;
	}
	public String getQTSPOLICY() {
		return QTSPOLICY;
	}
	public void setQTSPOLICY(String qTSPOLICY) {
		QTSPOLICY = qTSPOLICY;
	}
	/**
	 * Returns QTSPHONE, not QTSFACTORYPHONE; each is set by its own setter.
	 */
	public String getQTSPHONE() {
		return QTSPHONE;
	}
	public void setQTSPHONE(String qTSPHONE) {
		QTSPHONE = qTSPHONE;
	}
    
	
}
