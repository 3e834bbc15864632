/*
 * Bottom popup banner. showView() requests ad info on a background thread, and the popup is shown
 * only once a showable entry with an icon URL arrives and the activity still exists. It then
 * records a show, fills the name and description, loads the icon asynchronously and lets
 * DownloadViewOm label the download button. Tapping the button or the rest of the content
 * dismisses the popup and calls DownloadViewOm.doDownload; the two calls differ only in the last
 * flag.
 */
package com.dm.llbx.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.codelib.utils.ActivityUtil;
import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.ADINFO;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.DownloadViewOm;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.thread.BaseHttpThread;
import com.dm.llbx.thread.GetBomBannerInfoThread;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BomBannerView extends PopupWindow {
	private TextView name, ms, download;
	private Context context;
	private RelativeLayout conn;
	private ImageView icon;

	public BomBannerView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(App.getIdByName(context, "layout",
				"dm_banner_bom"), null);
		conn = (RelativeLayout) view.findViewById(App.getIdByName(context,
				"id", "dm_banner_bom_content"));
		icon = (ImageView) view.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_img_icon"));
		name = (TextView) view.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_txt_name"));
		ms = (TextView) view.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_txt_ms"));
		download = (TextView) view.findViewById(App.getIdByName(context, "id",
				"dm_banner_bom_txt_download"));
		setContentView(view);
		// Full width, and as tall as its content.
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set so that, being focusable and outside-touchable, the popup
		// closes on touches outside it; PopupWindow needs a background for that on older platform
		// versions.
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(App.getIdByName(context, "style", "dm_style_pop_bom"));
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Building the popup does not show it. This method starts the request, and handler_info shows
	 * the popup only if usable ad info comes back.
	 */
	public void showView() {
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		new Thread(new GetBomBannerInfoThread(handler_info, maps, context))
				.start();
	}

	/**
	 * Runs on the looper of the thread that built the popup.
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
					if (info != null
							&& TextUtil.notNull(info.getAppIconUrl())) {
						// Returns before anything is recorded or shown if the activity no longer
						// exists.
						if(!ActivityUtil.exists(context)){
							return;
						}
						ADRecord.appShow(context, info.getAppId(), info.getAD_ID()+"", ADRecord.PAGEID_BOMBANNER);
						// The popup is shown before the texts and icon are filled in; they update
						// in place afterwards.
						showAtLocation(icon, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						ImageDownloader.imageDownload(info.getAppIconUrl(),
								context, new ImageDownloader.OnImageDownload() {
									@Override
									public void onDownloadSucc(Bitmap bitmap,String c_url) {
										if (bitmap != null) {
											icon.setImageBitmap(bitmap);
										}
									}
								}, 200);
						name.setText(info.getAppName());
						ms.setText(info.getAppMs());
						// info is reassigned above, so the anonymous listeners capture this
						// unchanged copy instead.
						AppInfo info_to = info;
						DownloadViewOm.setTextViewText(context, download, info);
						download.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								BomBannerView.this.dismiss();
								// The last argument differs between the download button (true) and
								// the rest of the banner (false).
								DownloadViewOm.doDownload(context, info_to, ADRecord.PAGEID_BOMBANNER, true);
							}
						});
						conn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								BomBannerView.this.dismiss();
								DownloadViewOm.doDownload(context, info_to, ADRecord.PAGEID_BOMBANNER, false);
							}
						});
					}
				} catch (Exception e) {
					// Any exception ends up here, not only a JSON error; if it occurs before
					// showAtLocation, the popup stays hidden.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
}
