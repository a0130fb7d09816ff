/*
 * Holds four strings describing a published app version, filled by setters. versionName and
 * publicTime can be set, but only versionNo and apkName have getters.
 */
package com.galberel.zealer.xml;

/**
 * 版本数据对象，由PullVersionService解析得到
 */
public class Version {

	//版本号
	private String versionNo;

	//版本名
	private String versionName;

	//发布时间
	private String publicTime;

	//apk文件名
	private String apkName;

	public String getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setPublicTime(String publicTime) {
		this.publicTime = publicTime;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
}
