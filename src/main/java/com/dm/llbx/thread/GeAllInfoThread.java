/*
 * Makes one POST to mobileapi/2 and splits the JSON reply into sections. Each non-empty section
 * string is written to its own data file through FileUtil.writeDataFile. The globalParameter
 * section is the exception and goes to SDKString.initInfo. Several of these files (applist.info,
 * banner.info, bombanner.info, endview.info, mainfind.info, flview.info) are the caches that the
 * Get...InfoThread classes read, so one run refreshes all of them. The handler, if any, is
 * notified inside doBaseHttpPost before parsing starts, so a PostSuccess message does not mean any
 * file was written.
 */
package com.dm.llbx.thread;

import android.content.Context;
import android.os.Handler;

import com.dm.codelib.utils.FileUtil;
import com.dm.codelib.utils.LogUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.info.SDKString;
import com.dm.llbx.info.SysHostUtil;

import java.util.Map;

import org.json.JSONObject;

public class GeAllInfoThread extends BaseHttpThread {
	/**
	 * Needed for both file writes and SDKString.initInfo.
	 */
	private Context c;

	public GeAllInfoThread(Handler handler, Map<String, String> maps, Context c) {
		super(handler, maps);
		this.c = c;
	}

	@Override
	public void run() {

		String url = SysHostUtil.getMainUrl() + "mobileapi/2";
		// Sends PostSuccess or PostFail to the handler before this method looks at the body.
		String value = super.doBaseHttpPost(url);
		// Logs a query-string form of the same parameters for tracing; the actual request above
		// was a POST.
		LogUtil.v(getFullUrl(url, maps));
		// Parsing is skipped for an empty reply or the "NO" failure reply.
		if (TextUtil.notNull(value) && !value.equals("NO")) {
			try {
				// Android's JSONObject.getString coerces non-string values, so a nested object is
				// stored as its JSON text.
				JSONObject job_main = new JSONObject(value);
				String info;
				if (job_main.has("applicationCenter")) {
					info = job_main.getString("applicationCenter");
					if (TextUtil.notNull(info)) {

						// Each section overwrites its file only when the section is present and
						// non-empty; otherwise the old cache is left in place.
						FileUtil.writeDataFile("applist.info",
								info.getBytes("utf-8"), c);
					}
				}
				if (job_main.has("gameCenter")) {
					info = job_main.getString("gameCenter");
					if (TextUtil.notNull(info)) {
						FileUtil.writeDataFile("gamelist.info",
								info.getBytes("utf-8"), c);
					}
				}
				if (job_main.has("readCenter")) {
					info = job_main.getString("readCenter");
					if (TextUtil.notNull(info)) {
						FileUtil.writeDataFile("readcenter.info",
								info.getBytes("utf-8"), c);
					}
				}
				// the eBusinessCenter section is checked but not stored
				job_main.has("eBusinessCenter");
				if (job_main.has("findCenter")) {
					info = job_main.getString("findCenter");
					if (TextUtil.notNull(info)) {
						FileUtil.writeDataFile("mainfind.info",
								info.getBytes("utf-8"), c);
					}
				}
				if (job_main.has("generalBanner")) {
					info = job_main.getString("generalBanner");
					if (TextUtil.notNull(info)) {
						FileUtil.writeDataFile("banner.info",
								info.getBytes("utf-8"), c);
					}
				}
				if (job_main.has("footBanner")) {
					info = job_main.getString("footBanner");
					if (TextUtil.notNull(info)) {
						FileUtil.writeDataFile("bombanner.info",
								info.getBytes("utf-8"), c);
					}
				}
				if (job_main.has("mixPage")) {
					info = job_main.getString("mixPage");
					if (TextUtil.notNull(info)) {
						FileUtil.writeDataFile("endview.info",
								info.getBytes("utf-8"), c);
					}
				}
				if (job_main.has("confirmationBox")) {
					info = job_main.getString("confirmationBox");
					if (TextUtil.notNull(info)) {
						FileUtil.writeDataFile("hintdialog.info",
								info.getBytes("utf-8"), c);
					}
				}
				if (job_main.has("speedUpMaster")) {
					info = job_main.getString("speedUpMaster");
					if (TextUtil.notNull(info)) {
						FileUtil.writeDataFile("jsds.info",
								info.getBytes("utf-8"), c);
					}
				}
				if (job_main.has("loadingTipBox")) {
					info = job_main.getString("loadingTipBox");
					if (TextUtil.notNull(info)) {
						FileUtil.writeDataFile("loadingdialog.info",
								info.getBytes("utf-8"), c);
					}
				}
				if (job_main.has("pushNotificationBar")) {
					info = job_main.getString("pushNotificationBar");
					if (TextUtil.notNull(info)) {
						FileUtil.writeDataFile("push.info",
								info.getBytes("utf-8"), c);
					}
				}

				if (job_main.has("smallBar")) {
					info = job_main.getString("smallBar");
					if (TextUtil.notNull(info)) {
						FileUtil.writeDataFile("shortbanner.info",
								info.getBytes("utf-8"), c);
					}
				}

				if (job_main.has("globalParameter")) {
					info = job_main.getString("globalParameter");
					if (TextUtil.notNull(info)) {
						// Global parameters are not written to a file here; they are handed to
						// SDKString with the context.
						SDKString.initInfo(info, c);
					}
				}

				if (job_main.has("suspendedBall")) {
					info = job_main.getString("suspendedBall");
					if (TextUtil.notNull(info)) {
						FileUtil.writeDataFile("flview.info",
								info.getBytes("utf-8"), c);
					}
				}
				if (job_main.has("permanentTaskbar")) {
					info = job_main.getString("permanentTaskbar");
					if (TextUtil.notNull(info)) {
						FileUtil.writeDataFile("mnfview.info",
								info.getBytes("utf-8"), c);
					}
				}

			} catch (Exception e) {
				// Sections are handled in order, so any exception stops all later ones while files
				// already written stay.
				e.printStackTrace();
			}
		}
	}

}
