/*
 * Holds one message as nine plain strings, filled either by the full constructor or by the setters
 * after the empty constructor.
 */
package com.galberel.zealer.sinaweibo;

/**
 * Value object for one cached Weibo message. timeDistance is not stored in the cache; it is worked
 * out from time when the message is read back.
 */
public class WeiboMsgVO {

	private String weiboType;

	private String id;

	private String userId;

	private String userName;

	private String userIcon;

	private String time;

	private String text;

	private String msgImg;

	/**
	 * Has a getter but no setter, so only the full constructor sets it. An object built with the
	 * empty constructor and setters returns null for it.
	 */
	private String timeDistance;

	/**
	 * Every field starts null; meant to be filled through the setters.
	 */
	public WeiboMsgVO() {}

	/**
	 * Takes the arguments in the order the fields are declared, timeDistance last.
	 */
	public WeiboMsgVO(String weiboType, String id, String userId,
			String userName, String userIcon, String time, String text,
			String msgImg, String timeDistance) {
		super();
		this.weiboType = weiboType;
		this.id = id;
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.time = time;
		this.text = text;
		this.msgImg = msgImg;
		this.timeDistance = timeDistance;
	}

	public String getWeiboType() {
		return weiboType;
	}

	public void setWeiboType(String weiboType) {
		this.weiboType = weiboType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMsgImg() {
		return msgImg;
	}

	public void setMsgImg(String msgImg) {
		this.msgImg = msgImg;
	}

	public String getTimeDistance() {
		return timeDistance;
	}
}
