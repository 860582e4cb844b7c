/*
 * A Serializable product record. Outside code reaches each private field through its getter and
 * setter. The four constructors each fill a different subset of fields and leave the rest at Java
 * defaults: null for objects, 0 for ints and false for booleans. The two money amounts, price and
 * oprice, are BigDecimal. Freight, points, discountprice and discount are kept as strings, so
 * callers do any numeric conversion themselves.
 */
package com.draritra.android.zbm.yzhh.refresh;

import java.io.Serializable;
import java.math.BigDecimal;

public class GoodsMessage implements Serializable
{

	/**
	 * Kept at 1 so serialized instances stay compatible; changing it makes objects serialized
	 * under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	// 每个商品都有自己的ID
	private String QTSPRODUCTID;

	//商品价格
	private BigDecimal price;
	
	//商品折扣价
	private BigDecimal oprice;

	private	String	QTSPRODUCTPACK;//商品规格

	/**
	 * Returns the selection flag, which starts false and changes only through setIschecked.
	 */
	public boolean isIschecked() {
		return ischecked;
	}

	private String QTSPRODUCTIMAGE;//图片
	public String getQTSPRODUCTIMAGE() {
		return QTSPRODUCTIMAGE;
	}

	public void setQTSPRODUCTIMAGE(String qTSPRODUCTIMAGE) {
		QTSPRODUCTIMAGE = qTSPRODUCTIMAGE;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	/**
	 * This is the only field with an explicit initial value, and no constructor touches it, so
	 * every new instance starts unchecked.
	 */
	private boolean ischecked=false;
	//商品购物车中的ID
	private String QTSSHOPCARID;
	public String getQTSSHOPCARID() {
		return QTSSHOPCARID;
	}

	public void setQTSSHOPCARID(String qTSSHOPCARID) {
		QTSSHOPCARID = qTSSHOPCARID;
	}

	/**
	 * Zero unless set by setCount or by a constructor that takes a count.
	 */
	public int getCount() {
		return count;
	}


	public void setCount(int count) {
		this.count = count;
	}

	// 商品数量
	private int count;

	// 商品标题
	private String title;

	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}

	public String getQTSPRODUCTID() {
		return QTSPRODUCTID;
	}


	public void setQTSPRODUCTID(String qTSPRODUCTID) {
		QTSPRODUCTID = qTSPRODUCTID;
	}


	public BigDecimal getPrice() {
		return price;
	}


	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	// 商品销量
	private int sales;
	
	public int getSales() {
		return sales;
	}


	public void setSales(int sales) {
		this.sales = sales;
	}


	public int getStock() {
		return stock;
	}



	public void setStock(int stock) {
		this.stock = stock;
	}



	public String getFreight() {
		return freight;
	}


	public void setFreight(String freight) {
		this.freight = freight;
	}


	public String getTime() {
		return time;
	}


	public void setTime(String time) {
		this.time = time;
	}

	// 剩余商品
	private int stock;

	// 运费
	private String freight;

	public String getQTSPRODUCTCNAME() {
		return QTSPRODUCTCNAME;
	}


	public void setQTSPRODUCTCNAME(String qTSPRODUCTCNAME) {
		QTSPRODUCTCNAME = qTSPRODUCTCNAME;
	}


	public String getQTSPRODUCTSPEC() {
		return QTSPRODUCTSPEC;
	}


	public void setQTSPRODUCTSPEC(String qTSPRODUCTSPEC) {
		QTSPRODUCTSPEC = qTSPRODUCTSPEC;
	}

	// 时间
	private String time;
		
	// 商品名称
	private String	QTSPRODUCTCNAME;
	// 商品规格
	private String	QTSPRODUCTSPEC;
		
	public GoodsMessage() {
		super();
	}


	/**
	 * Fills id, count, title, name, spec and price, while sales, oprice, cart id, stock and the
	 * string fields stay at defaults.
	 */
	public GoodsMessage(String qTSPRODUCTID, int count,String title,String qTSPRODUCTCNAME,
			String qTSPRODUCTSPEC,BigDecimal price) {
		super();
	
		QTSPRODUCTID=qTSPRODUCTID;
		this.count = count;
		this.title=title;
		this.price=price;
		QTSPRODUCTCNAME=qTSPRODUCTCNAME;
		QTSPRODUCTSPEC=qTSPRODUCTSPEC;
	}

	public String getQTSPRODUCTUNIT() {
		return QTSPRODUCTUNIT;
	}


	public void setQTSPRODUCTUNIT(String qTSPRODUCTUNIT) {
		QTSPRODUCTUNIT = qTSPRODUCTUNIT;
	}

	public String getPoints() {
		return points;
	}


	public void setPoints(String points) {
		this.points = points;
	}


	public String getDiscountprice() {
		return discountprice;
	}


	public void setDiscountprice(String discountprice) {
		this.discountprice = discountprice;
	}


	public String getDiscount() {
		return discount;
	}


	public void setDiscount(String discount) {
		this.discount = discount;
	}

	private String QTSPRODUCTUNIT;//商品单位
	// 积分
	private String points;
	//直接折扣价格SSQTNPRODUCTDISCOUNT
    private String discountprice;
    //折扣QTNPRODUCTDISCOUNT
    private String discount;

	public String getQTSPRODUCTPACK() {
		return QTSPRODUCTPACK;
	}


	public void setQTSPRODUCTPACK(String qTSPRODUCTPACK) {
		QTSPRODUCTPACK = qTSPRODUCTPACK;
	}


	/**
	 * Second BigDecimal amount, filled only by setOprice or the seven-argument constructor; null
	 * otherwise.
	 */
	public BigDecimal getOprice() {
		return oprice;
	}


	public void setOprice(BigDecimal oprice) {
		this.oprice = oprice;
	}


	/**
	 * Same leading parameter shape as the six-argument constructor, but the int goes into sales
	 * rather than count, and oprice is also set. Java picks between the two by argument count, and
	 * count stays 0 here.
	 */
	public GoodsMessage(String qTSPRODUCTID, int sales,String title,String qTSPRODUCTCNAME,
			String qTSPRODUCTSPEC,BigDecimal price
			,BigDecimal oprice) {
		super();
		QTSSHOPCARID=QTSSHOPCARID;
		QTSPRODUCTID=qTSPRODUCTID;
		this.sales = sales;
		this.title=title;
		this.price=price;
		this.oprice=oprice;
		QTSPRODUCTCNAME=qTSPRODUCTCNAME;
		QTSPRODUCTSPEC=qTSPRODUCTSPEC;
	}


	/**
	 * @param qTSSHOPCARID
	 * @param qTSPRODUCTID
	 * @param count
	 * @param title
	 * @param qTSPRODUCTCNAME
	 * @param qTSPRODUCTSPEC
	 * @param price
	 */
	public GoodsMessage(String qTSSHOPCARID, String qTSPRODUCTID, int count,
			String title, String qTSPRODUCTCNAME, String qTSPRODUCTSPEC,
			BigDecimal price) {
		// Cart form: takes the shopping-cart id first, then fills count, title, names, spec and
		// price like the six-argument constructor.
		super();
		QTSSHOPCARID = qTSSHOPCARID;
		QTSPRODUCTID = qTSPRODUCTID;
		this.count = count;
		this.title = title;
		this.price = price;
		QTSPRODUCTCNAME = qTSPRODUCTCNAME;
		QTSPRODUCTSPEC = qTSPRODUCTSPEC;
	}


	/**
	 * @param qTSPRODUCTID
	 * @param title
	 * @param qTSPRODUCTCNAME
	 * @param qTSPRODUCTSPEC
	 * @param price
	 */
	public GoodsMessage(String qTSPRODUCTID, String title,
			String qTSPRODUCTCNAME, String qTSPRODUCTSPEC, BigDecimal price) {
		// Shortest form with no int parameter, so count and sales both stay 0 and oprice stays
		// null.
		super();
		QTSPRODUCTID = qTSPRODUCTID;
		this.title = title;
		this.price = price;
		QTSPRODUCTCNAME = qTSPRODUCTCNAME;
		QTSPRODUCTSPEC = qTSPRODUCTSPEC;
	}

}
