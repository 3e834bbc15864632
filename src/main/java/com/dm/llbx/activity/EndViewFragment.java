/*
 * Builds a result page whose title, tip text and icon come from the fragment arguments, with a
 * list of items fetched in the background. onCreateView copies the arguments into fields, init
 * finds each view by resource name, and updateView fills the texts and starts
 * GetEndViewInfoThread. The fetch result comes back on handler, which parses it into infos and
 * calls showListView. showListView rebuilds the list rows and reports the shown items to ADRecord.
 * init must run before updateView, because both updateView and showListView write to the view
 * fields that init sets.
 */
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

import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.LogUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.DmLbx;
import com.dm.llbx.common.ADINFO;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.DownloadViewOm;
import com.dm.llbx.common.MNTCacheFileUtil;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.info.SDKString;
import com.dm.llbx.thread.BaseHttpThread;
import com.dm.llbx.thread.GetEndViewInfoThread;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows a title and tip area, an optional column-one bar, and a list of items fetched in the
 * background. Keeps its values as its arguments, so the framework recreates it with the same
 * values.
 */
public class EndViewFragment extends Fragment implements View.OnClickListener {
	private TextView tv_title;
	private ImageView img_back;
	private LinearLayout lin_top;

	private TextView tv_con;
	private ImageView img_icon;
	private LinearLayout lin_ColumnOne;
	private ImageView img_ColumnOne_icon;
	private TextView tv_ColumnOne_title;
	private TextView tv_ColumnOne_con;
	private TextView tv_ColumnOne_go;
	private LinearLayout lin_applist;

	/**
	 * In updateView, TYPE_NOTITLE hides the top bar and the column-one bar. Any other value,
	 * TYPE_BASIC included, keeps them, and then only hideSpeed can hide the column-one bar.
	 */
	public static final int TYPE_BASIC = 1;
	public static final int TYPE_NOTITLE = 2;

	private int type;

	private int iconid;

	private String title;
	private String con;

	/**
	 * Starts empty and is replaced whole on each successful fetch; showListView and
	 * ADRecord.appShow both read it.
	 */
	private ArrayList<AppInfo> infos = new ArrayList<AppInfo>();

	/**
	 * Only takes effect when type is not TYPE_NOTITLE, since that type hides the column-one bar
	 * anyway.
	 */
	private boolean hideSpeed;

	/**
	 * The fragment needs arguments, because onCreateView calls getArguments without a null check.
	 * So it should be made through the other constructor, or by the framework restoring saved
	 * arguments.
	 */
	public EndViewFragment() {
	}

	/**
	 * The values are kept as the arguments, so that a page that the system makes anew with the
	 * constructor above has them too.
	 */
	public EndViewFragment(int type, int iconid, String title, String con,
			boolean hideSpeed) {
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putInt("iconid", iconid);
		args.putString("title", title);
		args.putString("con", con);
		args.putBoolean("hideSpeed", hideSpeed);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fields are loaded from the arguments rather than set in the constructor, so a recreated
		// instance sees the same values. A missing key reads as 0, null or false.
		Bundle args = getArguments();
		type = args.getInt("type");
		iconid = args.getInt("iconid");
		title = args.getString("title");
		con = args.getString("con");
		hideSpeed = args.getBoolean("hideSpeed");
		// The layout id is looked up by name through App.getIdByName rather than taken from a
		// generated constant; every view lookup below does the same.
		View contentView = inflater.inflate(App.getIdByName(getActivity(),
				"layout", "dm_endview"), container, false);

		// init has to come first, because updateView writes to the view fields that init assigns.
		init(contentView);
		updateView();

		return contentView;
	}

	/**
	 * Fills the static texts first, then lets the DmLbx column-one settings override them; type
	 * and hideSpeed can still hide that bar afterwards. Starts the fetch last, and its result
	 * comes back through handler as BaseHttpThread.PostSuccess.
	 */
	private void updateView() {
		// Default column-one texts are read from MNTCacheFileUtil under a key, with the matching
		// SDKString constant also passed in. The DmLbx block below may overwrite them.
		tv_ColumnOne_title
				.setText(MNTCacheFileUtil.getString(
						"END_VIEW_COLUMN_ONE_TITLE",
						SDKString.END_VIEW_COLUMN_ONE_TITLE, getActivity()));
		tv_ColumnOne_con.setText(MNTCacheFileUtil.getString(
				"END_VIEW_COLUMN_ONE_CON",
				SDKString.END_VIEW_COLUMN_ONE_CON, getActivity()));

		// The global DmLbx flag forces the bar visible and replaces all three texts. The icon is
		// only replaced for a nonzero resource id, so 0 keeps the layout's image.
		if (DmLbx.STATE_Full_ColumnOne) {
			lin_ColumnOne.setVisibility(View.VISIBLE);
			if (DmLbx.Full_ColumnOne_ICONID != 0) {
				img_ColumnOne_icon
						.setImageResource(DmLbx.Full_ColumnOne_ICONID);
			}
			tv_ColumnOne_title.setText(DmLbx.Full_ColumnOne_Title);
			tv_ColumnOne_con.setText(DmLbx.Full_ColumnOne_Con);
			tv_ColumnOne_go.setText(DmLbx.Full_ColumnOne_Go);
		}

		// A zero icon id, or a title or tip that TextUtil.notNull rejects, leaves the layout's
		// default content in place.
		if (iconid != 0) {
			img_icon.setImageResource(iconid);
		}
		if (TextUtil.notNull(title)) {
			tv_title.setText(title);
		}
		if (TextUtil.notNull(con)) {
			tv_con.setText(con);
		}
		// This check runs after the title was set above, so for TYPE_NOTITLE the string resource
		// always replaces any title passed in.
		if (type == TYPE_NOTITLE) {
			lin_ColumnOne.setVisibility(View.GONE);
			lin_top.setVisibility(View.GONE);
			tv_title.setText(getActivity().getString(
					App.getIdByName(getActivity(), "string",
							"dm_findcenter_title")));
		} else {

			if (hideSpeed) {
				lin_ColumnOne.setVisibility(View.GONE);
			}
		}
		// The thread is a plain Thread with no reference kept. Its result is posted to handler,
		// which is bound to the looper of the thread that built this fragment.
		Map<String, String> maps = App.getUserBaseDeviceInfo(getActivity());
		new Thread(new GetEndViewInfoThread(handler, maps, getActivity()))
				.start();

	}

	/**
	 * Every id named here must exist in the inflated layout. Otherwise findViewById returns null,
	 * and the setOnClickListener calls or later setText calls fail.
	 */
	private void init(View view) {
		// 顶部
		img_back = (ImageView) view.findViewById(App.getIdByName(getActivity(),
				"id", "dm_endview_img_back"));
		lin_top = (LinearLayout) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_endview_lin_top"));
		tv_title = (TextView) view.findViewById(App.getIdByName(getActivity(),
				"id", "dm_endview_tv_title"));
		// 提示区
		tv_con = (TextView) view.findViewById(App.getIdByName(getActivity(),
				"id", "dm_endview_tv_con"));
		img_icon = (ImageView) view.findViewById(App.getIdByName(getActivity(),
				"id", "dm_endview_img_icon"));

		// 流量栏
		lin_ColumnOne = (LinearLayout) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_endview_lin_appone"));
		img_ColumnOne_icon = (ImageView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_endview_img_appone_icon"));
		tv_ColumnOne_title = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_endview_tv_appone_title"));
		tv_ColumnOne_con = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_endview_tv_appone_con"));
		tv_ColumnOne_go = (TextView) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_endview_tv_appone_go"));

		// The fragment itself is the listener, and onClick tells these two views apart by
		// reference.
		img_back.setOnClickListener(this);
		tv_ColumnOne_go.setOnClickListener(this);

		// Container that showListView clears and refills with one row per item.
		lin_applist = (LinearLayout) view.findViewById(App.getIdByName(
				getActivity(), "id", "dm_endview_list"));
	}

	/**
	 * Messages that arrive after the fragment is detached are dropped through the isAdded check.
	 * Once detached, getActivity may be null, and the views no longer belong to a shown page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (EndViewFragment.this == null || !isAdded()) {
				return;
			}
			switch (msg.what) {

			// Only a success result is handled. Any other code leaves the current list and rows
			// unchanged.
			case BaseHttpThread.PostSuccess:

				String json = (String) msg.obj;
				LogUtil.v(System.currentTimeMillis() + "huode");

				// A null or empty reply keeps the previous infos and rows.
				if (TextUtil.notNull(json)) {
					try {
						// infos is reset before parsing. If the JSONArray constructor throws,
						// infos is left empty, but the old rows stay on screen because
						// showListView is not reached.
						infos = new ArrayList<AppInfo>();
						JSONArray ja = new JSONArray(json);
						// infos becomes exactly the list that ADINFO.getCanShowAppInfoArray
						// returns for the parsed array.
						infos = ADINFO.getCanShowAppInfoArray(getActivity(), ja);
						showListView();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Clears the container and then adds one row per non-null item whose showType is "0", "1", "2"
	 * or "3"; other values add nothing. Each row is inflated with a null parent and then appended.
	 * Images load asynchronously, and each callback sets a bitmap only when it is non-null, so a
	 * failed download keeps the layout's placeholder.
	 */
	protected void showListView() {
		lin_applist.removeAllViews();
		for (int i = 0; i < infos.size(); i++) {
			final AppInfo info = infos.get(i);
			if (info != null) {
				String showType = info.getShowType();
				if (showType.equals("0")) {
					// For showType "0", the row shows name, short description, icon, picture and a
					// download label. The views are held in final locals, so each image callback
					// writes into its own row even after the loop moves on.
					View view = LayoutInflater.from(getActivity()).inflate(
							App.getIdByName(getActivity(), "layout",
									"dm_endview_appview"), null);
					TextView name = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_appview_tv_name"));
					TextView ms = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_appview_tv_ms"));
					TextView download = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_appview_tv_download"));
					final ImageView icon = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_appview_img_icon"));
					final ImageView pic = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_appview_img_pic"));

					name.setText(info.getAppName());
					ms.setText(info.getAppMs());
					ImageDownloader.imageDownload(info.getAppIconUrl(),
							getActivity(), new ImageDownloader.OnImageDownload() {

								@Override
								public void onDownloadSucc(
										Bitmap imageDrawable, String imageUrl) {
									if (imageDrawable != null) {
										icon.setImageBitmap(imageDrawable);
									}
								}
							}, 200);

					ImageDownloader.imageDownload(info.getAppPicUrl(),
							getActivity(), new ImageDownloader.OnImageDownload() {

								@Override
								public void onDownloadSucc(
										Bitmap imageDrawable, String imageUrl) {
									if (imageDrawable != null) {
										pic.setImageBitmap(imageDrawable);
									}
								}
							}, 400);

					// DownloadViewOm wires both the download label and the whole row, tagged with
					// the end-view page id.
					DownloadViewOm.setTextView(getActivity(), download, info,
							ADRecord.PAGEID_ENDVIEW);
					DownloadViewOm.setBaseView(getActivity(), view, info,
							ADRecord.PAGEID_ENDVIEW);
					// Appends, so an earlier item with an unknown showType leaves no gap. The same
					// holds for the other three branches.
					lin_applist.addView(view);
				} else if (showType.equals("1")) {
					// For showType "1", the row uses the long description and a category line. For
					// example, category "Tools" and download count "120" show as "Tools·120".
					View view = LayoutInflater.from(getActivity()).inflate(
							App.getIdByName(getActivity(), "layout",
									"dm_endview_readview"), null);
					TextView name = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_readview_tv_name"));
					TextView ms = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_readview_tv_ms"));
					TextView category = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_readview_tv_category"));
					TextView download = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_readview_tv_download"));
					final ImageView icon = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_readview_img_icon"));

					name.setText(info.getAppName());
					ms.setText(info.getLongMs());
					category.setText(info.getAppCategory() + "·"
							+ info.getDownloadNums());

					ImageDownloader.imageDownload(info.getAppIconUrl(),
							getActivity(), new ImageDownloader.OnImageDownload() {

								@Override
								public void onDownloadSucc(
										Bitmap imageDrawable, String imageUrl) {
									if (imageDrawable != null) {
										icon.setImageBitmap(imageDrawable);
									}
								}
							}, 200);

					DownloadViewOm.setTextView(getActivity(), download, info,
							ADRecord.PAGEID_ENDVIEW);
					DownloadViewOm.setBaseView(getActivity(), view, info,
							ADRecord.PAGEID_ENDVIEW);
					lin_applist.addView(view);
				} else if (showType.equals("2")) {
					// For showType "2", the name field is filled from getAppMs rather than
					// getAppName. Only the row itself is wired, because this layout has no
					// download label.
					View view = LayoutInflater.from(getActivity()).inflate(
							App.getIdByName(getActivity(), "layout",
									"dm_endview_videoview"), null);
					TextView name = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_videoview_tv_name"));
					TextView category = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_videoview_tv_category"));
					final ImageView pic = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_videoview_img_pic"));

					name.setText(info.getAppMs());
					category.setText(info.getAppCategory() + "·"
							+ info.getDownloadNums());

					ImageDownloader.imageDownload(info.getAppPicUrl(),
							getActivity(), new ImageDownloader.OnImageDownload() {

								@Override
								public void onDownloadSucc(
										Bitmap imageDrawable, String imageUrl) {
									if (imageDrawable != null) {
										pic.setImageBitmap(imageDrawable);
									}
								}
							}, 400);

					DownloadViewOm.setBaseView(getActivity(), view, info,
							ADRecord.PAGEID_ENDVIEW);
					lin_applist.addView(view);
				} else if (showType.equals("3")) {
					// For showType "3", up to three images come from photos split on '#', and
					// position j picks the view. For example, "u1##u3" splits into "u1", "" and
					// "u3": the empty entry is skipped but keeps its index, so one and three are
					// set and two keeps its placeholder. Entries at index 3 or later are requested
					// but set no view.
					View view = LayoutInflater.from(getActivity()).inflate(
							App.getIdByName(getActivity(), "layout",
									"dm_endview_newsview"), null);

					TextView name = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_newsview_tv_name"));
					TextView nums = (TextView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_newsview_tv_nums"));
					final ImageView one = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_newsview_img_one"));
					final ImageView two = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_newsview_img_two"));
					final ImageView three = (ImageView) view.findViewById(App
							.getIdByName(getActivity(), "id",
									"dm_endview_newsview_img_three"));

					name.setText(info.getAppName());
					nums.setText(info.getDownloadNums());

					if (TextUtil.notNull(info.getPhotos())) {
						String[] ss = info.getPhotos().split("#");
						for (int j = 0; j < ss.length; j++) {
							String imgurl = ss[j];

							if (TextUtil.notNull(imgurl)) {
								final int index = j;
								ImageDownloader.imageDownload(imgurl,
										getActivity(), new ImageDownloader.OnImageDownload() {

											@Override
											public void onDownloadSucc(
													Bitmap imageDrawable,
													String imageUrl) {
												if (imageDrawable != null) {
													if (index == 0) {
														one.setImageBitmap(imageDrawable);
													} else if (index == 1) {
														two.setImageBitmap(imageDrawable);
													} else if (index == 2) {
														three.setImageBitmap(imageDrawable);
													}
												}
											}
										}, 300);
							}
						}
					}
					DownloadViewOm.setBaseView(getActivity(), view, info,
							ADRecord.PAGEID_ENDVIEW);
					lin_applist.addView(view);
				}
			}
		}
		// The whole infos list is reported as a single group, so items with an unrecognized
		// showType are counted even though no row was added for them.
		ArrayList<ArrayList<AppInfo>> infos_main = new ArrayList<ArrayList<AppInfo>>();
		infos_main.add(infos);
		ADRecord.appShow(getActivity(), infos_main,
				ADRecord.PAGEID_ENDVIEW);
	}

	/**
	 * The go button calls the DmLbx listener when the column-one flag is set, and
	 * DownloadViewOm.doJiaSu otherwise. Back only works when the host is EntranceActivity; in any
	 * other host it does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == tv_ColumnOne_go) {
			if (DmLbx.STATE_Full_ColumnOne) {
				DmLbx.Full_ColumnOne_OnClickListener.onclick(v, getActivity());
			} else {
				DownloadViewOm.doJiaSu(getActivity(),
						ADRecord.PAGEID_ENDVIEW);
			}
		} else if (v == img_back) {
			if (getActivity() instanceof EntranceActivity) {
				((EntranceActivity) getActivity()).backFragment();
			}
		}
	}
}
