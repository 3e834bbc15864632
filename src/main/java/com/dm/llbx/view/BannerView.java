/*
 * Inline banner that inflates its layout as soon as it is built and asks GetBannerInfoThread for
 * ad info. When a showable entry with an icon URL returns, it records a show, fills the icon, name
 * and description, makes the banner visible and lets DownloadViewOm handle taps. The icon loads
 * asynchronously, so the text can appear before the picture.
 */
package com.dm.llbx.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.ADINFO;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.DownloadViewOm;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.thread.BaseHttpThread;
import com.dm.llbx.thread.GetBannerInfoThread;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerView extends LinearLayout {
	private Context context;

	/**
	 * Both constructors end in init(), so banners inflated from XML and banners built in code both
	 * start their request at once.
	 */
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BannerView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private ImageView icon;
	private TextView name, ms;
	private RelativeLayout re_main;

	/**
	 * Each call inflates and adds another copy of the layout and starts another request.
	 */
	public void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(App.getIdByName(context, "layout",
				"dm_banner_view"), null);
		icon = (ImageView) view.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_img_icon"));
		name = (TextView) view.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_txt_name"));
		ms = (TextView) view.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_txt_ms"));
		re_main = (RelativeLayout) view.findViewById(App.getIdByName(context,
				"id", "dm_banner_bom_re_main"));
		addView(view);
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		new Thread(new GetBannerInfoThread(handler_info, maps, context))
				.start();
	}

	/**
	 * Bound to the looper of the constructing thread. Because it is a field initializer, it exists
	 * before the constructor calls init().
	 */
	private Handler handler_info = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseHttpThread.PostSuccess:
				String json = (String) msg.obj;
				try {
					JSONArray ja = new JSONArray(json);
					JSONObject job = ADINFO.getCanShowAppInfo(context, ja);
					AppInfo info = new AppInfo();
					info = ADINFO.setAppInfo(job, info);
					// A missing entry or an empty icon URL leaves the banner as inflated, and no
					// show is recorded.
					if (info != null
							&& TextUtil.notNull(info.getAppIconUrl())) {
						ADRecord.appShow(context, info.getAppId(), info.getAD_ID()+"", ADRecord.PAGEID_INBANNER);
						ImageDownloader.imageDownload(info.getAppIconUrl(),
								context, new ImageDownloader.OnImageDownload() {
									@Override
									public void onDownloadSucc(Bitmap bitmap,String c_url) {
										// A null bitmap keeps whatever the icon already shows.
										if (bitmap != null) {
											icon.setImageBitmap(bitmap);
										}
									}
								}, 200);
						name.setText(info.getAppName());
						ms.setText(info.getAppMs());
						// The banner becomes visible only here, after usable ad info has arrived.
						re_main.setVisibility(VISIBLE);
						// Click handling for the banner is delegated to DownloadViewOm with the
						// same page id as ADRecord.appShow.
						DownloadViewOm.setBaseView(context, re_main, info, ADRecord.PAGEID_INBANNER);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
}
