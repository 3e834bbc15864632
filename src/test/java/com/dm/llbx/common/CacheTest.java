package com.dm.llbx.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dm.codelib.utils.FileUtil;
import com.dm.llbx.SdkTest;

import java.io.File;

import org.junit.Test;

public class CacheTest extends SdkTest {

	@Test
	public void cacheHelperAnswersFreshStaleAndNothing() {
		File file = new File(app.getFilesDir(), "applist.info");
		FileUtil.writeDataFile("applist.info", "[]".getBytes(), app);
		assertEquals(1, CacheHelper.cacheAvailability(file, app, 0, 0));

		file.setLastModified(System.currentTimeMillis() - 11 * 60 * 1000);
		assertEquals(2, CacheHelper.cacheAvailability(file, app, 0, 0));

		file.delete();
		ConnectivityManager cm = (ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, CacheHelper.cacheAvailability(file, app, 0, 0));
	}
}
