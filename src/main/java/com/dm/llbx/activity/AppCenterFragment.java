/*
 * Shows an app-center page with a banner image, a horizontal strip of apps and a vertical list of
 * apps, all filled from one JSON response. init wires the views and receivers, then starts
 * GetAppCenterInfoThread on a background thread. Its result comes back through handler, which
 * parses the banner, scroll and bottom arrays into info_top, infos_heng and infos_list, builds the
 * views and reports the shown apps via ADRecord.appShow. MainListAdapter reads infos_list
 * directly, so the handler and RefreshDownLoadListBroadcast only call notifyDataSetChanged to
 * rebind rows. The receivers registered in init are unregistered in onDestroyView.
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
import com.dm.llbx.thread.GetAppCenterInfoThread;
import com.dm.llbx.view.MyListView;
import com.dm.llbx.view.MyScollView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the back image; the other clickable views get their handling
 * from DownloadViewOm.
 */
public class AppCenterFragment extends Fragment implements View.OnClickListener {

	private ImageView img_back, img_top;

	private TextView tv_title;

	private RelativeLayout re_top; 

	/**
	 * Banner app; stays null until a response has a banner entry that ADINFO accepts, and
	 * setTopImageView relies on it being set.
	 */
	private AppInfo info_top = null;

	private MyListView mListView;

	private MyScollView scrollView;

	/**
	 * Apps for the horizontal strip; the handler replaces the list rather than clearing it when a
	 * response has a scroll array.
	 */
	private ArrayList<AppInfo> infos_heng = new ArrayList<AppInfo>();

	/**
	 * Rows of the vertical list; MainListAdapter reads it on every getCount and getView call, so
	 * each replacement must be followed by notifyDataSetChanged.
	 */
	private ArrayList<AppInfo> infos_list = new ArrayList<AppInfo>();

	private MainListAdapter mAdapter;

	private RefreshDownLoadListBroadcast refreshDownLoadListBroadcast;

	private LinearLayout lin_hs;

	private LayoutInflater layoutInflater;

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resource ids are looked up at run time by type and name through App.getIdByName rather
		// than through generated constants.
		View view = inflater.inflate(App.getIdByName(getActivity(),
				"layout", "dm_appcenter_main"), null);
		init(view);
		return view;
	}

	private void init(View view) {
		img_back = (ImageView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_appcenter_img_back"));
		tv_title = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_appcenter_tv_title"));
		tv_title.setText(getString(App.getIdByName(getActivity(),
				"string", "dm_appcenter_title")));

		re_top = (RelativeLayout) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_appcenter_re_top"));

		img_back.setOnClickListener(this);
		img_top = (ImageView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_appcenter_main_topbg"));
		scrollView = (MyScollView) view
				.findViewById(App.getIdByName(getActivity(), "id",
						"dm_appcenter_main_scrollview"));

		mListView = (MyListView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_appcenter_listview"));
		mListView.setDividerHeight(0);
		mAdapter = new MainListAdapter(getActivity());

		// 横向滚动列表
		lin_hs = (LinearLayout) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_appcenter_hs_lin"));

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new MyListViewItemOnclickListener());

		// One receiver instance serves two filters, the download-finished action named by
		// DownLService and package installs.
		refreshDownLoadListBroadcast = new RefreshDownLoadListBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownLService
				.getBROADCAST_DOWNLOAD_OK(getActivity()));
		IntentFilter intentFilterSec = new IntentFilter();
		intentFilterSec.addAction(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED intents carry a package: data URI, so without this scheme the
		// second filter would match none of them.
		intentFilterSec.addDataScheme("package");
		getActivity().registerReceiver(refreshDownLoadListBroadcast,
				intentFilter);
		getActivity().registerReceiver(refreshDownLoadListBroadcast,
				intentFilterSec);

		Map<String, String> maps = App.getUserBaseDeviceInfo(getActivity());
		// The fetch result arrives through handler: PostFail means a network error and
		// PostSuccess carries the JSON string in obj.
		new Thread(new GetAppCenterInfoThread(handler, maps, getActivity()))
				.start();

	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in init, which runs on every onCreateView; one unregister
		// removes the receiver from both filters.
		getActivity().unregisterReceiver(refreshDownLoadListBroadcast);
		super.onDestroyView();
	}

	/**
	 * Called only once info_top is set; the image appears later and only if a bitmap arrives,
	 * while the click behaviour from DownloadViewOm is attached at once.
	 */
	private void setTopImageView() {
		ImageDownloader.imageDownload(info_top.getAppPicUrl(), getActivity(),
				new ImageDownloader.OnImageDownload() {

					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url) {
						if (bitmap != null) {
							img_top.setImageBitmap(bitmap);
						}
					}
				}, 200);

		DownloadViewOm.setBaseView(getActivity(), img_top, info_top, ADRecord.PAGEID_APPCENTER);
	}

	private void inithslin() {
		// Cleared first so a repeated response replaces the strip instead of appending to it.
		lin_hs.removeAllViews();
		layoutInflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < infos_heng.size(); i++) {
			View view = layoutInflater.inflate(App.getIdByName(getActivity(),
					"layout", "dm_appcenter_hs_list"), null);
			// The unit added to the strip is the parent of the inner dm_appcenter_hs_list_lin
			// view, and it also gets the DownloadViewOm click handling.
			LinearLayout lin = (LinearLayout) view.findViewById(
					App.getIdByName(getActivity(), "id",
							"dm_appcenter_hs_list_lin")).getParent();
			AppInfo info = infos_heng.get(i);
			// Null entries are skipped, so no view is added for them.
			if (info != null) {
				DownloadViewOm.setBaseView(getActivity(), lin, info, ADRecord.PAGEID_APPCENTER);

				final ImageView img = (ImageView) view.findViewById(App
						.getIdByName(getActivity(), "id",
								"dm_appcenter_hs_list_img_icon"));
				final TextView txt = (TextView) view.findViewById(App
						.getIdByName(getActivity(), "id",
								"dm_appcenter_hs_list_txt_name"));

				txt.setText(info.getAppName());
				ImageDownloader.imageDownload(info.getAppIconUrl(),
						getActivity(), new ImageDownloader.OnImageDownload() {

							@Override
							public void onDownloadSucc(Bitmap bitmap,
									String c_url) {

								if (bitmap != null) {
									img.setImageBitmap(bitmap);
								}
							}
						}, 200);

				lin_hs.addView(lin, i);
			}
		}
	}

	class MyListViewItemOnclickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
		
		}

	}

	/**
	 * Created on the thread that constructs the fragment, so messages are handled on that looper
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The fetch can finish after the fragment is detached, when getActivity would be null,
			// so the message is dropped.
			if (AppCenterFragment.this == null
					|| !AppCenterFragment.this.isAdded())
				return;
			switch (msg.what) {

			case BaseHttpThread.PostFail:
				Toast.makeText(AppCenterFragment.this.getActivity(), "网络异常!",
						Toast.LENGTH_LONG).show();
				break;
			case BaseHttpThread.PostSuccess:
				String json = (String) msg.obj;
				JSONObject job_main;
				try {
					job_main = new JSONObject(json);
					// Each of the three sections is optional; a missing key leaves that section's
					// earlier data and views untouched.
					if (job_main.has("banner")) {
						info_top = new AppInfo();
						JSONArray ja_top = job_main.getJSONArray("banner");
						// ADINFO picks one entry from the banner array and setAppInfo turns it
						// into an AppInfo; a null result leaves the banner image as it was.
						JSONObject job_top = ADINFO.getCanShowAppInfo(
								getActivity(), ja_top);
						info_top = ADINFO.setAppInfo(job_top, info_top);

						if (info_top != null) {
							setTopImageView();
						}
					}

					if (job_main.has("scroll")) {
						infos_heng = new ArrayList<AppInfo>();
						JSONArray ja_heng = job_main.getJSONArray("scroll");
						infos_heng = ADINFO.getCanShowAppInfoArray(
								getActivity(), ja_heng);
						// A null or empty result does not call inithslin, so the strip keeps its
						// old views.
						if (infos_heng != null && infos_heng.size() > 0) {
							inithslin();
						}
					}
					if (job_main.has("bottom")) {
						infos_list = new ArrayList<AppInfo>();
						JSONArray ja_list = job_main.getJSONArray("bottom");
						infos_list = ADINFO.getCanShowAppInfoArray(
								getActivity(), ja_list);
						// The adapter reads infos_list directly, so the list is told of each new
						// one, an empty one too.
						mAdapter.notifyDataSetChanged();
					}

					// The shown-apps report groups two inner lists: strip apps plus banner, then
					// list apps.
					ArrayList<ArrayList<AppInfo>> infos_main = new ArrayList<ArrayList<AppInfo>>();
					// infos1 is a copy, so the banner item is not added to the horizontal list
					// itself; a banner that can't be shown is left out.
					ArrayList<AppInfo> infos1 = new ArrayList<AppInfo>(infos_heng);
					if (info_top != null) {
						infos1.add(info_top);
					}
					infos_main.add(infos1);
					infos_main.add(infos_list);
					ADRecord.appShow(getActivity(), infos_main, ADRecord.PAGEID_APPCENTER);
				} catch (JSONException e) {
					Toast.makeText(getActivity(), "后台数据异常!", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				// Outside the try, so this scroll runs after a parse failure too.
				scrollView.smoothScrollTo(0, 20);
				break;
			}
		}
	};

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
			// getView reads infos_list by position itself instead of going through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			final AppInfo info = infos_list.get(position);
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its children cached in a ViewHolder
			// only when no old view is passed in; otherwise the holder comes from the tag.
			if (view == null) {
				view = layoutInflater.inflate(App.getIdByName(getActivity(),
						"layout", "dm_applist"), null);
				holder = new ViewHolder();
				holder.content = (RelativeLayout) view.findViewById(App
						.getIdByName(getActivity(), "id", "dm_applist_content"));
				holder.name = (TextView) view.findViewById(App.getIdByName(
						getActivity(), "id", "dm_applist_txt_name"));
				holder.ms = (TextView) view.findViewById(App.getIdByName(
						getActivity(), "id", "dm_applist_txt_ms"));
				holder.size = (TextView) view.findViewById(App.getIdByName(
						getActivity(), "id", "dm_applist_txt_size"));
				holder.icon = (ImageView) view.findViewById(App.getIdByName(
						getActivity(), "id", "dm_applist_img_icon"));
				holder.download = (TextView) view.findViewById(App.getIdByName(
						getActivity(), "id", "dm_applist_txt_download"));
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.name.setText(info.getAppName());
			holder.ms.setText(info.getAppMs());
			setOneView(info, holder.size);
			// The tag joins URL and position, e.g. icon a.png at position 3 gives a.png3, so
			// loadImg can find the row that still shows that item.
			holder.icon.setTag(info.getAppIconUrl() + position);
			if (TextUtil.notNull(info.getAppIconUrl())) {
				loadImg(info.getAppIconUrl(), info.getAppIconUrl() + position,
						holder.icon);
			} else {
				// With no icon URL a placeholder is set, so a recycled row does not keep the
				// previous app's icon.
				holder.icon.setImageResource(App.getIdByName(getActivity(),
						"drawable", "dm_icon_placeholder"));
			}

			// Download label and row click handling are rebound every time, since a recycled row
			// may have belonged to another app.
			DownloadViewOm.setTextView(getActivity(),
					holder.download, info, ADRecord.PAGEID_APPCENTER);
			DownloadViewOm.setBaseView(getActivity(), holder.content,
					info, ADRecord.PAGEID_APPCENTER);

			return view;
		}
	}

	static class ViewHolder {
		RelativeLayout content;
		TextView name;
		TextView ms;
		TextView size;
		ImageView icon;
		TextView download;
	}

	class RefreshDownLoadListBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both a finished download and a newly installed package just rebind the visible rows,
			// which reruns DownloadViewOm.setTextView for each.
			if (action.equals(DownLService.getBROADCAST_DOWNLOAD_OK(context))) {
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();

			} else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}

		}

	}

	static class ViewHolder_FenLei {
		TextView name;
	}

	private void loadImg(String imgurl, final String tag, final ImageView img) {
		ImageDownloader.imageDownload(imgurl, getActivity(),
				new ImageDownloader.OnImageDownload() {

					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url) {
						if (bitmap != null) {
							// Recycled rows can be rebound to another item before the download
							// finishes, so the view is found again by its tag; the captured view
							// is used only when no view with the tag is found and it still
							// holds the tag.
							ImageView icon = (ImageView) mListView
									.findViewWithTag(tag);
							if (icon != null) {
								icon.setImageBitmap(bitmap);
							} else if (tag.equals(img.getTag())) {
								img.setImageBitmap(bitmap);
							}
						}
					}
				}, 200);
	}

	/**
	 * With download count 1000 and size 12 the text is 1000, two full-width spaces, then 12MB;
	 * with one value only that value is shown, and with neither the view is hidden. VISIBLE is set
	 * each time because a recycled row may have been hidden.
	 */
	private void setOneView(AppInfo info, TextView size) {
		if (TextUtil.notNull(info.getDownloadNums())
				&& TextUtil.notNull(info.getAppSize())) {
			size.setText(info.getDownloadNums()+"　　"+info.getAppSize()+"MB");
			size.setVisibility(View.VISIBLE);
		} else if (TextUtil.notNull(info.getDownloadNums())) {
			size.setText(info.getDownloadNums());
			size.setVisibility(View.VISIBLE);
		}else if(TextUtil.notNull(info.getAppSize())){
			size.setText(info.getAppSize()+"MB");
			size.setVisibility(View.VISIBLE);
		} else {
			size.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// 头部返回
		if (v == img_back) {
			// The back image acts only when the host is EntranceActivity; in any other host the
			// click does nothing.
			if (getActivity() instanceof EntranceActivity) {
				((EntranceActivity) getActivity()).backFragment();
			}
		}
	}
}
