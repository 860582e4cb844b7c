/*
 * Holds one vet's record as a plain mutable object: identity, contact and login strings,
 * authorization timestamps, credential text with image references, status and location ids,
 * counters, and per-vet price and tag settings. Three constructors each set a different subset of
 * fields. After that, every getter and setter reads or writes its field directly, with no checks
 * or conversion. Any field the chosen constructor skips keeps its Java default, null for
 * references and 0 for ints, so callers must expect those values. No locking is done, so an
 * instance shared across threads needs outside synchronization.
 */
package com.draritra.android.zbm.yzhh.refresh;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class VetsMessage
{
	private String qtsvetid;
	private String qtsvetname;
	private String qtsphone;
	private String qtspassword;
	/**
	 * Kept as a String, unlike the Timestamp fields further down, so this class does no date
	 * parsing or formatting for it or for qtdlastop.
	 */
	private String qtdregdate;
	private String qtdlastop;
	private String qtslastlogin;
	private String qtslastos;
	private String qtslastversion;
	private String qtslastphone;
	private String qtsmessageid;
	/**
	 * Int fields default to 0, so after the no-arg or six-argument constructor a 0 here looks the
	 * same as an explicitly stored 0.
	 */
	private int qtnremind;
	/**
	 * The Timestamp references are stored and returned as given, not copied. Changing the object
	 * obtained from a getter therefore changes this record too.
	 */
	private Timestamp qtdauthreqdate;
	private Timestamp qtdauthdate;
	private Timestamp qtsauthdesc;
	private String qtsadminid;
	private String qtsadminidimg1;
	private String qtsadminidimg2;
	private String qtsdegree;
	private String qtsdegreeimg;
	private String qtsqualifications;
	private String qtsqualificationsimg;
	private String qtstitle;
	private String qtstitleime;
	private String qtsother;
	private String qtsotherimg;
	/**
	 * A plain int with no range check, so setQtnvetstatus stores any value, negatives included.
	 */
	private int qtnvetstatus;
	private String qtsareaid;
	private String qtsspecialtyid;
	private String qtsvetmemo;
	private String qtsarea;
	private int qtnfanscount;
	private int qtnservicecount;
	private int qtnrecommend;
	//兽医标签列表图标
	private String qtshead;
	/**
	 * No constructor takes this value, so it stays 0 until setQtnsex is called, even after the
	 * full constructor.
	 */
	private int qtnsex;
	//对兽医个性化设置的价格
	private BigDecimal qtnvipprice;
	//对兽医个性化设置的标签
	private String qtscustomspc;
	//点赞数
	private int qtngood;
	
	
	
	/**
	 * Accessors are unordered and independent. Each touches only its own field, so null strings
	 * and negative counts pass through unchanged and no setter updates any other field.
	 */
	public String getQtsspecialtyid()
	{
		return qtsspecialtyid;
	}
	public void setQtsspecialtyid(String qtsspecialtyid)
	{
		this.qtsspecialtyid = qtsspecialtyid;
	}
	public String getQtsvetmemo()
	{
		return qtsvetmemo;
	}
	public void setQtsvetmemo(String qtsvetmemo)
	{
		this.qtsvetmemo = qtsvetmemo;
	}
	public String getQtsarea()
	{
		return qtsarea;
	}
	public void setQtsarea(String qtsarea)
	{
		this.qtsarea = qtsarea;
	}
	public int getQtnfanscount()
	{
		return qtnfanscount;
	}
	public void setQtnfanscount(int qtnfanscount)
	{
		this.qtnfanscount = qtnfanscount;
	}
	public int getQtnservicecount()
	{
		return qtnservicecount;
	}
	public void setQtnservicecount(int qtnservicecount)
	{
		this.qtnservicecount = qtnservicecount;
	}
	public int getQtnrecommend()
	{
		return qtnrecommend;
	}
	public void setQtnrecommend(int qtnrecommend)
	{
		this.qtnrecommend = qtnrecommend;
	}
	public BigDecimal getQtnvipprice()
	{
		return qtnvipprice;
	}
	public void setQtnvipprice(BigDecimal qtnvipprice)
	{
		this.qtnvipprice = qtnvipprice;
	}
	public String getQtscustomspc()
	{
		return qtscustomspc;
	}
	public void setQtscustomspc(String qtscustomspc)
	{
		this.qtscustomspc = qtscustomspc;
	}
	public int getQtngood()
	{
		return qtngood;
	}
	public void setQtngood(int qtngood)
	{
		this.qtngood = qtngood;
	}
	public String getQtshead()
	{
		return qtshead;
	}
	public void setQtshead(String qtshead)
	{
		this.qtshead = qtshead;
	}
	public int getQtnsex()
	{
		return qtnsex;
	}
	public void setQtnsex(int qtnsex)
	{
		this.qtnsex = qtnsex;
	}
	public String getQtsvetid()
	{
		return qtsvetid;
	}
	public void setQtsvetid(String qtsvetid)
	{
		this.qtsvetid = qtsvetid;
	}
	public String getQtsvetname()
	{
		return qtsvetname;
	}
	public void setQtsvetname(String qtsvetname)
	{
		this.qtsvetname = qtsvetname;
	}
	public String getQtsphone()
	{
		return qtsphone;
	}
	public void setQtsphone(String qtsphone)
	{
		this.qtsphone = qtsphone;
	}
	public String getQtspassword()
	{
		return qtspassword;
	}
	public void setQtspassword(String qtspassword)
	{
		this.qtspassword = qtspassword;
	}
	public String getQtdregdate()
	{
		return qtdregdate;
	}
	public void setQtdregdate(String qtdregdate)
	{
		this.qtdregdate = qtdregdate;
	}
	public String getQtdlastop()
	{
		return qtdlastop;
	}
	public void setQtdlastop(String qtdlastop)
	{
		this.qtdlastop = qtdlastop;
	}
	public String getQtslastlogin()
	{
		return qtslastlogin;
	}
	public void setQtslastlogin(String qtslastlogin)
	{
		this.qtslastlogin = qtslastlogin;
	}
	public String getQtslastos()
	{
		return qtslastos;
	}
	public void setQtslastos(String qtslastos)
	{
		this.qtslastos = qtslastos;
	}
	public String getQtslastversion()
	{
		return qtslastversion;
	}
	public void setQtslastversion(String qtslastversion)
	{
		this.qtslastversion = qtslastversion;
	}
	public String getQtslastphone()
	{
		return qtslastphone;
	}
	public void setQtslastphone(String qtslastphone)
	{
		this.qtslastphone = qtslastphone;
	}
	public String getQtsmessageid()
	{
		return qtsmessageid;
	}
	public void setQtsmessageid(String qtsmessageid)
	{
		this.qtsmessageid = qtsmessageid;
	}
	public int getQtnremind()
	{
		return qtnremind;
	}
	public void setQtnremind(int qtnremind)
	{
		this.qtnremind = qtnremind;
	}
	/**
	 * Returns the stored instance itself, so callers that only need to read it should not mutate
	 * it.
	 */
	public Timestamp getQtdauthreqdate()
	{
		return qtdauthreqdate;
	}
	public void setQtdauthreqdate(Timestamp qtdauthreqdate)
	{
		this.qtdauthreqdate = qtdauthreqdate;
	}
	public Timestamp getQtdauthdate()
	{
		return qtdauthdate;
	}
	public void setQtdauthdate(Timestamp qtdauthdate)
	{
		this.qtdauthdate = qtdauthdate;
	}
	public Timestamp getQtsauthdesc()
	{
		return qtsauthdesc;
	}
	public void setQtsauthdesc(Timestamp qtsauthdesc)
	{
		this.qtsauthdesc = qtsauthdesc;
	}
	public String getQtsadminid()
	{
		return qtsadminid;
	}
	public void setQtsadminid(String qtsadminid)
	{
		this.qtsadminid = qtsadminid;
	}
	public String getQtsadminidimg1()
	{
		return qtsadminidimg1;
	}
	public void setQtsadminidimg1(String qtsadminidimg1)
	{
		this.qtsadminidimg1 = qtsadminidimg1;
	}
	public String getQtsadminidimg2()
	{
		return qtsadminidimg2;
	}
	public void setQtsadminidimg2(String qtsadminidimg2)
	{
		this.qtsadminidimg2 = qtsadminidimg2;
	}
	public String getQtsdegree()
	{
		return qtsdegree;
	}
	public void setQtsdegree(String qtsdegree)
	{
		this.qtsdegree = qtsdegree;
	}
	public String getQtsdegreeimg()
	{
		return qtsdegreeimg;
	}
	public void setQtsdegreeimg(String qtsdegreeimg)
	{
		this.qtsdegreeimg = qtsdegreeimg;
	}
	public String getQtsqualifications()
	{
		return qtsqualifications;
	}
	public void setQtsqualifications(String qtsqualifications)
	{
		this.qtsqualifications = qtsqualifications;
	}
	public String getQtsqualificationsimg()
	{
		return qtsqualificationsimg;
	}
	public void setQtsqualificationsimg(String qtsqualificationsimg)
	{
		this.qtsqualificationsimg = qtsqualificationsimg;
	}
	public String getQtstitle()
	{
		return qtstitle;
	}
	public void setQtstitle(String qtstitle)
	{
		this.qtstitle = qtstitle;
	}
	public String getQtstitleime()
	{
		return qtstitleime;
	}
	public void setQtstitleime(String qtstitleime)
	{
		this.qtstitleime = qtstitleime;
	}
	public String getQtsother()
	{
		return qtsother;
	}
	public void setQtsother(String qtsother)
	{
		this.qtsother = qtsother;
	}
	public String getQtsotherimg()
	{
		return qtsotherimg;
	}
	public void setQtsotherimg(String qtsotherimg)
	{
		this.qtsotherimg = qtsotherimg;
	}
	public int getQtnvetstatus()
	{
		return qtnvetstatus;
	}
	public void setQtnvetstatus(int qtnvetstatus)
	{
		this.qtnvetstatus = qtnvetstatus;
	}
	public String getQtsareaid()
	{
		return qtsareaid;
	}
	public void setQtsareaid(String qtsareaid)
	{
		this.qtsareaid = qtsareaid;
	}
	/**
	 * Parameters follow field declaration order except that qtngood comes before qtshead and
	 * qtnsex is absent. Neighbouring parameters of the same type can be swapped without a compile
	 * error, so match arguments by name; for example, ending a call with (…, 5, "h.png") sets
	 * qtngood to 5 and qtshead to "h.png".
	 */
	public VetsMessage(String qtsvetid,
			String qtsvetname,
			String qtsphone,
			String qtspassword,
			String qtdregdate,
			String qtdlastop,
			String qtslastlogin,
			String qtslastos,
			String qtslastversion,
			String qtslastphone,
			String qtsmessageid,
			int qtnremind,
			Timestamp qtdauthreqdate,
			Timestamp qtdauthdate,
			Timestamp qtsauthdesc,
			String qtsadminid,
			String qtsadminidimg1,
			String qtsadminidimg2,
			String qtsdegree,
			String qtsdegreeimg,
			String qtsqualifications,
			String qtsqualificationsimg,
			String qtstitle,
			String qtstitleime,
			String qtsother,
			String qtsotherimg,
			int qtnvetstatus,
			String qtsareaid,
			String qtsspecialtyid,
			String qtsvetmemo,
			String qtsarea,
			int qtnfanscount,
			int qtnservicecount,
			int qtnrecommend,
			BigDecimal qtnvipprice,
			String qtscustomspc,
			int qtngood,
			String qtshead)
	{
		// Object's constructor does nothing, so this line has no effect beyond the implicit call.
		super();
		this.qtsvetid = qtsvetid;
		this.qtsvetname = qtsvetname;
		this.qtsphone = qtsphone;
		this.qtspassword = qtspassword;
		this.qtdregdate = qtdregdate;
		this.qtdlastop = qtdlastop;
		this.qtslastlogin = qtslastlogin;
		this.qtslastos = qtslastos;
		this.qtslastversion = qtslastversion;
		this.qtslastphone = qtslastphone;
		this.qtsmessageid = qtsmessageid;
		this.qtnremind = qtnremind;
		this.qtdauthreqdate = qtdauthreqdate;
		this.qtdauthdate = qtdauthdate;
		this.qtsauthdesc = qtsauthdesc;
		this.qtsadminid = qtsadminid;
		this.qtsadminidimg1 = qtsadminidimg1;
		this.qtsadminidimg2 = qtsadminidimg2;
		this.qtsdegree = qtsdegree;
		this.qtsdegreeimg = qtsdegreeimg;
		this.qtsqualifications = qtsqualifications;
		this.qtsqualificationsimg = qtsqualificationsimg;
		this.qtstitle = qtstitle;
		this.qtstitleime = qtstitleime;
		this.qtsother = qtsother;
		this.qtsotherimg = qtsotherimg;
		this.qtnvetstatus = qtnvetstatus;
		this.qtsareaid = qtsareaid;
		this.qtsspecialtyid = qtsspecialtyid;
		this.qtsvetmemo = qtsvetmemo;
		this.qtsarea = qtsarea;
		this.qtnfanscount = qtnfanscount;
		this.qtnservicecount = qtnservicecount;
		this.qtnrecommend = qtnrecommend;
		this.qtnvipprice = qtnvipprice;
		this.qtscustomspc = qtscustomspc;
		this.qtngood = qtngood;
		// Every other field has now been assigned except qtnsex, which remains 0.
		this.qtshead = qtshead;

	}
	/**
	 * Leaves every reference null and every int 0, so the object is only meaningful once the
	 * needed setters have been called.
	 */
	public VetsMessage()
	{
		super();
	}
	//兽医标签列表
	public VetsMessage(String qtsvetid, String qtsvetname, String qtstitle,
			String qtsarea, String qtscustomspc, String qtshead)
	{
		super();
		this.qtsvetid = qtsvetid;
		this.qtsvetname = qtsvetname;
		this.qtstitle = qtstitle;
		this.qtsarea = qtsarea;
		this.qtscustomspc = qtscustomspc;
		this.qtshead = qtshead;
	}
	
}
