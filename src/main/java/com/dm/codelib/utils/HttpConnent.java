package com.dm.codelib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HTTP over HttpURLConnection. The text calls answer the body, or the literal "NO" on any failure
 * (never null); their int is the number of extra tries after a failed one.
 */
public class HttpConnent {

	private static final String FAIL = "NO";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/**
	 * POSTs the pairs form-encoded in UTF-8 and answers the body of a 2xx reply.
	 */
	public static String doHttpPost(String url, List<NameValuePair> params, int retry) {
		try {
			return request(url, formEncode(params).getBytes("UTF-8"), retry);
		} catch (Exception e) {
			LogUtil.e(e);
			return FAIL;
		}
	}

	/**
	 * GETs the url (its query already in it) and answers the body of a 2xx reply.
	 */
	public static String doHttpGet(String url, int retry) {
		return request(url, null, retry);
	}

	/**
	 * A GET, or a form POST when body is not null, tried retry more times after a failure.
	 */
	private static String request(String url, byte[] body, int retry) {
		for (int i = 0; i <= retry; i++) {
			HttpURLConnection conn = null;
			try {
				conn = open(url);
				if (body != null) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					try {
						out.write(body);
					} finally {
						out.close();
					}
				}
				String result = readBody(conn);
				if (result != null) {
					return result;
				}
			} catch (Exception e) {
				LogUtil.e(e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return FAIL;
	}

	/**
	 * Writes the body of a 2xx reply to file (parent folders are created); a failed download
	 * leaves no file behind.
	 */
	public static boolean download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				return false;
			}
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			LogUtil.e(e);
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * The body as UTF-8 text, or null when the reply is not 2xx.
	 */
	private static String readBody(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			return null;
		}
		InputStream in = conn.getInputStream();
		try {
			return FileUtil.readText(in);
		} finally {
			in.close();
		}
	}

	/**
	 * name=value pairs joined with '&', each side URL-encoded in UTF-8; a null value is sent empty.
	 */
	private static String formEncode(List<NameValuePair> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
				if (p.getValue() != null) {
					sb.append(URLEncoder.encode(p.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}
}
