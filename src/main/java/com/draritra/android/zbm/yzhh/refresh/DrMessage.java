/*
 * Holds one veterinarian row for the recommended, followed and exclusive lists as plain strings,
 * filled one field at a time through setters from the server's QTS keys. Nothing is parsed or
 * validated here: the specialities and the expiry time are stored exactly as received.
 */
package com.draritra.android.zbm.yzhh.refresh;

/**
 * 兽医列表的一行：推荐兽医、我的关注、我的专属
 */
public class DrMessage {
	/** QTSVETID */
	private String id;
	/** QTSVETNAME */
	private String name;
	/** QTSAREA */
	private String area;
	/** QTSQUALIFICATIONS */
	private String job;
	/** QTSHEAD 头像ID */
	private String head;
	/** QTSVETMEMO */
	private String profiles;
	/** QTSCUSTOMSPC 特长，逗号分隔 */
	private String myStrength;
	/** QTDENDDATE 专属到期时间（毫秒） */
	private String endtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getProfiles() {
		return profiles;
	}

	public void setProfiles(String profiles) {
		this.profiles = profiles;
	}

	public String getMyStrength() {
		return myStrength;
	}

	public void setMyStrength(String myStrength) {
		this.myStrength = myStrength;
	}

	/**
	 * Returned unparsed, so a caller that needs a date must first convert the string to a long.
	 */
	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
}
