/*
 * Carries one news item as an int id and seven strings, set through the full constructor or one by
 * one through the setters. id has neither getter nor setter, so only the constructor sets it and
 * no method here returns it.
 */
package com.galberel.zealer.xml;

/**
 * 新闻数据对象，由PullNewsService解析或从新闻缓存读取
 */
public class News {

	private int id;

	private String title;

	private String site;

	private String time;

	private String content;

	private String imgUrl;

	/**
	 * Stored as text just as supplied; nothing in this class works it out from time.
	 */
	private String distance;

	private String rawLink;

	public News() {}

	/**
	 * Arguments map to fields in declaration order.
	 */
	public News(int id, String title, String site, String time,
			String content, String imgUrl, String distance, String rawLink) {
		super();
		this.id = id;
		this.title = title;
		this.site = site;
		this.time = time;
		this.content = content;
		this.imgUrl = imgUrl;
		this.distance = distance;
		this.rawLink = rawLink;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getRawLink() {
		return rawLink;
	}

	public void setRawLink(String rawLink) {
		this.rawLink = rawLink;
	}
}
