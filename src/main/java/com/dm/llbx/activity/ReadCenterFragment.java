/*
 * Shows a scrolling list of reading items fetched from the server, each row with an icon, status,
 * a category/count line and a download control. init, run from onCreateView, looks up views by
 * resource name, starts GetReadInfoThread with the device-info map, and registers one receiver for
 * download-finished and package-added broadcasts; onDestroyView unregisters it. The worker's reply
 * comes back through handler, which filters the JSON array through ADINFO.getCanShowAppInfoArray
 * into infos_list, refreshes MainListAdapter and reports the shown items through ADRecord.appShow.
 * The adapter reads infos_list directly, so handleMessage replaces that field and notifies the
 * adapter together.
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
import com.dm.llbx.thread.GetReadInfoThread;
import com.dm.llbx.view.MyListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadCenterFragment extends Fragment implements
		View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private MyListView mListView;
	private MainListAdapter mAdapter;
	/**
	 * Backs MainListAdapter; it starts empty, so getCount is 0 until the handler assigns a new
	 * list in place of this one.
	 */
	private ArrayList<AppInfo> infos_list = new ArrayList<AppInfo>();
	private RelativeLayout re_top;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Layouts and ids are found by name through App.getIdByName, so these resources must exist
		// under these exact names in the host package.
		View view = inflater.inflate(App.getIdByName(getActivity(), "layout",
				"dm_readcenter_main"), null);
		init(view);
		return view;
	}
	private void init(View view) {
		img_back = (ImageView) view.findViewById(App
				.getIdByName(getActivity(), "id", "dm_readcenter_img_back"));
		tv_title = (TextView) view.findViewById(App.getIdByName(getActivity(),
				"id", "dm_readcenter_tv_title"));
		tv_title.setText(getString(App.getIdByName(getActivity(), "string",
				"dm_readcenter_title")));
		img_back.setOnClickListener(this);
		mListView = (MyListView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_readcenter_listview"));
		mListView.setDividerHeight(0);
		mAdapter = new MainListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		// The request runs off the UI thread; its PostSuccess or PostFail message lands in
		// handler, which ignores it once the fragment is no longer added.
		new Thread(new GetReadInfoThread(handler, getMaps(), getActivity()))
				.start();
		mListView.setOnItemClickListener(new MyListViewItemOnclickListener());
		
		
		// One receiver object is registered under two filters, so the single unregisterReceiver
		// call in onDestroyView removes both registrations.
		refreshDownLoadListBroadcast = new RefreshDownLoadListBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownLService.getBROADCAST_DOWNLOAD_OK(getActivity()));
		
		IntentFilter intentFilterSec = new IntentFilter();
		intentFilterSec.addAction(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED carries a package: data URI, so without this scheme the second
		// filter would match none of those broadcasts.
		intentFilterSec.addDataScheme("package");
		getActivity().registerReceiver(refreshDownLoadListBroadcast, intentFilter);
		getActivity().registerReceiver(refreshDownLoadListBroadcast, intentFilterSec);
	}
	
	RefreshDownLoadListBroadcast refreshDownLoadListBroadcast;
	
	/**
	 * Both actions only redraw the rows, so getView runs again and DownloadViewOm re-binds each
	 * row against the current download and install state.
	 */
	class RefreshDownLoadListBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(DownLService.getBROADCAST_DOWNLOAD_OK(context))){
				if(mAdapter!= null){mAdapter.notifyDataSetChanged();}
			}else if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
				if(mAdapter!= null){mAdapter.notifyDataSetChanged();}
			}
		}
		  
	  }

	/**
	 * Pairs with the registrations made in init, which runs on each onCreateView; without this
	 * call the receiver would stay registered with the activity after the view is gone.
	 */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(refreshDownLoadListBroadcast);
		super.onDestroyView();
	}
	/**
	 * The click handler has an empty body, so tapping a row itself has no effect.
	 */
	class MyListViewItemOnclickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
		}
	}

	/**
	 * Takes a fresh device-info map and adds the requestType value sent with this page's request.
	 */
	protected Map<String, String> getMaps() {
		Map<String, String> maps = App.getUserBaseDeviceInfo(getActivity());
		maps.put("requestType", "applicationandgamepage");
		return maps;
	}


	/**
	 * Picks the final text of the category/count line: both values give e.g. "Novel · 1200", a
	 * single value is shown alone, and with neither the view is hidden so no stray separator
	 * appears.
	 */
	private void setOneView(AppInfo info, TextView size) {
		if (TextUtil.notNull(info.getAppCategory())
				&& TextUtil.notNull(info.getDownloadNums())) {
			size.setText(info.getAppCategory() + " · "
					+ info.getDownloadNums());
			size.setVisibility(View.VISIBLE);
		} else if (TextUtil.notNull(info.getAppCategory())) {
			size.setText(info.getAppCategory());
			size.setVisibility(View.VISIBLE);
		} else if (TextUtil.notNull(info.getDownloadNums())) {
			size.setText(info.getDownloadNums());
			size.setVisibility(View.VISIBLE);
		} else {
			size.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads asynchronously and places the bitmap by tag rather than only by the captured view,
	 * because by the time the download finishes that ImageView may have been recycled for another
	 * row.
	 */
	private void loadImg(String imgurl, final String tag, final ImageView img) {
		ImageDownloader.imageDownload(imgurl, getActivity(),
				new ImageDownloader.OnImageDownload() {

					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url) {
						// A null bitmap leaves whatever image the view already shows.
						if (bitmap != null) {
							// Rows are recycled, so the bitmap goes to whichever view still holds
							// this tag. Only when no view in the list holds it does it fall back
							// to the original ImageView, and only while that still holds it.
							ImageView imageView = (ImageView) mListView
									.findViewWithTag(tag);
							if (imageView != null) {
								imageView.setImageBitmap(bitmap);
							} else if (tag.equals(img.getTag())) {
								img.setImageBitmap(bitmap);
							}
						}
					}
				}, 300);
	}

	
	/**
	 * Counts straight from infos_list, so it reflects whichever list the handler last assigned.
	 */
	class MainListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public MainListAdapter(Context c) {
			layoutInflater = LayoutInflater.from(c);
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
		public View getView(int position, View view, ViewGroup parent) {
			final AppInfo info = infos_list.get(position);
			ViewHolder holder;
			// A row is inflated only when the ListView offers no recycled view; the ViewHolder
			// kept in the view's tag saves repeating the name-based id lookups on reuse.
			if (view == null) {
				view = layoutInflater.inflate(App.getIdByName(
						getActivity(), "layout", "dm_readlist"), null);
				holder = new ViewHolder();
				holder.content = (LinearLayout) view.findViewById(App
						.getIdByName(getActivity(), "id",
								"dm_readlist_content"));
				holder.name = (TextView) view
						.findViewById(App.getIdByName(getActivity(), "id",
								"dm_readlist_txt_name"));
				holder.state = (TextView) view
						.findViewById(App.getIdByName(getActivity(), "id",
								"dm_readlist_txt_state"));
				holder.title = (TextView) view
						.findViewById(App.getIdByName(getActivity(), "id",
								"dm_readlist_txt_title"));
				holder.read = (TextView) view
						.findViewById(App.getIdByName(getActivity(), "id",
								"dm_readlist_txt_read"));
				holder.pic = (ImageView) view
						.findViewById(App.getIdByName(getActivity(), "id",
								"dm_readlist_img_pic"));
				holder.desc = (TextView) view
						.findViewById(App.getIdByName(getActivity(), "id",
								"dm_readlist_txt_desc"));
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// These run on every bind, recycled rows included, so each binding resets the download
			// control and base view for the current item.
			DownloadViewOm.setTextView(getActivity(), holder.read, info, ADRecord.PAGEID_READCENTER);
			DownloadViewOm.setBaseView(getActivity(), holder.content, info, ADRecord.PAGEID_READCENTER);
			holder.name.setText(info.getAppName());
			// Falls back to a fixed default state text when the item has no bookState.
			holder.state.setText(TextUtil.notNull(info.getBookState()) ? info
					.getBookState() : "完结");
			holder.title.setText(info.getAppCategory() + " · "
					+ info.getDownloadNums());
			// Overwrites the text set just above and may hide the view, covering the cases where
			// the category or count is empty.
			setOneView(info, holder.title);
			// The tag is reset on every bind, e.g. icon URL "a.png" at position 3 gives "a.png3";
			// a recycled row gets its new item's tag, so a late bitmap for its old item no longer
			// matches it.
			holder.pic.setTag(info.getAppIconUrl() + position);
			if (TextUtil.notNull(info.getAppIconUrl()))
				loadImg(info.getAppIconUrl(), info.getAppIconUrl() + position,
						holder.pic);
			holder.desc.setText(info.getLongMs());
			return view;
		}
	}

	static class ViewHolder {
		LinearLayout content;
		TextView name, state, title, read;
		ImageView pic;
		TextView desc;
	}

	@Override
	public void onClick(View v) {
		// The back image only acts when the host is EntranceActivity, which performs the fragment
		// navigation.
		if (getActivity() instanceof EntranceActivity) {
			((EntranceActivity) getActivity()).backFragment();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment has been detached; returning here avoids
			// toasts or list updates against a missing activity.
			if(ReadCenterFragment.this == null || !ReadCenterFragment.this.isAdded()){
				return;
			}
			switch (msg.what) {
			case BaseHttpThread.PostFail:
				Toast.makeText(getActivity(), "网络异常!", Toast.LENGTH_LONG).show();
				break;
			case BaseHttpThread.PostSuccess:
				String json = (String) msg.obj;
				// A null or empty body is ignored without any message.
				if (TextUtil.notNull(json)) {
					try {
						JSONObject job_main = new JSONObject(json);
						if (job_main.has("list")) {
							infos_list = new ArrayList<AppInfo>();
							JSONArray ja_list = job_main.getJSONArray("list");
							
							// Only entries that pass ADINFO's display filter and parse into an
							// AppInfo reach the list; a response without a list key leaves the
							// current list in place.
							infos_list = ADINFO.getCanShowAppInfoArray(getActivity(), ja_list);
							
							// The adapter is notified of each new list, an empty one too.
							mAdapter.notifyDataSetChanged();
							// appShow takes a list of lists, so the single page list is wrapped
							// before being reported.
							ArrayList<ArrayList<AppInfo>> infos_main = new ArrayList<ArrayList<AppInfo>>();
							infos_main.add(infos_list);
							ADRecord.appShow(getActivity(), infos_main , ADRecord.PAGEID_READCENTER);
						}
					} catch (JSONException e) {
						// Malformed JSON or a list value that is not an array ends here with a
						// long toast instead of a list refresh.
						Toast.makeText(getActivity(), "后台数据异常!", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
}
