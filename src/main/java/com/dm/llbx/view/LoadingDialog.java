/*
 * A dialog that shows a loading message and, once shown, fetches one promotion entry in the
 * background and fills its ad slot with either that entry's picture or its text. The constructor
 * inflates the layout and caches its views, and setCon, setBigTxt and setSmallTxt update those
 * views at any time. show starts a GetLoadingDialogInfoThread with the device info map and then
 * displays the dialog. The thread reports back through handler_info, which parses the JSON array,
 * picks an entry, records an impression and hands the filled view to DownloadViewOm.
 */
package com.dm.llbx.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.ADINFO;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.DownloadViewOm;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.thread.BaseHttpThread;
import com.dm.llbx.thread.GetLoadingDialogInfoThread;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingDialog extends Dialog{
	
	private TextView tv_con;
	private TextView tv_big;
	private TextView tv_small;
	private TextView tv_name;
	
	private ImageView img;
	private LinearLayout lin_gg;
	
	private Context context;
	
	private AppInfo info = null;
	
	@SuppressLint("InflateParams")
	public LoadingDialog(Context context) {
		super(context,App.getIdByName(context, "style", "dm_style_dialog"));
		this.context = context;
		View view = LayoutInflater.from(context).inflate(App.getIdByName(context, "layout", "dm_loadingdialog"), null);
		img = (ImageView) view.findViewById(App.getIdByName(context, "id", "dm_loadingdialog_img_gg"));
		tv_big = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_loadingdialog_tv_big"));
		tv_small = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_loadingdialog_tv_small"));
		tv_name = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_loadingdialog_tv_name"));
		tv_con = (TextView) view.findViewById(App.getIdByName(context, "id", "dm_loadingdialog_tv_con"));
		lin_gg = (LinearLayout) view.findViewById(App.getIdByName(context, "id", "dm_loadingdialog_lin_gg"));
		setContentView(view);
	}
	
	/**
	 * When TextUtil.notNull rejects con, the previous text stays in place.
	 */
	public void setCon(String con){
		if(TextUtil.notNull(con)){
			tv_con.setText(con);
		}
	}
	
	/**
	 * Unlike setCon, this also makes the view visible, and nothing in this class hides it again.
	 */
	public void setBigTxt(String nums){
		if(TextUtil.notNull(nums)){
			tv_big.setText(nums);
			tv_big.setVisibility(View.VISIBLE);
		}	
	}
	
	public void setSmallTxt(String nums){
		if(TextUtil.notNull(nums)){
			tv_small.setText(nums);
			tv_small.setVisibility(View.VISIBLE);
		}	
	}
	
	@Override
	public void show() {
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		// Each call to show starts a new request thread, so showing the dialog twice fetches
		// twice; the results arrive on handler_info.
		new Thread(new GetLoadingDialogInfoThread(handler_info,maps,context)).start();
		super.show();
	}
	
	/**
	 * Only PostSuccess messages are acted on; any other what value is ignored and leaves the ad
	 * slot hidden.
	 */
	private Handler handler_info = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case BaseHttpThread.PostSuccess:
				final String json = (String) msg.obj;
				try {
					JSONArray ja = new JSONArray(json);
					JSONObject job = ADINFO.getCanShowAppInfo(context, ja);
					info = new AppInfo();
					// info is replaced by the return value of setAppInfo, so the null check below
					// guards that result rather than the fresh AppInfo.
					info = ADINFO.setAppInfo(job, info);
					// A final copy is needed because the anonymous download callback captures it.
					final AppInfo final_info = info;
					if(info != null){
						// Records the impression as soon as the info is parsed, before any image
						// has loaded.
						ADRecord.appShow(context, info.getAppId(), info.getAD_ID()+"", ADRecord.PAGEID_LOADINGDIALOG);
						// Prefer the picture ad; fall back to the text ad
						if(TextUtil.notNull(info.getAppPicUrl())) {
							ImageDownloader.imageDownload(info.getAppPicUrl(), context, new ImageDownloader.OnImageDownload() {
								@Override
								public void onDownloadSucc(Bitmap bitmap, String c_url) {
									// A failed download leaves the image view hidden, and the
									// click handling is attached only once a bitmap is shown.
									if(bitmap != null) {
										img.setVisibility(View.VISIBLE);
										img.setImageBitmap(bitmap);
										DownloadViewOm.setBaseView(context, img, final_info, ADRecord.PAGEID_LOADINGDIALOG);
									}
								}
							},800);
						}else if(TextUtil.notNull(info.getAppMs())) {					
							lin_gg.setVisibility(View.VISIBLE);
							tv_name.setText(info.getAppMs());
							DownloadViewOm.setBaseView(context, lin_gg, final_info, ADRecord.PAGEID_LOADINGDIALOG);
						}
					}
				} catch (JSONException e) {
					// On a parse failure the ad slot stays hidden and no impression is recorded.
					info = null;
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
