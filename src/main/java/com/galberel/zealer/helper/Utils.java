/*
 * Splits a semicolon-separated contact string into phone entries, keeping only the text between
 * angle brackets when an entry has them.
 */
package com.galberel.zealer.helper;

import java.util.ArrayList;
import java.util.List;

/**
 **************************************************
 * 该工具类包含手机，邮箱，文件处理，图片等一些常用
 * 工具性功能。
 **************************************************  
 */
public class Utils {

	/**
	 * 解析联系人号码字符串
	 * @param showString
	 * @return 正确格式的联系人号码
	 */
	public static List<String> parseContactPhone( String showString ){
		List<String> phones = new ArrayList<String>();
		// showString must not be null. Entries are not trimmed, and split drops only trailing
		// empty pieces. For example, "Ann<138>;139" gives ["138", "139"].
		if( !"".equals(showString.trim())){
			String[] tempArray = showString.split(";");
			String tempStr = "";
			for( int i=0; i<tempArray.length; i++ ){
				tempStr = tempArray[i];
				if( tempStr.contains("<") && tempStr.contains(">") ){
					tempStr = tempStr.substring( tempStr.indexOf("<") + 1,
												 tempStr.indexOf(">") );
					phones.add(tempStr);
				} else {
					phones.add(tempStr);
				}
			}
			return phones;
		}
		return phones;
	}
}
