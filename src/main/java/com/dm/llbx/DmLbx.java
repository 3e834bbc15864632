/*
 * A static facade that starts and drives the library's ads, desktop shortcuts and floating
 * windows. init resets the shared state, starts GeAllInfoThread and InitSdkThread, and asks
 * ResidentService to open its views. When GeAllInfoThread posts a JSON config string to init's
 * handler, push alarms, bottom and short banners and JDSdk are set up from that config. Most
 * public methods either send a "command" extra to ResidentService through startService, or store
 * settings in CacheFileUtil or in static fields that other views read. Banner views are created
 * once and reused, while dialogs are rebuilt on each call.
 */
package com.dm.llbx;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dm.codelib.utils.ActivityUtil;
import com.dm.codelib.utils.AppUtil;
import com.dm.codelib.utils.CacheFileUtil;
import com.dm.codelib.utils.FileUtil;
import com.dm.codelib.utils.LogUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.activity.EntranceActivity;
import com.dm.llbx.common.ADINFO;
import com.dm.llbx.common.App;
import com.dm.llbx.common.OmAction;
import com.dm.llbx.fl.FLView;
import com.dm.llbx.info.ConFigFile;
import com.dm.llbx.listen.ChooseListener;
import com.dm.llbx.listen.ColumnOnclickListener;
import com.dm.llbx.other.JDSdk;
import com.dm.llbx.push.PushAlarmCom;
import com.dm.llbx.push.PushNotifiView;
import com.dm.llbx.service.ResidentService;
import com.dm.llbx.thread.GeAllInfoThread;
import com.dm.llbx.thread.InitSdkThread;
import com.dm.llbx.view.AppStartDialog;
import com.dm.llbx.view.BomBannerView;
import com.dm.llbx.view.HintDialog;
import com.dm.llbx.view.LoadingDialog;
import com.dm.llbx.view.MainNotifiView;
import com.dm.llbx.view.ShortBannerView;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the column settings, banner views and dialogs are shared by every
 * caller in the process.
 */
public class DmLbx {
		
	//单个发现中心button悬浮窗口
	public final static int FL_MODE_SINGLE = 0;
	//启动桌面悬浮窗口，进入发现中心悬浮窗口
	public final static int FL_MODE_LAUNCHER=1;
	//启动单另窗口显示多个发现中心
	public final static int FL_MODE_ALL=2;
	//启动桌面发现中心悬浮窗口
	public final static int FL_MODE_SINGLE_LAUNCHER=3;
	/**
	 * 首页第一个栏目
	 */
	//栏目是否开启
	public static boolean STATE_Find_ColumnOne=false;
	//一个栏目标题
	public static String Find_ColumnOne_Title ="";
	//第一个栏目的点击事件监听
	public static ColumnOnclickListener Find_ColumnOne_OnClickListener=null;
	//第一个栏目展示的icon id
	public static int Find_ColumnOne_ICONID=0;
	/**
	 * 结束页面第一个栏目
	 */
	//栏目是否开启
	public static boolean STATE_Full_ColumnOne=false;
	//一个栏目标题
	public static String Full_ColumnOne_Title ="";
	//第一个栏目展示的内容
	public static String Full_ColumnOne_Con ="";
	//第一个栏目展示的go按钮文字
	public static String Full_ColumnOne_Go ="";
	//第一个栏目的点击事件监听
	public static ColumnOnclickListener Full_ColumnOne_OnClickListener=null;
	//第一个栏目展示的icon id
	public static int Full_ColumnOne_ICONID=0;
	
	/**
	 * Holds the dialog last built by showAppStartView so that closeAppStartView can dismiss it;
	 * each new show replaces the reference.
	 */
	private static AppStartDialog appStartDialog;
	/**
	 * Holds the dialog last built by getLoadingDialog; it is returned even when the context check
	 * fails, so a caller may get the previous dialog or null.
	 */
	private static LoadingDialog loadingDialog;
		
	/**
	 * Built lazily on the first showShortBanner and reused after that; init sets it back to null
	 * so the next show builds a view for the new context.
	 */
	private static ShortBannerView shortBannerView=null;
	
	private static BomBannerView bomBannerView=null;
	/**
	 * 初始化 创建SD卡文件夹，获取配置信息后初始化通知栏、横幅广告，并启动常驻服务、桌面快捷方式及悬浮窗口
	 * @param context
	 */
	public static void init(final Context context){
		ConFigFile.creatSDCardFolder(context);
		// Clearing these flags means setFindCenterColumnOne and setFullViewColumnOne must be
		// called after init, or their columns stay off.
		STATE_Find_ColumnOne=false;
		STATE_Full_ColumnOne=false;
		shortBannerView=null;
		bomBannerView=null;
		// A Handler built with no Looper argument binds to the calling thread's looper, so init
		// must run on a thread that has one; the banner handlers created inside handleMessage bind
		// to that same thread.
		Handler han=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				String value=(String) msg.obj;
				// The config is used only when it is non-empty and not the "NO" marker. Each init
				// method parses the string on its own and catches its own JSONException, so a
				// malformed section does not stop the sections after it.
				if(TextUtil.notNull(value)&&!value.equals("NO")){
					//初始化通知栏广告
					initPush(context, value);
					//初始化底部横幅广告
					initBomBanner(context, value);
					//初始化小横幅广告
					initShortBanner(context, value);
					//初始化京东广盟
					JDSdk.loadInfo(context, value);
				}
				super.handleMessage(msg);
			}
		};
		Map<String, String> maps= App.getUserBaseDeviceInfo(context);
		new Thread(new GeAllInfoThread(han, maps, context)).start();
		Map<String, String> maps_init= App.getUserBaseDeviceInfo(context);
		// InitSdkThread gets no handler, so its result is never delivered back to this class.
		new Thread(new InitSdkThread(null, maps_init)).start();
		// These run right after the threads start and do not wait for the config to arrive.
		OmAction.initResidentService(context);
		nowshowDeskShortCut(context);
		startMNTView(context);
		startFLView(context);
	}

	/**
	 * 添加需要屏蔽的activity
	 * @param ShieldActivityClassName 要屏蔽activity的名字
	 */
	public static void addShieldActivity(String ShieldActivityClassName) {
		// Appends to FLView's shared list; duplicate names are not checked here.
		FLView.mShieldActivityList.add(ShieldActivityClassName);
	}
	public static int getNowFLViewMode(Context context) {
		// Reads the value stored by setFlViewMode under the same "fl_nowmode" key.
		int nowmode = CacheFileUtil.getInt(
				"fl_nowmode", context);
		return nowmode;
	}
	/**
	 * Picks one entry from the "pushNotificationBar" array through ADINFO.getCanShowAppInfo and
	 * registers one alarm for each non-empty "#"-separated piece of its "alerttime". For example,
	 * "a##b" gives addAlarm(a, 0) and addAlarm(b, 2): the empty piece is skipped but still uses
	 * index 1.
	 */
	private static void initPush(Context context,String value){
		try {
			JSONObject job_main=new JSONObject(value);
			if(job_main.has("pushNotificationBar")){
				String info=job_main.getString("pushNotificationBar");
				if(TextUtil.notNull(info)){
					JSONArray ja=new JSONArray(info);
					JSONObject job=ADINFO.getCanShowAppInfo(context, ja);
					if(job!=null&&job.has("alerttime")){
						String pushTime=job.getString("alerttime");
						// Called before any addAlarm in this method.
						PushAlarmCom.initAlarm(context);
						// Stores the length of the whole array, not the number of alarm times.
						CacheFileUtil.putInt("PushAlarm_Nums", ja.length(), context);
						CacheFileUtil.putLong("PushAlarm_Time",System.currentTimeMillis(),context);
						String[] times=pushTime.split("#");
						for (int i = 0; i < times.length; i++) {
							String intime=times[i];
							if(TextUtil.notNull(intime)){
								PushAlarmCom.addAlarm(context,intime,i);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Works like initBomBanner but reads "smallBar" and schedules showShortBanner. Each delayed
	 * post shows the same cached view again.
	 */
	private static void initShortBanner(final Context context,String value){
		Handler handler=new Handler();
		try {
			JSONObject job_main=new JSONObject(value);
			if(job_main.has("smallBar")){
				String info=job_main.getString("smallBar");
				if(TextUtil.notNull(info)){
					JSONArray ja=new JSONArray(info);
					JSONObject job=ADINFO.getCanShowAppInfo(context, ja);
					if(job!=null&&job.has("waittime")){
						String[] times=job.getString("waittime").split("#");
						for (int i = 0; i < times.length; i++) {
							String intime=times[i];
							if(TextUtil.notNull(intime)){
								// "waittime" entries are seconds, converted to milliseconds. For
								// example, "5#30" posts the banner at 5000 ms and 30000 ms after
								// this call. A non-numeric entry throws NumberFormatException,
								// which ends the loop in the handler below.
								long time=Integer.valueOf(intime)*1000;
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										showShortBanner(context);
									}
								}, time);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the "footBanner" entry chosen by ADINFO.getCanShowAppInfo and posts one showBomBanner
	 * per "waittime" piece. Pieces before a non-numeric one stay scheduled, and the ones after it
	 * are never posted.
	 */
	private static void initBomBanner(final Context context,String value){
		Handler handler=new Handler();
		try {
			JSONObject job_main=new JSONObject(value);
			if(job_main.has("footBanner")){
				String info=job_main.getString("footBanner");
				if(TextUtil.notNull(info)){
					JSONArray ja=new JSONArray(info);
					JSONObject job=ADINFO.getCanShowAppInfo(context, ja);
					if(job!=null&&job.has("waittime")){
						String[] times=job.getString("waittime").split("#");
						for (int i = 0; i < times.length; i++) {
							String intime=times[i];
							if(TextUtil.notNull(intime)){
								// As in initShortBanner, "10" becomes 10000 ms after this call.
								long time=Integer.valueOf(intime)*1000;
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										showBomBanner(context);
									}
								}, time);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Decides whether this app should create the desktop shortcuts. It runs only while
	 * "deskShortCutInit" is true (the default), which showDeskShortCut clears. The record file
	 * holds the package name of the app that last created them. They are created when the record
	 * is empty, names this package, or names a package that is no longer installed; when another
	 * installed package owns the record, creation is skipped.
	 */
	private static void nowshowDeskShortCut(Context c){
		LogUtil.v(c.getPackageName()+" nowshowDeskShortCut");
		boolean can=CacheFileUtil.getBoolean("deskShortCutInit", c,true);
		if(can){
			try {
				String info=FileUtil.readSDCardFile(ConFigFile.getFile_DeskShortCutRecord(c));
				if(TextUtil.notNull(info)){
					if(info.equals(c.getPackageName())){
						LogUtil.v(c.getPackageName()+" nowshowDeskShortCut is self");
						goshowDeskShortCut(c);	
					}else{
						if(AppUtil.checkApkExist(c, info)){
							LogUtil.v(c.getPackageName()+" nowshowDeskShortCut other is exist");
						}else{
							LogUtil.v(c.getPackageName()+" nowshowDeskShortCut other is not exist");
							goshowDeskShortCut(c);
						}
					}
				}else{
					LogUtil.v(c.getPackageName()+" nowshowDeskShortCut is null");
					goshowDeskShortCut(c);
				}
			} catch (Exception e) {
				// Any failure while reading or checking the record is only logged, and no shortcut
				// is made.
				e.printStackTrace();
			}
		}
	}
	private static void goshowDeskShortCut(Context c){
		try {
			// The package name is written to the record before the shortcuts are made, so other
			// apps that read it see this package as the owner.
			FileUtil.writeSDCardFile(ConFigFile.getFile_DeskShortCutRecord(c), c.getPackageName().getBytes("utf-8"), false);
			showDeskShortCut(c);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Both shortcuts open EntranceActivity and differ only in the last argument, the page that
	 * it shows: the find center or the game center.
	 */
	private static void showDeskShortCut(Context context) {
		AppUtil.createDeskShortCut(context,
				context.getString(App.getIdByName(context, "string",
						"dm_findcenter_title")), App.getIdByName(context,
						"drawable", "dm_icon_shoritcut_find"),
				EntranceActivity.class, EntranceActivity.FRAGMENT_FINDCENTER);
		AppUtil.createDeskShortCut(context,
				context.getString(App.getIdByName(context, "string",
						"dm_gamecenter_title")), App.getIdByName(context,
						"drawable", "dm_icon_shoritcut_game"),
				EntranceActivity.class, EntranceActivity.FRAGMENT_GAMECENTER);
		// Clearing the flag stops later init calls from creating the shortcuts again.
		CacheFileUtil.putBoolean("deskShortCutInit", false, context);
	}

	/**
	 * 显示发现中心中悬浮窗口 发现中心悬浮窗口模式可以参见{@link #FL_MODE_LAUNCHER FL_MODE_SINGLE FL_MODE_ALL}
	 * 使用此方法来展示需要配合 {@link #setFlViewMode} 方法来使用
	 * 
	 */
	public static void showFlView(Context context) {
		// The integer command tells ResidentService which action to perform; showFlView,
		// closeFLView, startFLView and setFlViewPosition each send a different value.
		Intent mIntent = new Intent(context, ResidentService.class);
		mIntent.putExtra("command", 360079649);
		context.startService(mIntent);
	}

	/**
	 * 关闭悬浮窗口
	 * 
	 */
	public static void closeFLView(Context context) {
		Intent mIntent = new Intent(context, ResidentService.class);
		mIntent.putExtra("command", 360079650);
		context.startService(mIntent);
	}

	/**
	 * 启动发现中心悬浮窗口 使用setFlViewMode来切换模式 {@link #setFlViewMode}
	 * 
	 */
	public static void startFLView(Context context) {
		Intent mIntent = new Intent(context, ResidentService.class);
		mIntent.putExtra("command", 360079652);
		context.startService(mIntent);
	}

	/**
	 * 单窗口启动发现中心
	 * 
	 */
	public static void showFindCenter(Context context) {
		OmAction.showFindCenter(context);
	}

	/**
	 * 同图推荐悬浮窗口
	 * 
	 */
	public static void startMNTView(Context context) {
		Intent mIntent = new Intent(context, ResidentService.class);
		// The command values here come from MainNotifiView, so the service and the view share
		// them.
		mIntent.putExtra("command", MainNotifiView.ACTION_OPENMNF);
		context.startService(mIntent);
	}

	/**
	 * 关闭同图推荐悬浮窗口
	 * 
	 */
	public static void closeMNTView(Context context) {
		Intent mIntent = new Intent(context, ResidentService.class);
		mIntent.putExtra("command", MainNotifiView.ACTION_CLOSEMNF);
		context.startService(mIntent);
	}

	/**
	 * 启动推送广告
	 * 
	 */
	public static void showPushView(Context context) {
		PushNotifiView pnf = new PushNotifiView(context);
		pnf.show();
	}
	public static void showHintDialog(Context context,String title,String con,String txt_bnt1,String txt_bnt2,ChooseListener el,boolean cancel){
		HintDialog cd = new HintDialog(context,el, title,con, txt_bnt1,txt_bnt2);
		cd.setCancelable(cancel);
		cd.show();
	}
	public static LoadingDialog getLoadingDialog(Context context,String con,String bigtxt,String smalltxt){
		// A dialog is built only when ActivityUtil.exists accepts the context; otherwise no new
		// dialog is made.
		if(ActivityUtil.exists(context)) {
			loadingDialog=new LoadingDialog(context);
			loadingDialog.setBigTxt(bigtxt);
			loadingDialog.setSmallTxt(smalltxt);
			loadingDialog.setCon(con);
		}
		return loadingDialog;
	}
	
	/**
	 * 显示底部广告横幅
	 * @param context
	 */
	public static void showBomBanner(Context context){
		// When the context check fails, nothing is shown and no view is created.
		if(ActivityUtil.exists(context)) {
			if(bomBannerView==null){
				bomBannerView = new BomBannerView(context);
			}
			if(bomBannerView!=null){
				bomBannerView.showView();
			}
		}
	}
	/**
	 * 显示启动页面
	 * @param context context
	 * @param img_id 图片id
	 * @param autoClose 是否自动关闭
	 */
	public static void showAppStartView(Context context,int img_id,boolean autoClose){
		if(ActivityUtil.exists(context)) {
			// Each call builds a new dialog and replaces the stored reference; a dialog that is
			// already showing is not dismissed here.
			appStartDialog=new AppStartDialog(context, img_id, autoClose);
			appStartDialog.setCancelable(false);
			// show() is wrapped in try so that a failure while showing the dialog is only logged.
			try {
				appStartDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 关闭启动页面
	 * @param context
	 */
	public static void closeAppStartView(Context context){
		// The checks guard against a dialog that was never shown, is already hidden, or whose
		// context is gone.
		if(ActivityUtil.exists(context) && appStartDialog!=null && appStartDialog.isShowing())try {
			appStartDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 显示小横幅广告
	 * @param context
	 */
	public static void showShortBanner(Context context) {
		if(ActivityUtil.exists(context)) {
			if(shortBannerView==null){
				shortBannerView = new ShortBannerView(context);
			}
			if(shortBannerView!=null){
				shortBannerView.showView();
			}
		}
	}
	/**
	 * 设置首页发现中心第一栏信息
	 * 
	 * @param iconid 栏目icon id
	 * @param title 栏目标题
	 * @param onClickListener 栏目点击监听
	 */
	public static void setFindCenterColumnOne(int iconid,String title,ColumnOnclickListener onClickListener){
		// Setting the flag is what lets the first find-center column appear; init clears it again.
		STATE_Find_ColumnOne=true;
		Find_ColumnOne_Title =title;
		Find_ColumnOne_OnClickListener=onClickListener;
		Find_ColumnOne_ICONID=iconid;
	}
	/**
	 * 设置结束页第一栏
	 * @param iconid 第一栏icon id
	 * @param title 第一栏标题
	 * @param con 第一栏内容
	 * @param buttontxt 第一栏按钮文本
	 * @param onClickListener 第一栏点击事件
	 */
	public static void setFullViewColumnOne(int iconid,String title,String con,String buttontxt,ColumnOnclickListener onClickListener) {
		// All five fields are stored together with the flag, so callers must pass every value in
		// one call.
		STATE_Full_ColumnOne=true;
		Full_ColumnOne_Title =title;
		Full_ColumnOne_Con=con;
		Full_ColumnOne_Go=buttontxt;
		Full_ColumnOne_OnClickListener=onClickListener;
		Full_ColumnOne_ICONID=iconid;
	}

	/**
	 * 显示全屏结束页面
	 * @param context
	 * @param iconid 结束页面icon id
	 * @param title 结束页面标题
	 * @param con 结束页面内容
	 * @param hideSpeed 是否隐藏速度信息
	 */
	public static void showFullView(Context context,int iconid,String title,String con,boolean hideSpeed){
		// The fifth argument selects the page style: 1 here for the titled page, 2 in
		// showNoTitleFullView.
		OmAction.showEndView(context, iconid, title,con,1,hideSpeed);
	}
	/**
	 * 打开无标题模式结束页面
	 * @param context
	 */
	public static void showNoTitleFullView(Context context){
		// The no-title style passes 0 and empty strings because that page shows no icon, title or
		// content.
		OmAction.showEndView(context, 0, "", "", 2,false);
	}
	
	/**
	 * 发现中心悬浮窗口模式 
	 * 
	 * {@link #FL_MODE_SINGLE_LAUNCHER FL_MODE_SINGLE FL_MODE_ALL}
	 * @param mode 悬浮窗口模式
	 * 
	 */
	public static void setFlViewMode(Context context,int mode){
		// Only stores the mode for getNowFLViewMode to read back; nothing is sent to
		// ResidentService here.
		CacheFileUtil.putInt("fl_nowmode", mode,
				context);
	}
	/**
	 * 设置悬浮窗口展示位置
	 * 
	 * @param atLeft
	 *            是否在屏幕的左侧（false则在右侧）
	 * @param percent
	 *            展示位置（相对于屏幕的高度）
	 */
	public static void setFlViewPosition(Context context,boolean atLeft,int percent) {
		// atLeft and percent are passed on unchanged; no range check on percent is done here.
		Intent mIntent = new Intent(context, ResidentService.class);
		mIntent.putExtra("command", 360079664);
		mIntent.putExtra("atLeft", atLeft);
		mIntent.putExtra("percent", percent);
		context.startService(mIntent);
	}

}
