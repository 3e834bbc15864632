package com.jd.jdadsdk;

import android.app.Activity;

/**
 * Stand-in for the JD native ad SDK's ad (an ad service that no registry serves): it only holds
 * the fields that the SDK reads, and its show report goes nowhere.
 */
public class NativeAdRef {
	private final String title;
	private final String imgUrl;
	private final String desc;
	private final String url;

	public NativeAdRef(String title, String imgUrl, String desc, String url) {
		this.title = title;
		this.imgUrl = imgUrl;
		this.desc = desc;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}

	/** The real SDK reports the show to its own server; this stand-in reports nothing. */
	public void doShowReport(Activity activity) {
	}
}
