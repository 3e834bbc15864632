/*
 * Sends tracking reports for shown, clicked, downloaded, installed and uninstalled items. Each
 * report starts from App.getUserBaseDeviceInfo, adds a requestType code from 2 to 6 plus product
 * and ad ids, and is posted on a new RecodeThread given no handler, so callers get no result back.
 * The page ids below mark where an item appeared.
 */
package com.dm.llbx.common;

import android.content.Context;

import com.dm.codelib.utils.TextUtil;
import com.dm.llbx.info.AppInfo;
import com.dm.llbx.thread.RecodeThread;

import java.util.ArrayList;
import java.util.Map;

public class ADRecord {

	public static final int PAGEID_APPSTART = 1;//启动页
	public static final int PAGEID_FINDCENTER = 2;//发现精彩
	public static final int PAGEID_ENDVIEW = 3;//走马灯
	public static final int PAGEID_APPCENTER = 4;//找应用
	public static final int PAGEID_GAMECENTER = 5;//找游戏
	public static final int PAGEID_READCENTER = 6;//读好书
	public static final int PAGEID_SHOPCENTER = 7;//寻好物
	public static final int PAGEID_BASICPUSH = 8;//静默
	public static final int PAGEID_PICCPUSH = 9;//图文
	public static final int PAGEID_INBANNER = 10;//返回横幅
	public static final int PAGEID_BOMBANNER = 11;//退出横幅
	public static final int PAGEID_SHORTBANNER = 12;//操作横幅
	public static final int PAGEID_HINTDIALOG = 13;//操作提示弹出框
	public static final int PAGEID_LOADINGDIALOG = 14;//操作中弹出框
	public static final int PAGEID_MAINNOTIFICATION = 15;//操作中通知栏
	public static final int PAGEID_FLVIEW = 16;//浮动按钮

	/**
	 * appids and adids are the '#'-terminated lists built by the list overload; pageid is sent as
	 * its decimal string.
	 */
	public static void appShow(Context context,String appids,String adids,int pageid){ 
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		maps.put("requestType", "2");
		maps.put("showProductId", appids);
		maps.put("showAdId", adids);
		maps.put("pageId", pageid+"");
		new Thread(new RecodeThread(null,maps)).start();
	}

	/**
	 * Only items with a non-empty appId and a non-zero AD_ID count; e.g. items (a1, 5) and (a2, 7)
	 * give "a1#a2#" and "5#7#", each id followed by '#'.
	 */
	public static void appShow(Context context, ArrayList<ArrayList<AppInfo>> infos_main, int pageid) {
		String appids = "";
		String adids = "";
		if(infos_main != null && infos_main.size() > 0){
			for(int i = 0; i < infos_main.size(); i++){
				ArrayList<AppInfo> infos = infos_main.get(i);
				if(infos != null && infos.size() > 0){
					for(int j = 0; j < infos.size(); j++){
						AppInfo info = infos.get(j);
						if(info != null && TextUtil.notNull(info.getAppId()) && info.getAD_ID() != 0){
							appids = appids + info.getAppId() + "#";
							adids = adids + info.getAD_ID() + "#";
						}
					}
				}
			}
		}
		// If no item qualifies, both strings stay empty and no request is made.
		if(TextUtil.notNull(appids) && TextUtil.notNull(adids)){
			appShow(context, appids, adids, pageid);
		}
	}
		
	/**
	 * The click, download, install and uninstall reports share this shape and differ only in
	 * requestType; only the show report puts pageId into the map.
	 */
	public static void appOnclick(Context context,int AD_ID,String appid,int pageid){
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		maps.put("requestType", "3");
		maps.put("showProductId", appid);
		maps.put("showAdId", AD_ID+"");
		new Thread(new RecodeThread(null,maps)).start();
	}
	
	public static void appDownload(Context context,int AD_ID,String appid,int pageid){
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		maps.put("requestType", "4");
		maps.put("showProductId", appid);
		maps.put("showAdId", AD_ID+"");
		new Thread(new RecodeThread(null,maps)).start();
	}
	public static void appInstall(Context context,int AD_ID,String appid,int pageid){
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		maps.put("requestType", "5");
		maps.put("showProductId", appid);
		maps.put("showAdId", AD_ID+"");
		new Thread(new RecodeThread(null,maps)).start();
	}
	public static void appUninstall(Context context,int AD_ID,String appid,int pageid){
		Map<String, String> maps = App.getUserBaseDeviceInfo(context);
		maps.put("requestType", "6");
		maps.put("showProductId", appid);
		maps.put("showAdId", AD_ID+"");
		new Thread(new RecodeThread(null,maps)).start();
	}
}
