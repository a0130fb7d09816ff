/*
 * Parses an XML stream with a pull parser into a list of News objects, one per news element. A
 * single loop walks parser events: a news start tag opens a fresh News, child start tags fill its
 * fields from their trimmed text, and the matching end tag appends it to the list and clears it.
 * Start tag names are compared in lower case. On any exception the partial result is dropped and
 * an empty list is returned.
 */
package com.galberel.zealer.xml;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PullNewsService {
	public static final String NODE_NEWS = "news";
	public static final String ELE_TITLE = "title";
	public static final String ELE_SITE = "site";
	public static final String ELE_TIME = "time";
	public static final String ELE_CONTENT = "content";
	public static final String ELE_IMG = "image";
	public static final String ELE_DISTANCE = "distance";
	public static final String ELE_RAW_LINK = "rawlink";

	/**
	 * The list is created at the START_DOCUMENT event, which the parser reports first after
	 * setInput.
	 */
	public static List<News> getNewsFromXML(InputStream is) {
		List<News> list = null;
		News news = null;

		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<News>();
					break;
				case XmlPullParser.START_TAG:
					// 判断当前标签是否为news
					if (NODE_NEWS.equals(parser.getName().toLowerCase())) {
						news = new News();
					}
					// Child elements outside a news element are ignored, because news is null
					// until a news start tag is seen and again after its end tag.
					if (news != null) {
						if (ELE_TITLE.equals(parser.getName().toLowerCase())) {
							// nextText reads the element's text and leaves the parser on its end
							// tag, so the loop's next() continues after the element.
							news.setTitle(parser.nextText().trim());
						} else if (ELE_SITE.equals(parser.getName()
								.toLowerCase())) {
							news.setSite(parser.nextText().trim());
						} else if (ELE_TIME.equals(parser.getName()
								.toLowerCase())) {
							// 将年、月替换成"-"，去掉日，得到最终时间格式
							news.setTime(parser.nextText().trim()
									.replaceAll("年", "-").replaceAll("月", "-")
									.replaceAll("日", ""));
						} else if (ELE_CONTENT.equals(parser.getName()
								.toLowerCase())) {
							// Strips literal CDATA markers left in the text, for example
							// "<![CDATA[hi]]>" becomes "hi".
							news.setContent(parser.nextText().trim()
									.replaceAll("<!\\[CDATA\\[", "")
									.replaceAll("]]>", ""));
						} else if (ELE_IMG.equals(parser.getName()
								.toLowerCase())) {
							news.setImgUrl(parser.nextText().trim());
						} else if (ELE_DISTANCE.equals(parser.getName()
								.toLowerCase())) {
							news.setDistance(parser.nextText().trim());
						} else if (ELE_RAW_LINK.equals(parser.getName()
								.toLowerCase())) {
							news.setRawLink(parser.nextText().trim());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					if (NODE_NEWS.equals(parser.getName())) {
						list.add(news);
						news = null;
					}
					break;
				default:
					break;
				}
				// 同样需要跳转到下一个节点
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Replacing the list means a parse error yields an empty list rather than the items
			// read so far.
			list = new ArrayList<News>();
			e.printStackTrace();
		}
		return list;
	}
}
