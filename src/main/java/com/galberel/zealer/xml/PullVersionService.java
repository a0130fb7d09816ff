/*
 * Parses an XML stream with a pull parser and returns one Version filled from the number, name,
 * time and apk children of the version element. Each version start tag creates a new Version, so
 * when several appear the last one wins, and children seen before any version tag are skipped. On
 * an exception the trace is printed and whatever Version was built so far, possibly null, is
 * returned.
 */
package com.galberel.zealer.xml;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用PULL方式解析返回的XML文件，得到版本信息
 * 
 * 返回的相应为Version对象
 * 
 */
public class PullVersionService {
	public static final String NODE_VERSION = "version";
	public static final String ELE_VERSION_NO = "number";
	public static final String ELE_VERSION_NAME = "name";
	public static final String ELE_PUBLIC_TIME = "time";
	public static final String ELE_APK_NAME = "apk";

	/**
	 * Tag names are lower-cased before comparison, so NUMBER and number match alike.
	 */
	public static Version getVersionFromXML(InputStream is) {
		Version version = null;
		// 创建XMLPULL引擎
		XmlPullParser parser = Xml.newPullParser();
		try {
			// 设置输入流及编码方式
			parser.setInput(is, "UTF-8");
			// 获得类型判断是哪个标签的事件
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// 判断当前标签是否为version
					if (NODE_VERSION.equals(parser.getName().toLowerCase())) {
						version = new Version();
						Log.d("XXXXXXXXXXXXXX",
								"---PullVersionService--->>>START_TAG<<<");
					}
					// This also runs for the version tag itself, whose name matches none of the
					// children, so nothing is set.
					if (version != null) {
						Log.d("XXXXXXXXXXXXXX",
								"---PullVersionService--->>>ELE_TAG<<<");
						// 判断当前标签是否为number
						if (ELE_VERSION_NO
								.equals(parser.getName().toLowerCase())) {
							// nextText consumes the text up to the end tag, leaving next() to
							// advance past the element.
							version.setVersionNo(parser.nextText().trim());
						} // 判断当前标签是否为name
						else if (ELE_VERSION_NAME.equals(parser.getName()
								.toLowerCase())) {
							version.setVersionName(parser.nextText().trim());
						} // 判断当前标签是否为time
						else if (ELE_PUBLIC_TIME.equals(parser.getName()
								.toLowerCase())) {
							version.setPublicTime(parser.nextText().trim());
						} // 判断当前标签是否为apk
						else if (ELE_APK_NAME.equals(parser.getName()
								.toLowerCase())) {
							version.setApkName(parser.nextText().trim());
						}
					}
					break;
				// End tags need no handling because the Version object is kept until the document
				// ends.
				case XmlPullParser.END_TAG:
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

}
