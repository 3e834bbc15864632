package com.dm.llbx.common;

import static org.junit.Assert.assertEquals;

import com.dm.llbx.SdkTest;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class AppTest extends SdkTest {

	@After
	public void clearAppId() {
		App.APPID = null;
	}

	@Test
	public void deviceInfoReadsTheManifestMetaDataAndAppIdWinsOverIt() {
		Map<String, String> maps = App.getUserBaseDeviceInfo(app);
		assertEquals("1001", maps.get("appId"));
		assertEquals("example_channel", maps.get("channelId"));
		assertEquals("com.dm.llbx", maps.get("packageName"));

		App.APPID = "42";
		assertEquals("42", App.getUserBaseDeviceInfo(app).get("appId"));
	}
}
