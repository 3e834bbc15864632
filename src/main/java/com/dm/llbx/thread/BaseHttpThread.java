/*
 * Base Runnable for HTTP requests whose results are reported through an Android Handler.
 * Subclasses override run, build a URL, and either call one of the do... helpers or call
 * HttpConnent directly. Request parameters live in maps, which every constructor replaces with a
 * new HashMap when given null, so maps is non-null after construction. A response of "NO" is
 * reported as PostFail. Any other response is sent as a PostSuccess message that carries the text
 * in obj. doSafeBaseHttp also adds a signature and a request time to maps before posting.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dm.codelib.utils.HttpConnent;
import com.dm.codelib.utils.TimeUtil;
import com.dm.codelib.utils.encryption.DESEncryptor;
import com.dm.codelib.utils.encryption.MD5Encoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseHttpThread implements Runnable {

	/**
	 * Optional receiver for results; when null, the request still runs and the response is only
	 * returned.
	 */
	protected Handler handler;
	protected Map<String, String> maps;
	/**
	 * Codes placed in Message.what: PostSuccess comes with the response in obj, and PostFail comes
	 * as an empty message.
	 */
	public static final int PostSuccess = 1;
	public static final int PostFail = -1;
	public static final int ParseFail = -2;
	protected String url;
	/**
	 * A single Message per instance, filled in by the do... helpers just before sending.
	 */
	protected Message msg = new Message();
	/**
	 * Holds the most recent response string; it is kept after the helper returns.
	 */
	protected String value = null;
	/**
	 * Delay in milliseconds, because it is passed straight to Thread.sleep.
	 */
	public static final long SYNC_SLEEP_TIME = 10;

	public BaseHttpThread(Context c, Handler handler, Map<String, String> maps) {
		this.handler = handler;
		this.maps = maps==null?new HashMap<String, String>():maps;
	}

	public BaseHttpThread(Handler handler, Map<String, String> maps) {
		this.handler = handler;
		this.maps = maps==null?new HashMap<String, String>():maps;
	}

	public BaseHttpThread(Handler handler, Map<String, String> maps,
			Object refObj) {
		this.handler = handler;
		this.maps = maps==null?new HashMap<String, String>():maps;
	}

	public BaseHttpThread(String url, Handler handler, Map<String, String> maps) {
		this.url = url;
		this.handler = handler;
		this.maps = maps==null?new HashMap<String, String>():maps;
	}

	/**
	 * Blocks the calling thread for SYNC_SLEEP_TIME. An interrupt is printed and swallowed, so the
	 * interrupted status stays cleared and the caller simply continues.
	 */
	public void syncSleepThread() {
		try {
			Thread.sleep(SYNC_SLEEP_TIME);
		} catch (InterruptedException e1) {

			e1.printStackTrace();
		}
	}

	/**
	 * Empty on purpose, so that subclasses can call super.run() with no effect.
	 */
	@Override
	public void run() {

	}

	/**
	 * Never sent as it stands; doSafeBaseHttp passes it through DESEncryptor.getDec and mixes the
	 * result into the signature.
	 */
	public static String API_KEY = "NWvj5NFl3CpZDP01WfFoKH==";

	/**
	 * Sends maps as form pairs and notifies the handler. It returns the raw response even when
	 * there is no handler.
	 */
	protected String doBaseHttpPost(String url) {
		value = HttpConnent.doHttpPost(url, getPostParams(maps), 0);
		if (handler != null) {
			if (value.equals("NO")) {
				handler.sendEmptyMessage(PostFail);

			} else {

				msg.what = PostSuccess;
				msg.obj = value;
				handler.sendMessage(msg);
			}
		}

		return value;
	}

	/**
	 * Same flow as doBaseHttpPost, except that maps travels in the query string built by
	 * getFullUrl.
	 */
	protected String doBaseHttpGet(String url) {
		value = HttpConnent.doHttpGet(getFullUrl(url, maps), 0);
		if (handler != null) {
			if (value.equals("NO")) {
				handler.sendEmptyMessage(PostFail);
			} else {
				msg.what = PostSuccess;
				msg.obj = value;
				handler.sendMessage(msg);
			}
		}

		return value;
	}

	/**
	 * Builds the signature as MD5(reqTime + decoded API_KEY). Both values are stored in maps
	 * before getPostParams runs, so they go out with the request and stay in the map afterwards.
	 */
	protected String doSafeBaseHttp(String url) {
		String reqTime = TimeUtil.getNowTimeNum();
		String sign = reqTime + DESEncryptor.getDec(API_KEY);
		sign = MD5Encoder.EncoderByMd5(sign);
		maps.put("signkey", sign);
		maps.put("reqTime", reqTime);
		value = HttpConnent.doHttpPost(url, getPostParams(maps), 0);
		if (handler != null) {
			if (value.equals("NO")) {
				handler.sendEmptyMessage(PostFail);
			} else {
				msg.what = PostSuccess;
				msg.obj = value;
				handler.sendMessage(msg);
			}

		}

		return value;
	}

	public static String getFullUrl(String url, Map<String, String> params) {
		if (!url.endsWith("?")) {
			url = url + "?";
		}
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			for (Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// A null value yields "key=", so the key is still sent.
				if (value == null) {
					value = "";
				}
				sb.append(key + "=" + value + "&");
			}
		}
		return sb.toString();
	}

	/**
	 * Converts the map into one BasicNameValuePair per entry, in the map's iteration order. A null
	 * map gives an empty list, and null values become "".
	 */
	public static List<NameValuePair> getPostParams(Map<String, String> params) {
		List<NameValuePair> newparams = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Entry<String, String> entry : params.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (value == null) {
					value = "";
				}
				newparams.add(new BasicNameValuePair(key, value));
			}
		} else {
			return newparams;
		}
		return newparams;
	}
}
