/*
 * Shows a popup in the lower right corner that cycles through app entries from a server list,
 * showing one text line and one icon at a time. showView starts a background fetch whose JSON
 * reply arrives at handler_info. That handler filters the entries, shows the popup and starts a
 * timer whose ticks return to the same handler as message 100 to advance to the next entry.
 * Entries reached by rotation collect in show_infos_list, which commit_tongji hands to ADRecord
 * and clears when a new list arrives and on dismiss. Tapping the icon or the body dismisses the
 * popup and starts DownloadViewOm for the current entry.
 */
package com.dm.llbx.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.codelib.utils.ActivityUtil;
import com.dm.codelib.utils.DensityUtil;
import com.dm.codelib.utils.ImageDownloader;
import com.dm.codelib.utils.LogUtil;
import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.common.ADINFO;
import com.dm.llbx.common.ADRecord;
import com.dm.llbx.common.App;
import com.dm.llbx.common.DownloadViewOm;
import com.dm.llbx.common.MNTCacheFileUtil;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.thread.BaseHttpThread;
import com.dm.llbx.thread.GetShortBannerInfoThread;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class ShortBannerView extends PopupWindow{
	private ImageView icon;
	private ImageView close;
	private TextView ms;
	private TextView ms_2;
	private RelativeLayout conn;
	private static final int SHORT_BANNER_TIMER_DELAY = 4000;
	private Timer timer = null;
	private Context context;
	private ArrayList<AppInfo> infos_list = new ArrayList<AppInfo>();	
	/**
	 * Index of the entry the next tick will show, or -1 before the first entry of the current list
	 * has been shown.
	 */
	private int currAppInfoIndex = -1 ;
	private AppInfo currAppInfo = null;
	/**
	 * Entries shown since the last commit_tongji, kept to one per app id for entries that have an
	 * app id and a nonzero ad id.
	 */
	private ArrayList<AppInfo> show_infos_list = new ArrayList<AppInfo>();
	
	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the view; the
	 * timer thread only posts messages here, keeping all view changes on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler_info = new Handler() {  
         @SuppressWarnings("unused")
		public void handleMessage(Message msg) {  
             switch (msg.what) {
				case BaseHttpThread.PostSuccess:
				{
					String json= (String)msg.obj;
					LogUtil.v(json);
					try {
						 JSONArray ja_list=new JSONArray(json);
						 infos_list = ADINFO.getCanShowAppInfoArray(context, ja_list);
						 // Reset so gotoNextCanShow starts again from entry 0 of the new list.
						 currAppInfoIndex = -1;
						 currAppInfo = null;
						 // Hiding the second line makes the first rotation take the branch of
						 // setNextStr that shows it again.
						 ms_2.setVisibility(View.GONE);
						 if(infos_list.size()>0 && ActivityUtil.exists(context)) {
							    // The popup sits in the lower right corner, 70dp above the bottom edge.
							    ShortBannerView.this.showAtLocation(close, Gravity.BOTTOM | Gravity.RIGHT, 0,  DensityUtil.dip2px(context, 70));
							 	// Flushes records left from a previous list before the new list
							 	// starts collecting.
							 	commit_tongji();
							 	gotoNextCanShow();
							 	icon.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ShortBannerView.this.dismiss();
										if(currAppInfo != null){
											DownloadViewOm.doDownload(context, currAppInfo, ADRecord.PAGEID_SHORTBANNER,false);
										}
									}
								});
							 	conn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ShortBannerView.this.dismiss();
										if(currAppInfo != null){
											DownloadViewOm.doDownload(context, currAppInfo, ADRecord.PAGEID_SHORTBANNER, false);
										}
									}
							    });
							 	// Cancel any timer from an earlier reply so only one timer posts
							 	// ticks.
							 	if(timer != null){
							 		timer.cancel();
							 		timer = null;
							 	}
							 	// Daemon timer; each task run posts message 100 rather than
							 	// touching views from the timer thread.
							 	timer = new Timer(true);
						    	TimerTask task = new TimerTask() {
									@Override
									public void run() {
										handler_info.sendEmptyMessage(100);
									}
								};
								// Period in ms read from the cache, 4000 when absent; with 4000
								// and three entries, entry 0 shows at once, then entries 1, 2 and
								// 0 at 4, 8 and 12 seconds.
								long sTime = MNTCacheFileUtil.getLong("SHORT_BANNER_TIMER_DELAY", SHORT_BANNER_TIMER_DELAY, context);
						    	timer.schedule(task, sTime, sTime);
						 }
					} catch (Exception e) {
						 e.printStackTrace();
					}
				}
	             break;
				// Timer tick: advance to the next entry.
				case 100:
					gotoNextCanShow();
					break;
				}
            }
	};
	
    public ShortBannerView(final Context context) {
    	super(context);
    	LogUtil.v("ShortBannerView new");
    	this.context = context;
		 LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 View view = layoutInflater.inflate(App.getIdByName(context, "layout", "dm_shortbanner_bom"), null);
		 conn =  (RelativeLayout) view.findViewById(App.getIdByName(context, "id", "dm_shortbanner_bom_content"));
		 icon = (ImageView) view.findViewById(App.getIdByName(context, "id", "dm_shortbanner_bom_img_icon"));
		 close = (ImageView) view.findViewById(App.getIdByName(context, "id", "dm_shortbanner_bom_img_close"));
		 ms = (TextView)  view.findViewById(App.getIdByName(context, "id", "dm_shortbanner_bom_txt_name"));
		 ms_2 = (TextView)  view.findViewById(App.getIdByName(context, "id", "dm_shortbanner_bom_txt_name_2"));
		 setContentView(view);
		 setWidth(DensityUtil.dip2px(context, 297));
		 setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		 setBackgroundDrawable(new BitmapDrawable());
		 setAnimationStyle(App.getIdByName(context, "style", "dm_style_pop_left"));
		 close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShortBannerView.this.dismiss();
			}
		 });
    }
    
    @Override
    public void dismiss() {
    	LogUtil.v("ShortBannerView dismiss");
    	super.dismiss();
    	if(timer != null){
        	timer.cancel();
        	timer = null;
        }
    	commit_tongji();
    }
    
	/**
	 * Slides the old line up and out while the new one slides up from below, both over 800 ms; IN
	 * starts one own height below, and OUT ends one own height above.
	 */
	private void setNextStr(String nextStr){
   		
   	     TranslateAnimation IN = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0.0f,  
                 TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,  
                 TranslateAnimation.RELATIVE_TO_SELF, 0.0f);  
   	     TranslateAnimation OUT = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0.0f,  
                 TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,  
                 TranslateAnimation.RELATIVE_TO_SELF, -1.0f);  
   	      
   	     IN.setDuration(800);   // 设置时间
         IN.setFillAfter(true); // 设置view停留在动画结束的位置上
         OUT.setDuration(800);   // 设置时间
         OUT.setFillAfter(true); // 设置view停留在动画结束的位置上
         // When the second line is already showing, the first line takes its text first, so the
         // outgoing text is the one just visible.
         if(ms_2.getVisibility()!=View.INVISIBLE && ms_2.getVisibility() != View.GONE){
             ms.setText(ms_2.getText());
        	 ms_2.setText(nextStr);
        	 ms.startAnimation(OUT);
             ms_2.startAnimation(IN);
         }else{
        	 // First rotation: the first line already holds the current text from the first branch
        	 // of gotoNextCanShow.
        	 ms_2.setVisibility(View.VISIBLE);
        	 ms_2.setText(nextStr);
        	 ms.startAnimation(OUT);
             ms_2.startAnimation(IN);
         }
	}
	
    /**
     * Adds the entry unless one with the same app id is already pending; entries without an app id
     * or with ad id 0 skip the check and are always added.
     */
    private void tongji(AppInfo mAppInfo) {
		if(mAppInfo != null && TextUtil.notNull(mAppInfo.getAppId())&& mAppInfo.getAD_ID() != 0){
			for(int i=0;i<show_infos_list.size();i++){
				 AppInfo info = show_infos_list.get(i);
				    if(info != null && TextUtil.notNull(info.getAppId()) && info.getAD_ID() != 0){
					    if(info.getAppId().equals(mAppInfo.getAppId())){
					        return;
					    }
				    }
			 }
		}
		show_infos_list.add(mAppInfo);
	}
	
	/**
	 * Wraps the pending list as the single inner list passed to ADRecord.appShow, then empties it;
	 * does nothing when there are no records or ActivityUtil.exists is false.
	 */
	private void commit_tongji(){
		if(show_infos_list.size() >0 && ActivityUtil.exists(context)){
			 ArrayList<ArrayList<AppInfo>> infos_main = new ArrayList<ArrayList<AppInfo>>();
			 infos_main.add(show_infos_list);
			 ADRecord.appShow(context, infos_main,ADRecord.PAGEID_SHORTBANNER);
			 LogUtil.v("commit_tongji "+show_infos_list.size());
			 show_infos_list.clear();  
		}
	}
	
	/**
	 * Shows infos_list at currAppInfoIndex and moves the index on modulo the list size, so with
	 * three entries the shown indexes run 0, 1, 2, 0 and with one entry the index stays 0; the
	 * list must not be empty.
	 */
	private void gotoNextCanShow() {
		// First call for a list sets both lines to the text without animation; this branch does
		// not record the entry through tongji.
		if(currAppInfoIndex == -1){
			currAppInfoIndex = 0;
			currAppInfo = infos_list.get(currAppInfoIndex);
			currAppInfoIndex = (currAppInfoIndex + 1) % infos_list.size();
			ms.setText(currAppInfo.getAppMs());
			ms_2.setText(currAppInfo.getAppMs());
			ImageDownloader.imageDownload(currAppInfo.getAppIconUrl(), context, new ImageDownloader.OnImageDownload(){
				@Override
				public void onDownloadSucc(Bitmap bitmap, String c_url) {
					if(bitmap!=null){
						icon.setImageBitmap(bitmap);
					}
				}
			},200);
		}else{
			currAppInfo = infos_list.get(currAppInfoIndex);
			currAppInfoIndex = (currAppInfoIndex + 1) % infos_list.size();
			setNextStr(currAppInfo.getAppMs());
			ImageDownloader.imageDownload(currAppInfo.getAppIconUrl(), context, new ImageDownloader.OnImageDownload(){
				@Override
				public void onDownloadSucc(Bitmap bitmap, String c_url) {
					if(bitmap!=null){
						icon.setImageBitmap(bitmap);
					}
				}
			},200);	
			tongji(currAppInfo);
		}
	}

	/**
	 * The fetch runs off the main thread. The result comes back to handler_info as PostSuccess with
	 * a JSON array string.
	 */
	public void showView(){
		// Device details from App are handed to the fetch thread with the handler.
		Map<String,String> maps = App.getUserBaseDeviceInfo( context);
		new Thread(new GetShortBannerInfoThread(handler_info, maps, context)).start();
	}

}
