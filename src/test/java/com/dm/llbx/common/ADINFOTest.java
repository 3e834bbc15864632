package com.dm.llbx.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.dm.llbx.SdkTest;
import com.dm.llbx.other.JDSdk;
import com.jd.jdadsdk.NativeAdRef;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ADINFOTest extends SdkTest {

	@Test
	public void aJdAdLendsItsFieldsToShowform103() throws Exception {
		JDSdk.INFOS_JD = new ArrayList<NativeAdRef>();
		JDSdk.INFOS_JD.add(new NativeAdRef("JD", "http://img/jd.png", "desc", "http://jd/"));
		JSONArray ja = new JSONArray("[{\"appid\":\"a1\",\"apkname\":\"x\",\"showform\":\"103\"}]");
		JSONObject job = ADINFO.getCanShowAppInfo(activity(), ja);
		assertEquals("JD", job.getString("apkname"));
		assertEquals("http://jd/", job.getString("apk"));
		assertEquals("0", job.getString("showform"));
	}

	@Test
	public void showform1SkipsAnInstalledPackage() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		shadowOf(app.getPackageManager()).installPackage(installed);
		JSONArray ja = new JSONArray("[{\"appid\":\"a1\",\"apkname\":\"one\",\"showform\":\"1\",\"pkgname\":\"com.example.installed\"},"
				+ "{\"appid\":\"a2\",\"apkname\":\"two\",\"showform\":\"1\",\"pkgname\":\"com.example.other\"}]");
		assertEquals("a2", ADINFO.getCanShowAppInfo(app, ja).getString("appid"));
		assertEquals(1, ADINFO.getCanShowAppInfoArray(app, ja).size());
	}
}
