package com.dm.llbx.info;

import android.content.Context;

import com.dm.codelib.utils.SDCardUtil;

public class ConFigFile {

	// 版本号
	public final static String Our_Version = "V1.06";

	// SD卡路径
	public final static String SD_Path = SDCardUtil.getSDCardPath();

	// [ 软件内部的文件 ]
	public final static String File_AppListInfo = "applist.info";
	public final static String File_FlViewInfo = "flview.info";
	public final static String File_HintDialogInfo = "hintdialog.info";

	public final static String File_LoadingDialogInfo = "loadingdialog.info";
	public final static String File_READCENTERInfo = "readcenter.info";
	public final static String File_GameListInfo = "gamelist.info";
	public final static String File_BannerInfo = "banner.info";
	public final static String File_ShortBannerInfo = "shortbanner.info";
	public final static String File_JSDSInfo = "jsds.info";
	public final static String File_EndViewInfo = "endview.info";
	public final static String File_MainFindInfo = "mainfind.info";

	public final static String File_PushInfo = "push.info";
	public final static String File_BomBannerInfo = "bombanner.info";
	public final static String File_appStartViewInfo = "appstart.info";

	public final static String File_MNFView = "mnfview.info";

	public static void creatSDCardFolder(Context c) {
		SDCardUtil.createFolder(getSD_AppPath(c));
		SDCardUtil.createFolder(getSD_PICTURE(c));
		SDCardUtil.createFolder(getSD_LOG(c));
		SDCardUtil.createFolder(getSD_INFO(c));
		SDCardUtil.createFolder(getSD_APKPath(c));
	}

	private static String getDMKJ_Path(Context c) {
		return SD_Path + "/" + "DMKJ_LLBX/";
	}

	private static String getSD_AppPath(Context c) {
		return getDMKJ_Path(c) + c.getPackageName() + "/";
	}

	public static String getSD_PICTURE(Context c) {
		return getSD_AppPath(c) + "picture";
	}

	public static String getSD_LOG(Context c) {
		return getSD_AppPath(c) + "log";
	}

	public static String getSD_INFO(Context c) {
		return getSD_AppPath(c) + "info";
	}

	public static String getSD_APKPath(Context c) {
		return getSD_AppPath(c) + "apk";
	}

	public static String getFile_Pushrecord(Context c) {
		return getSD_INFO(c) + "/pushrecord.info";
	}

	public static String getFile_MainNTFRecord(Context c){
		return getDMKJ_Path(c) + "mainntfrecord.info";
	}
	public static String getFile_DeskShortCutRecord(Context c){
		return getDMKJ_Path(c) + "deskshortcutrecord.info";
	}
}
