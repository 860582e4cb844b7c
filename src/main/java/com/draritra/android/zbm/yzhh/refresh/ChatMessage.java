/*
 * Holds one chat entry: an id, a sign value, content, a numeric type, a speak time and flags for
 * display and network state. The first constructor takes the id from the caller. The second passes
 * an empty id and then replaces it with StringUtil.getGUID32. Everything except type and speakTime
 * is stored as given.
 */
package com.draritra.android.zbm.yzhh.refresh;

import com.draritra.android.zbm.yzhh.util.StringUtil;

public class ChatMessage {
	
	
	/**
	 * The type codes are 1 to 6, 10 and 12; no constant uses 7 to 9 or 11.
	 */
	public static final int CM_TYPE_TEXT         	= 1;		//文本
	public static final int CM_TYPE_IMAGE        	= 2;		//图片
	public static final int CM_TYPE_SOUND        	= 3;		//语音
	public static final int CM_TYPE_REQUEST_REPORT = 4;	//调劑检测报告
	public static final int CM_TYPE_REPORT_OK    	= 5;
	public static final int CM_TYPE_REPORT_ABORT   = 6;
	public static final int CM_TYPE_YES_RESLOVE      = 10;
															//已解决
	public static final int CM_TYPE_NO_RESLOVE       = 12;
															//未解决

	public static final int MESSAGE_FROM 			 = 0;	// 来自对方消息
	public static final int MESSAGE_TO   			 = 1;	// 发送给对方消息
	
	private String		chatId;
	private int 		sign;
	private String 		content;
	/**
	 * Both constructors overwrite this default of 1.
	 */
	private int 		type      = 1;
	private int 		speakTime;
	/**
	 * The constructors never set these three, so they keep false, an empty string and an empty
	 * string until their setters run.
	 */
	private boolean     hastoHead = false;
	private String      chatTime  = "";
	private boolean		netRequested		= false;
	private String 		QTSCHATMEMO ="";
	
	
	public int getSpeakTime() {
		return speakTime;
	}
	public void setSpeakTime(int speakTime) {
		this.speakTime = speakTime;
	}
	public ChatMessage(String chatId,int sign, String content, int type , int speakTime, boolean netRequested) {
		this.chatId    		= chatId;
		this.sign 			= sign;
		this.content 		= content;
		this.type 			= type;
		// Stored one higher than passed: speakTime 3 is kept and returned as 4, while setSpeakTime
		// stores its value unchanged.
		this.speakTime   	= speakTime +1 ;
		this.netRequested   = netRequested;
	}
	
	public int getType(){
		return this.type;
	}
	
	public String getChatId(){
		return chatId;
	}
	
	public boolean isHastoHead() {
		return hastoHead;
	}
	public void setHastoHead(boolean hastoHead) {
		this.hastoHead = hastoHead;
	}
	public ChatMessage(int sign, String content, int type , int speakTime, boolean netRequested){
		this("",sign, content, type, speakTime,netRequested);
		// Overwrites the empty id passed through this(...), so the caller does not supply an id.
		this.chatId = StringUtil.getGUID32();
	}
	
	public String getChatTime() {
		return chatTime;
	}
	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}
	public int getSign() {
		return sign;
	}
	public void setSign(int sign) {
		this.sign = sign;
	}
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	public boolean isNetRequested() {
		return netRequested;
	}
	public void setNetRequested(boolean netRequested) {
		this.netRequested = netRequested;
	}
	public String getQTSCHATMEMO() {
		return QTSCHATMEMO;
	}
	public void setQTSCHATMEMO(String qTSCHATMEMO) {
		QTSCHATMEMO = qTSCHATMEMO;
	}
}
