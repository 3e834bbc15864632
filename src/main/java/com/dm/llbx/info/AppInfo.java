package com.dm.llbx.info;

import java.io.Serializable;

public class AppInfo implements Serializable {

	/**
	 * app的信息
	 */
	private static final long serialVersionUID = 1L;
	private String appId;// 应用id
	private String appIconUrl;// 应用图标
	private String appDownloadUrl;// 下载地址
	private String appName;// 应用名称
	private String appSize;// 应用大小
	private String appMs;// 应用描述
	private String appCategory;// 应用分类
	private String appPackageName;// 应用包名
	private String appPicUrl;// 应用图片
	
	private String bookAuthor;//书籍作者
	private String bookState;//书籍状态
	
	public String getBookState() {
		return bookState;
	}

	public void setBookState(String bookState) {
		this.bookState = bookState;
	}

	public String getBookAuthor() {
		return bookAuthor;
	}

	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}

	private long crc32;
	// 应用控制参数
	private String appDoType;// 应用控制类型
	private int AD_ID;// 广告标识
	
	private int isTwoConfigmation = 1;// 是否需要二次确认
	private int innerlink = -1;
	
	
	public long getCrc32() {
		return crc32;
	}

	public void setCrc32(long crc32) {
		this.crc32 = crc32;
	}

	public int getIsTwoConfigmation() {
		return isTwoConfigmation;
	}

	public void setIsTwoConfigmation(int isTwoConfigmation) {
		this.isTwoConfigmation = isTwoConfigmation;
	}

	public int getInnerlink() {
		return innerlink;
	}

	public void setInnerlink(int innerlink) {
		this.innerlink = innerlink;
	}

	public int getAD_ID() {
		return AD_ID;
	}

	public void setAD_ID(int aD_ID) {
		AD_ID = aD_ID;
	}

	public String getAppDoType() {
		return appDoType;
	}

	public void setAppDoType(String appDoType) {
		this.appDoType = appDoType;
	}
	
	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public String getAppSize() {
		return appSize;
	}

	public void setAppSize(String appSize) {
		this.appSize = appSize;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppMs() {
		return appMs;
	}

	public void setAppMs(String appMs) {
		this.appMs = appMs;
	}

	public String getAppPackageName() {
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName) {
		this.appPackageName = appPackageName;
	}

	public String getAppPicUrl() {
		return appPicUrl;
	}

	public void setAppPicUrl(String appPicUrl) {
		this.appPicUrl = appPicUrl;
	}

	public String getAppCategory() {
		return appCategory;
	}

	public void setAppCategory(String apptype) {
		this.appCategory = apptype;
	}

	/**
	 * 更多信息
	 */
	private String longMs;// 应用描述
	private String loveNum;// 喜欢
	private String downloadNums;// 下载次数
	private String photos;// 照片

	private String applanguage;// 应用语言
	private String cpName;// 产品作者
	private String productType;// 产品类型
	private String showType;// app展示类型
	private String serialState;// 连载状态

	public String getLongMs() {
		return longMs;
	}

	public void setLongMs(String longMs) {
		this.longMs = longMs;
	}

	public String getLoveNum() {
		return loveNum;
	}

	public void setLoveNum(String loveNum) {
		this.loveNum = loveNum;
	}

	public String getDownloadNums() {
		return downloadNums;
	}

	public void setDownloadNums(String downloadNums) {
		this.downloadNums = downloadNums;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}

	public String getApplanguage() {
		return applanguage;
	}

	public void setApplanguage(String applanguage) {
		this.applanguage = applanguage;
	}

	public String getCpName() {
		return cpName;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String getSerialState() {
		return serialState;
	}

	public void setSerialState(String serialState) {
		this.serialState = serialState;
	}

}
