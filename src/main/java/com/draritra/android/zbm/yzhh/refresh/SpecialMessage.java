/*
 * Holds three text values as a plain bean with a getter and setter for each and a constructor that
 * sets all three; unlike OrderMessage it is not Serializable.
 */
package com.draritra.android.zbm.yzhh.refresh;

public class SpecialMessage {
	private String qtssprcialtyid;
	private String qtssprcialtyname;
	private String qtnsprcialtyorder;
	public String getQtssprcialtyid() {
		return qtssprcialtyid;
	}
	public void setQtssprcialtyid(String qtssprcialtyid) {
		this.qtssprcialtyid = qtssprcialtyid;
	}
	public String getQtssprcialtyname() {
		return qtssprcialtyname;
	}
	public void setQtssprcialtyname(String qtssprcialtyname) {
		this.qtssprcialtyname = qtssprcialtyname;
	}
	public String getQtnsprcialtyorder() {
		return qtnsprcialtyorder;
	}
	public void setQtnsprcialtyorder(String qtnsprcialtyorder) {
		this.qtnsprcialtyorder = qtnsprcialtyorder;
	}
	/**
	 * Stores each argument as given, including null; qtnsprcialtyorder is kept as a String, not a
	 * number.
	 */
	public SpecialMessage(String qtssprcialtyid, String qtssprcialtyname,
			String qtnsprcialtyorder) {
		super();
		this.qtssprcialtyid = qtssprcialtyid;
		this.qtssprcialtyname = qtssprcialtyname;
		this.qtnsprcialtyorder = qtnsprcialtyorder;
	}
	
	
	

}
