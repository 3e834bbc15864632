/*
 * Shows a game list screen. onCreateView inflates a layout looked up by name and wires the views
 * in init. updateView then registers a receiver for download-complete and package-added broadcasts
 * and starts a thread that fetches the screen's data. The thread answers through handler, which
 * parses optional "banner", "scroll" and "bottom" arrays into the top image, the horizontal strip
 * built by inithslin and the list behind MainListAdapter, then reports the shown items to
 * ADRecord.appShow. The adapter reads infos_list directly, so the list refreshes by replacing that
 * field and calling notifyDataSetChanged.
 */
package com.dm.llbx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.codelib.download.DownLService;
import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.ADINFO;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.DownloadViewOm;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.thread.BaseHttpThread;
import com.dm.llbx.thread.GetGameCenterInfoThread;
import com.dm.llbx.view.MyListView;
import com.dm.llbx.view.MyScollView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏中心
 */
public class GameCenterFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Registered twice in updateView, once per filter. The single unregisterReceiver call in
	 * onDestroyView removes both registrations.
	 */
	private RefreshDownLoadListBroadcast refreshDownLoadListBroadcast;
	private ImageView img_back, img_top;
	private TextView tv_title;
	private RelativeLayout re_top;
	private MyListView mListView;
	private MainListAdapter mAdapter;
	private MyScollView scrollView;
	/**
	 * Banner item, set in handler from the "banner" array. It stays null until a response arrives,
	 * and is null again if ADINFO.setAppInfo returns null.
	 */
	private AppInfo info_top = null;
	private LinearLayout lin_hs;
	private LayoutInflater layoutInflater;
	/**
	 * Items for the horizontal strip. Each response with a "scroll" key replaces the whole field
	 * rather than appending to it.
	 */
	private ArrayList<AppInfo> infos_heng = new ArrayList<AppInfo>();
	/**
	 * Rows for the list. MainListAdapter.getCount calls size() on this field, so it must not be
	 * null whenever the list lays out.
	 */
	private ArrayList<AppInfo> infos_list = new ArrayList<AppInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layout, view, string and drawable ids are all resolved by name at runtime through
		// App.getIdByName instead of generated constants.
		View contentView = inflater.inflate(App.getIdByName(getActivity(), "layout", "dm_appcenter_main"), container, false);
		init(contentView);
		// updateView starts the fetch, and its handler writes into the views and the adapter that
		// init has just set up.
		updateView();
		return contentView;
	}
	
	private void updateView() {
		// 注册广播
		refreshDownLoadListBroadcast = new RefreshDownLoadListBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownLService.getBROADCAST_DOWNLOAD_OK(getActivity()));
		IntentFilter intentFilterSec = new IntentFilter();
		// Package-added intents carry a package: data URI, so without the "package" scheme this
		// filter would never match.
		intentFilterSec.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilterSec.addDataScheme("package");
		getActivity().registerReceiver(refreshDownLoadListBroadcast, intentFilter);
		getActivity().registerReceiver(refreshDownLoadListBroadcast, intentFilterSec);
		
		// Device info map handed to GetGameCenterInfoThread together with the handler that
		// receives its result.
		Map<String, String> maps = App.getUserBaseDeviceInfo(getActivity());
		// The result comes back through handler on the main thread. PostFail means a network
		// failure and PostSuccess carries the JSON string in obj.
		new Thread(new GetGameCenterInfoThread(handler, maps, getActivity())).start();
	}
	
	@Override
	public void onDestroyView() {
		// Must be called on the same activity used for registering in updateView.
		getActivity().unregisterReceiver(refreshDownLoadListBroadcast);
		super.onDestroyView();
	}
	
	private void init(View view) {
		img_back = (ImageView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_img_back"));
		tv_title = (TextView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_tv_title"));
		tv_title.setText(getString(App.getIdByName(getActivity(), "string", "dm_gamecenter_title")));
		re_top = (RelativeLayout) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_re_top"));
		img_back.setOnClickListener(this);
		img_top = (ImageView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_main_topbg"));
				
		scrollView = (MyScollView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_main_scrollview"));
		mListView = (MyListView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_listview"));
		mListView.setDividerHeight(0);  		
		mAdapter = new MainListAdapter(getActivity());
		lin_hs = (LinearLayout) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_hs_lin"));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new MyListViewItemOnclickListener());
	
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Precondition: info_top is non-null, which handler checks before calling. The bitmap arrives
	 * asynchronously and is ignored if null; img_top is also bound to the item through
	 * DownloadViewOm under the game-center page id.
	 */
	private void setTopImageView() {
		ImageDownloader.imageDownload(info_top.getAppPicUrl(), getActivity(), new ImageDownloader.OnImageDownload() {
			@Override
			public void onDownloadSucc(Bitmap bitmap, String c_url) {
				if (bitmap != null) {
					img_top.setImageBitmap(bitmap);
				}
			}
		}, 200);
		DownloadViewOm.setBaseView(getActivity(), img_top, info_top, ADRecord.PAGEID_GAMECENTER);
	}
	
	private void inithslin() {
		// Clears the strip first, so a second response does not leave the old items beside the new
		// ones.
		lin_hs.removeAllViews();
		layoutInflater = LayoutInflater.from(getActivity());
		for (int i=0;i<infos_heng.size();i++) {
			View view = layoutInflater.inflate(App.getIdByName(getActivity(), "layout", "dm_appcenter_hs_list"), null);
			// The view that is bound and added to the strip is the parent of the named inner
			// layout, not the inflated root.
			LinearLayout lin = (LinearLayout) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_hs_list_lin")).getParent();
			final AppInfo info = infos_heng.get(i);
			// Null entries get no view.
			if (info != null) {
				DownloadViewOm.setBaseView(getActivity(), lin, info, ADRecord.PAGEID_GAMECENTER);
				final ImageView img = (ImageView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_hs_list_img_icon"));
				TextView txt = (TextView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_appcenter_hs_list_txt_name"));
				txt.setText(info.getAppName());
				ImageDownloader.imageDownload(info.getAppIconUrl(), getActivity(), new ImageDownloader.OnImageDownload() {
					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url) {
						if (bitmap != null) {
							img.setImageBitmap(bitmap);
						}
					}
				}, 200);
				lin_hs.addView(lin, i);
			}
		}
	}

	/**
	 * getItem and getItemId return placeholders, so getView reads infos_list by position itself.
	 */
	class MainListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public MainListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return infos_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final AppInfo info = infos_list.get(position);
			ViewHolder viewholder = null;
			// Holder pattern: child views are looked up once when a row is inflated and reused
			// from the tag when the row is recycled.
			if (view == null) {
				view = layoutInflater.inflate(App.getIdByName(getActivity(), "layout", "dm_applist"), null);
				viewholder = new ViewHolder();
				viewholder.content = (RelativeLayout) view.findViewById(App.getIdByName(getActivity(), "id", "dm_applist_content"));
				viewholder.name = (TextView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_applist_txt_name"));
				viewholder.ms  = (TextView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_applist_txt_ms"));
				viewholder.size = (TextView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_applist_txt_size"));
				viewholder.icon = (ImageView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_applist_img_icon"));
				viewholder.download = (TextView) view.findViewById(App.getIdByName(getActivity(), "id", "dm_applist_txt_download"));
				view.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) view.getTag();
			}
			// Every field is set again on each call, because a recycled row still shows the
			// previous position's data.
			viewholder.name.setText(info.getAppName());
			viewholder.ms.setText(info.getAppMs());
			setOneView(info, viewholder.size);
			// Tag is the icon URL plus the position; for example "a.png" at position 3 gives
			// "a.png3". Retagging a recycled row here means bitmaps that arrive late for its old
			// position no longer match it in loadImg.
			viewholder.icon.setTag(info.getAppIconUrl()+position);
			// With no icon URL nothing is loaded, and the row shows the placeholder.
			if (TextUtil.notNull(info.getAppIconUrl())) {
				loadImg(info.getAppIconUrl(), info.getAppIconUrl()+position, viewholder.icon);
			} else {
				viewholder.icon.setImageResource(App.getIdByName(getActivity(), "drawable", "dm_icon_placeholder"));
			}
			// The download text and the whole row are re-bound through DownloadViewOm on every
			// call for the same recycling reason.
			DownloadViewOm.setTextView(getActivity(), viewholder.download, info, ADRecord.PAGEID_GAMECENTER);
			DownloadViewOm.setBaseView(getActivity(), viewholder.content, info, ADRecord.PAGEID_GAMECENTER);
			return view;
		}
	}
	
	private void setOneView(AppInfo info, TextView size) {
		if (TextUtil.notNull(info.getDownloadNums()) && TextUtil.notNull(info.getAppSize())) {
			size.setText(info.getDownloadNums()+"　　"+info.getAppSize()+"MB");
			size.setVisibility(View.VISIBLE);
		} else if (TextUtil.notNull(info.getDownloadNums())) {
			size.setText(info.getDownloadNums());
			size.setVisibility(View.VISIBLE);
		} else if (TextUtil.notNull(info.getAppSize())) {
			size.setText(info.getAppSize()+"MB");
			size.setVisibility(View.VISIBLE);
		} else {
			size.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The callback can arrive after the row has been recycled for another position. It looks the
	 * view up by tag first and falls back to the ImageView that was passed in while it still holds
	 * the tag.
	 */
	private void loadImg(String imgurl, final String tag, final ImageView img) {
		ImageDownloader.imageDownload(imgurl, getActivity(), new ImageDownloader.OnImageDownload() {
			@Override
			public void onDownloadSucc(Bitmap bitmap, String c_url) {
				if (bitmap != null) {
					// findViewWithTag searches the list's current rows. A match means some row
					// still expects this URL-and-position.
					ImageView imageView = (ImageView) mListView.findViewWithTag(tag);
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
					} else if (tag.equals(img.getTag())) {
						img.setImageBitmap(bitmap);
					}
				}
			}
			
		}, 200);
	}
	
	/**
	 * Runs on the main thread. The message comes from GetGameCenterInfoThread, started in
	 * updateView.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			// Drops results that arrive after the fragment is detached, when getActivity and the
			// views can no longer be used.
			if ((GameCenterFragment.this == null) || (!GameCenterFragment.this.isAdded())) {
		        return ;
		    }
			switch (msg.what) {
			case BaseHttpThread.PostFail:
				Toast.makeText(getActivity(), "网络异常!", Toast.LENGTH_LONG).show();
			break;
			case BaseHttpThread.PostSuccess:
				String json = (String) msg.obj;
				try {
					JSONObject job_main = new JSONObject(json);
					if (job_main.has("banner")) {
						info_top = new AppInfo();
						JSONArray ja_top = job_main.getJSONArray("banner");
						// getCanShowAppInfo picks one JSONObject from the banner array.
						// setAppInfo's return value then replaces the fresh AppInfo created above.
						JSONObject job_top = ADINFO.getCanShowAppInfo(getActivity(), ja_top);
						info_top = ADINFO.setAppInfo(job_top, info_top);
						if (info_top != null) {
							setTopImageView();
						}
					}
					
					if (job_main.has("scroll")) {
						infos_heng = new ArrayList<AppInfo>();
						JSONArray ja_heng = job_main.getJSONArray("scroll");
						// The empty list created above is replaced at once by the helper's result.
						infos_heng = ADINFO.getCanShowAppInfoArray(getActivity(), ja_heng);
						// The strip is rebuilt only when there is something to show, so an empty
						// "scroll" array leaves the previous strip views in place.
						if (infos_heng != null && infos_heng.size() > 0) {
							inithslin();
						}
					}
					
					if (job_main.has("bottom")) {
						infos_list = new ArrayList<AppInfo>();
						JSONArray ja_list = job_main.getJSONArray("bottom");
						// The field is replaced before the notify, because getCount reads
						// infos_list directly; an empty list is notified too.
						infos_list = ADINFO.getCanShowAppInfoArray(getActivity(), ja_list);
						mAdapter.notifyDataSetChanged();
					}
					
					// Two groups go to ADRecord.appShow: the strip items plus the banner, and then
					// the list rows.
					ArrayList<ArrayList<AppInfo>> infos_main = new ArrayList<ArrayList<AppInfo>>();
					// infos1 is a copy, so the banner item is not added to the strip's own list; a
					// banner that can't be shown is left out.
					ArrayList<AppInfo> infos1 = new ArrayList<AppInfo>(infos_heng);
					if (info_top != null) {
						infos1.add(info_top);
					}
					infos_main.add(infos1);
					infos_main.add(infos_list);
					ADRecord.appShow(getActivity(), infos_main, ADRecord.PAGEID_GAMECENTER);
				} catch (JSONException e) {
					// Sections parsed before the exception stay applied, and appShow is not called
					// for this response.
					Toast.makeText(getActivity(), "后台数据异常!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				// 滚动回页面顶部附近
				scrollView.smoothScrollTo(0, 20);
			break;
			default :
			break;
			}
		}
	};
	
	
	/**
	 * Filled once per inflated row in getView and kept as the row's tag.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView size;
		TextView ms;
		TextView download;
		RelativeLayout content;
	}
	
	static class ViewHolder_FenLei{
		TextView name;
	}
	
	class MyListViewItemOnclickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// The back arrow only acts when the fragment is hosted by EntranceActivity.
		if (getActivity() instanceof EntranceActivity) {
			((EntranceActivity)getActivity()).backFragment();
		}
	}
	
	/**
	 * Neither action changes the data. Both just re-run getView for the visible rows, which
	 * re-binds their download text through DownloadViewOm.
	 */
	class RefreshDownLoadListBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownLService.getBROADCAST_DOWNLOAD_OK(context))) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
}
