/*
 * Confirmation dialog whose title, text and button labels come from the caller. On show() it also
 * requests ad info, and when an entry arrives it records a show and fills an optional ad area with
 * either a picture or a description. The ad area (lin_choice) becomes visible only after a picture
 * downloads or, when there is no picture URL, when a description exists. On ok the dialog closes
 * and starts the ad through DownloadViewOm only if the box is checked, the area is visible and
 * info is set; it then always calls the listener's ok(). On cancel it closes and calls cancel().
 */
package com.dm.llbx.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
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
import com.dm.llbx.listen.ChooseListener;
import com.dm.llbx.thread.BaseHttpThread;
import com.dm.llbx.thread.GetHintDialogInfoThread;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirmation dialog with ok and cancel buttons that can also offer an ad; if the box is checked
 * and an ad was shown, pressing ok also starts its download or opening.
 */
public class HintDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private TextView ok, cancel, tv_choice, tv_ggname;
	private ChooseListener el;
	private CheckBox checkBox;
	private ImageView img;
	private LinearLayout lin_choice, lin_gg;

	public HintDialog(Context context, ChooseListener el, String title,
			String con, String txt_bnt1, String txt_bnt2) {
		super(context, App.getIdByName(context, "style", "dm_style_dialog"));
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				App.getIdByName(context, "layout", "dm_closedialog"), null);
		ok = (TextView) view.findViewById(App.getIdByName(context, "id",
				"dm_closedialog_tv_ok"));
		TextView tv_title = (TextView) view.findViewById(App.getIdByName(
				context, "id", "dm_closedialog_tv_title"));
		TextView tv_con = (TextView) view.findViewById(App.getIdByName(context,
				"id", "dm_closedialog_tv_con"));
		TextView tv_line = (TextView) view.findViewById(App.getIdByName(
				context, "id", "dm_closedialog_tv_topline"));
		checkBox = (CheckBox) view.findViewById(App.getIdByName(context, "id",
				"dm_closedialog_checkbox"));
		tv_choice = (TextView) view.findViewById(App.getIdByName(context, "id",
				"dm_closedialog_tv_check"));
		tv_ggname = (TextView) view.findViewById(App.getIdByName(context, "id",
				"dm_closedialog_tv_name"));
		ok.setOnClickListener(this);
		cancel = (TextView) view.findViewById(App.getIdByName(context, "id",
				"dm_closedialog_tv_cancel"));
		img = (ImageView) view.findViewById(App.getIdByName(context, "id",
				"dm_closedialog_img_gg"));
		lin_choice = (LinearLayout) view.findViewById(App.getIdByName(context,
				"id", "dm_closedialog_lin_choice"));
		lin_gg = (LinearLayout) view.findViewById(App.getIdByName(context, "id",
				"dm_closedialog_lin_gg"));
		cancel.setOnClickListener(this);
		this.el = el;
		// An empty title falls back to the package name.
		if (TextUtil.notNull(title)) {
			tv_title.setText(title);
		} else {
			tv_title.setText(context.getPackageName());
		}
		if (TextUtil.notNull(con)) {
			tv_con.setText(con);
		} else {
			// Without content text, the content view and the line above it are hidden together.
			tv_con.setVisibility(View.GONE);
			tv_line.setVisibility(View.GONE);
		}
		// Blank button texts keep the labels from the layout.
		if (TextUtil.notNull(txt_bnt1)) {
			ok.setText(txt_bnt1);
		}
		if (TextUtil.notNull(txt_bnt2)) {
			cancel.setText(txt_bnt2);
		}
		setContentView(view);
	}

	@Override
	public void show() {
		// The request starts before the dialog appears, so the ad area fills in while the dialog
		// is already showing.
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		new Thread(new GetHintDialogInfoThread(handler_info, maps, context))
				.start();
		super.show();
	}

	@Override
	public void onClick(View v) {
		if (v == cancel) {
			dismiss();
			el.cancel();
		} else if (v == ok) {
			dismiss();
			if (checkBox.isChecked()) {
				// The visibility check stops a checked box from starting anything when no ad was
				// displayed. For example, if info is set but its picture came back null,
				// lin_choice stays hidden and only el.ok() runs.
				if (lin_choice.getVisibility() == View.VISIBLE && info != null) {
					DownloadViewOm.doDownload(context, info, ADRecord.PAGEID_HINTDIALOG,false);
				}
			}
			el.ok();
		}
	}
	/**
	 * Last parsed ad info. It is null until a response arrives and is reset to null on a JSON
	 * error.
	 */
	private AppInfo info = null;
	private Handler handler_info = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseHttpThread.PostSuccess:
				String json = (String) msg.obj;
				try {
					JSONArray ja = new JSONArray(json);
					JSONObject job = ADINFO.getCanShowAppInfo(context, ja);
					info = new AppInfo();
					info = ADINFO.setAppInfo(job, info);
					// A snapshot for the callbacks, so they bind the info of this response.
					final AppInfo final_info = info;
					if (info != null) {
						// The value "1" selects the download wording for the checkbox text; any
						// other value selects the open wording.
						if(info.getAppDoType().equals("1")){
							tv_choice.setText("确定并下载下图内容");
						}else{
							tv_choice.setText("确定并打开下图内容");
						}
						ADRecord.appShow(context, info.getAppId(), info.getAD_ID()+"",ADRecord.PAGEID_HINTDIALOG);
						if (TextUtil.notNull(info.getAppPicUrl())) {
							ImageDownloader.imageDownload(info.getAppPicUrl(),
									context, new ImageDownloader.OnImageDownload() {
										@Override
										public void onDownloadSucc(
												Bitmap bitmap, String c_url) {
											// A null bitmap leaves the whole ad area hidden, even
											// though a show was already recorded.
											if (bitmap != null) {
												lin_choice.setVisibility(View.VISIBLE);
												img.setVisibility(View.VISIBLE);
												img.setImageBitmap(bitmap);
												DownloadViewOm.setBaseView(context, img, final_info,ADRecord.PAGEID_HINTDIALOG);	
											}
										}
									}, 800);
						}else if(TextUtil.notNull(info.getAppMs())){
							// With no picture URL, the description text alone serves as the ad,
							// and its row becomes the tap target.
							lin_choice.setVisibility(View.VISIBLE);
							lin_gg.setVisibility(View.VISIBLE);
							tv_ggname.setText(info.getAppMs());
							DownloadViewOm.setBaseView(context, lin_gg, final_info,ADRecord.PAGEID_HINTDIALOG);
						}
					}
				} catch (JSONException e) {
					// Resets info, which would otherwise keep whatever was assigned before the
					// failure.
					info=null;
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
}
