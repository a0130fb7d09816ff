/*
 * Maps a device APN name to one of the lowercase APN constants by case-insensitive prefix match,
 * falling back to UNKNOWN.
 */
package com.galberel.zealer.helper;

/**
 **************************************************
 *全能APN匹配工具
 *功能：匹配当前默认APN，返回对应APN
 **************************************************  
 */
public class ChinaAPN {
	/**移动CMNET*/
	public static String CMNET = "cmnet";
	/**移动CMWAP*/
	public static String CMWAP = "cmwap";
	/**联通UNINET*/
	public static String UNINET = "uninet";
	/**联通UNIWAP*/
	public static String UNIWAP = "uniwap";
	/**联通3G_UNINET*/
	public static String G3_UNINET = "3gnet";
	/**联通3G_UNIWAP*/
	public static String G3_UNIWAP = "3gwap";
	/**电信CTNET*/
	public static String CTNET = "ctnet";
	/**电信CTWAP*/
	public static String CTWAP = "ctwap";
	/**默认APN*/
	public static String DEFAULT = "default";
	/**未知*/
	public static String UNKNOWN = "unknow";
	/**
	 * APN匹配
	 * @param currentName	:当前默认的APN名字
	 * @return				:CMNET,CMWAP,3GNET,3GWAP,UNINET,UNIWAP,CTNET,CTWAP,DEFAULT,UNKNOW
	 */
	public static String matchAPN( String currentName ){
		String result = ChinaAPN.UNKNOWN;
		// Null or empty input skips matching and returns UNKNOWN.
		if( !"".equals( currentName ) && currentName != null ){
			// Lowercasing lets "CMWAP" match. startsWith then also accepts longer names, so
			// "cmnet2" maps to CMNET.
			currentName = currentName.toLowerCase();
			// The first match wins. With the values assigned above, no constant is a prefix of
			// another, so the order of checks does not change the result.
			if( currentName.startsWith( CMNET )){
				result = CMNET;
			} else if( currentName.startsWith( CMWAP )){
				result = CMWAP;
			} else if( currentName.startsWith( G3_UNINET ) ){
				result = G3_UNINET;
			} else if( currentName.startsWith( G3_UNIWAP ) ){
				result = G3_UNIWAP;
			} else if( currentName.startsWith( UNINET ) ){
				result = UNINET;
			} else if( currentName.startsWith( UNIWAP )) {
				result = UNIWAP;
			} else if( currentName.startsWith( CTNET )) {
				result = CTNET;
			} else if( currentName.startsWith( CTWAP )) {
				result = CTWAP;
			} else if( currentName.startsWith( DEFAULT )){
				result = DEFAULT;
			} 
		}
		return result;
	}
	
}
