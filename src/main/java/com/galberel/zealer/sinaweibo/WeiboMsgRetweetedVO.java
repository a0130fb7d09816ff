/*
 * Plain holder for one retweet record. weiboType and weiboMsgId identify the message that carries
 * the retweet. The fields starting with r hold the same kind of data that WeiboDetail reads from
 * the r_ columns of the retweet cache.
 */
package com.galberel.zealer.sinaweibo;

public class WeiboMsgRetweetedVO {

	private String weiboType;
	
	private String weiboMsgId;
	
	private String rMsgId;
	
	private String rUserID;
	
	private String rUserName;
	
	private String rMsgTime;
	
	private String rMsgContent;
	
	private String rMsgImgUrl;

	public WeiboMsgRetweetedVO() {}
	
	/**
	 * rUserIconUrl is accepted but has no matching field and is not stored, so the r field values
	 * shift by one position relative to the argument list.
	 */
	public WeiboMsgRetweetedVO(String weiboType, String weiboMsgId, String rMsgId,
			String rUserID, String rUserName, String rUserIconUrl,
			String rMsgTime, String rMsgContent, String rMsgImgUrl) {
		super();
		this.weiboType = weiboType;
		this.weiboMsgId = weiboMsgId;
		this.rMsgId = rMsgId;
		this.rUserID = rUserID;
		this.rUserName = rUserName;
		this.rMsgTime = rMsgTime;
		this.rMsgContent = rMsgContent;
		this.rMsgImgUrl = rMsgImgUrl;
	}

	public String getWeiboType() {
		return weiboType;
	}

	public void setWeiboType(String weiboType) {
		this.weiboType = weiboType;
	}

	public String getWeiboMsgId() {
		return weiboMsgId;
	}

	public void setWeiboMsgId(String weiboMsgId) {
		this.weiboMsgId = weiboMsgId;
	}

	public String getrMsgId() {
		return rMsgId;
	}

	public void setrMsgId(String rMsgId) {
		this.rMsgId = rMsgId;
	}

	public String getrUserID() {
		return rUserID;
	}

	public void setrUserID(String rUserID) {
		this.rUserID = rUserID;
	}

	public String getrUserName() {
		return rUserName;
	}

	public void setrUserName(String rUserName) {
		this.rUserName = rUserName;
	}

	public String getrMsgTime() {
		return rMsgTime;
	}

	public void setrMsgTime(String rMsgTime) {
		this.rMsgTime = rMsgTime;
	}

	public String getrMsgContent() {
		return rMsgContent;
	}

	public void setrMsgContent(String rMsgContent) {
		this.rMsgContent = rMsgContent;
	}

	public String getrMsgImgUrl() {
		return rMsgImgUrl;
	}

	public void setrMsgImgUrl(String rMsgImgUrl) {
		this.rMsgImgUrl = rMsgImgUrl;
	}
}
