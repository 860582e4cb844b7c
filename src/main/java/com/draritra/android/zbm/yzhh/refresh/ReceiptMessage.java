/*
 * Holds one delivery address as strings taken from the server's QTS keys. There are no setters, so
 * the eight-argument constructor fixes the values, and the no-argument constructor leaves every
 * field null.
 */
package com.draritra.android.zbm.yzhh.refresh;

/**
 * 收货地址
 */
public class ReceiptMessage {
	/** QTSADDRESSID */
	private String receiptid;
	/** QTSADDRESSNAME 收货人 */
	private String name;
	/** QTSADDRESSSJ 手机 */
	private String phone;
	/** QTSADDRESSPOSTCODE 邮编 */
	private String code;
	/** QTSAREA 地区 */
	private String area;
	/** QTSADDRESSDZ 详细地址 */
	private String addr;
	/** QTSAREAID */
	private String areaid;
	/** QTSADDRESSDEFAULT 默认地址标记 */
	private String defaultaddr;

	public ReceiptMessage() {
	}

	/**
	 * All arguments are positional strings, so swapping two of them, such as phone and code,
	 * compiles but mislabels the address.
	 */
	public ReceiptMessage(String receiptid, String name, String phone, String code, String area, String addr,
			String areaid, String defaultaddr) {
		this.receiptid = receiptid;
		this.name = name;
		this.phone = phone;
		this.code = code;
		this.area = area;
		this.addr = addr;
		this.areaid = areaid;
		this.defaultaddr = defaultaddr;
	}

	public String getReceiptid() {
		return receiptid;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getCode() {
		return code;
	}

	public String getArea() {
		return area;
	}

	public String getAddr() {
		return addr;
	}

	public String getAreaid() {
		return areaid;
	}

	public String getDefaultaddr() {
		return defaultaddr;
	}
}
