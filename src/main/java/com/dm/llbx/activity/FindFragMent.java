package com.dm.llbx.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.codelib.utils.FileUtil;
import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.DmLbx;
import com.dm.llbx.common.ADINFO;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.DownloadViewOm;
import com.dm.llbx.common.MNTCacheFileUtil;
import com.dm.llbx.common.OmAction;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.info.SDKString;
import com.dm.llbx.thread.GetFindMainInfoThread;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 发现中心: the column-one bar, the entries to the other centers and the ads of mainfind.info.
 */
public class FindFragMent extends Fragment implements View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private LinearLayout lin_ColumnOne;
	private ImageView img_ColumnOne_icon;
	private TextView tv_ColumnOne_title;
	private TextView tv_appcenter, tv_gamecenter, tv_readcenter, tv_shopcenter;
	private LinearLayout lin_applist;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(App.getIdByName(getActivity(), "layout",
				"dm_find_main"), container, false);
		init(view);
		return view;
	}

	private View find(View view, String name) {
		return view.findViewById(App.getIdByName(getActivity(), "id", name));
	}

	private void init(View view) {
		img_back = (ImageView) find(view, "dm_find_img_back");
		tv_title = (TextView) find(view, "dm_find_tv_title");
		lin_ColumnOne = (LinearLayout) find(view, "dm_find_lin_columnone");
		img_ColumnOne_icon = (ImageView) find(view, "dm_find_img_columnone_icon");
		tv_ColumnOne_title = (TextView) find(view, "dm_find_tv_columnone_title");
		tv_appcenter = (TextView) find(view, "dm_find_tv_appcenter");
		tv_gamecenter = (TextView) find(view, "dm_find_tv_gamecenter");
		tv_readcenter = (TextView) find(view, "dm_find_tv_readcenter");
		tv_shopcenter = (TextView) find(view, "dm_find_tv_shopcenter");
		lin_applist = (LinearLayout) find(view, "dm_find_lin_list");

		tv_title.setText(getString(App.getIdByName(getActivity(), "string",
				"dm_findcenter_title")));
		// Column one reads like the end page's: the cached text or the default, unless DmLbx
		// sets its own.
		tv_ColumnOne_title.setText(MNTCacheFileUtil.getString(
				"FIND_CENTER_COLUMN_ONE", SDKString.FIND_CENTER_COLUMN_ONE,
				getActivity()));
		if (DmLbx.STATE_Find_ColumnOne) {
			if (DmLbx.Find_ColumnOne_ICONID != 0) {
				img_ColumnOne_icon.setImageResource(DmLbx.Find_ColumnOne_ICONID);
			}
			tv_ColumnOne_title.setText(DmLbx.Find_ColumnOne_Title);
		}

		img_back.setOnClickListener(this);
		lin_ColumnOne.setOnClickListener(this);
		tv_appcenter.setOnClickListener(this);
		tv_gamecenter.setOnClickListener(this);
		tv_readcenter.setOnClickListener(this);
		tv_shopcenter.setOnClickListener(this);

		Map<String, String> maps = App.getUserBaseDeviceInfo(getActivity());
		new Thread(new GetFindMainInfoThread(handler, maps, getActivity()))
				.start();
	}

	/**
	 * The thread only refreshes mainfind.info, so every answer reads the file; with no file there
	 * are no rows.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				return;
			}
			String json = FileUtil.readDataFile("mainfind.info", getActivity());
			if (TextUtil.notNull(json)) {
				try {
					showListView(ADINFO.getCanShowAppInfoArray(getActivity(),
							new JSONArray(json)));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void showListView(ArrayList<AppInfo> infos) {
		lin_applist.removeAllViews();
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		for (AppInfo info : infos) {
			View view = layoutInflater.inflate(App.getIdByName(getActivity(),
					"layout", "dm_applist"), null);
			TextView name = (TextView) find(view, "dm_applist_txt_name");
			TextView ms = (TextView) find(view, "dm_applist_txt_ms");
			TextView download = (TextView) find(view, "dm_applist_txt_download");
			final ImageView icon = (ImageView) find(view, "dm_applist_img_icon");
			name.setText(info.getAppName());
			ms.setText(info.getAppMs());
			ImageDownloader.imageDownload(info.getAppIconUrl(), getActivity(),
					new ImageDownloader.OnImageDownload() {
						@Override
						public void onDownloadSucc(Bitmap bitmap, String c_url) {
							if (bitmap != null) {
								icon.setImageBitmap(bitmap);
							}
						}
					}, 200);
			DownloadViewOm.setTextView(getActivity(), download, info,
					ADRecord.PAGEID_FINDCENTER);
			DownloadViewOm.setBaseView(getActivity(),
					find(view, "dm_applist_content"), info,
					ADRecord.PAGEID_FINDCENTER);
			lin_applist.addView(view);
		}
		ArrayList<ArrayList<AppInfo>> infos_main = new ArrayList<ArrayList<AppInfo>>();
		infos_main.add(infos);
		ADRecord.appShow(getActivity(), infos_main, ADRecord.PAGEID_FINDCENTER);
	}

	@Override
	public void onClick(View v) {
		if (v == img_back) {
			if (getActivity() instanceof EntranceActivity) {
				((EntranceActivity) getActivity()).backFragment();
			}
		} else if (v == lin_ColumnOne) {
			// Without a column set by DmLbx the bar speeds the phone up.
			if (DmLbx.STATE_Find_ColumnOne) {
				DmLbx.Find_ColumnOne_OnClickListener.onclick(v, getActivity());
			} else {
				DownloadViewOm.doJiaSu(getActivity(), ADRecord.PAGEID_FINDCENTER);
			}
		} else if (v == tv_appcenter) {
			OmAction.showAppCenter(getActivity());
		} else if (v == tv_gamecenter) {
			OmAction.showGameCenter(getActivity());
		} else if (v == tv_readcenter) {
			OmAction.showReadCenter(getActivity());
		} else if (v == tv_shopcenter) {
			OmAction.showShopCenter(getActivity());
		}
	}
}
