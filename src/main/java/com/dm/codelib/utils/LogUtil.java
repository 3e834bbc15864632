package com.dm.codelib.utils;

import android.util.Log;

/**
 * The flag is public and mutable, so logging can be switched off at run time.
 */
public class LogUtil {

	public static boolean CANPRINT = true;

	public static void v(String st) {
		if(CANPRINT && st != null){
			Log.v("YueLanLog", st);
		}
	}
	
	public static  void e(Exception e) {
		if(CANPRINT && e != null){
			e.printStackTrace();
		}
	}
}
