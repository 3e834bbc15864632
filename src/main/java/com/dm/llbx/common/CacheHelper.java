/*
 * Decides whether a cached file is still usable: it returns 1 to use the file, 2 to fetch it anew,
 * and -1 when there is neither a file nor a network state. A file's age is the current time minus
 * its last-modified time, compared against a timeout. A caller timeout of 0 falls back to a value
 * stored through MNTCacheFileUtil, and then to the constants below.
 */
package com.dm.llbx.common;

import android.content.Context;

import com.dm.codelib.utils.NetWorkUtil;
import com.dm.codelib.utils.TextUtil;

import java.io.File;

public class CacheHelper {
    /** 本地缓存WIFI的过期时间 */
    private static final long CONFIG_CACHE_WIFI_TIMEOUT = 1000 * 60 * 5;

    /** 本地缓存WAP、2G、3G的过期时间 */
    private static final long CONFIG_CACHE_MOBILE_TIMEOUT = 1000 * 60 * 10;

    /**
     * 判断本地文件是否可用
     * 
     * @param cacheFile
     *            文件路径
     * @param context
     *            上下文
     * @param cacheWifiTimeout
     *            cacheWifi 缓存时间
     * @param cacheWapTimeout
     *            WAP 缓存过期时间
     * 
     * @return 本地缓存文件 不存在,无法使用 -1； 上本地缓存文件 不存在,网络可用 2； 上本地缓存文件 过期,网络可用 2；
     *         上本地缓存文件 可用 1；
     */
    public static int cacheAvailability(File cacheFile, Context context, long cacheWifiTimeout, long cacheWapTimeout) {

        // 0 is never returned, because every branch below assigns 1, 2 or -1.
        int updataStatus = 0;
        // 传入的过期时间为0时使用缓存配置中的过期时间
        String netState = NetWorkUtil.getNetWork(context);
        if (cacheFile.exists() && cacheFile.isFile()) {// 文件存在
            // A last-modified time in the future gives a negative age, which never exceeds a
            // positive timeout and so reads as usable.
            long geshi = System.currentTimeMillis() - cacheFile.lastModified();
            if (TextUtil.notNull(netState)) {// 能读取网络状态
                if (netState.equals("WIFI")) {// wifi网络
                    // Example: with cacheWifiTimeout 0 and no stored value, a 6-minute-old file
                    // (360000 ms > 300000) yields 2, and a 4-minute-old one yields 1.
                    updataStatus = geshi > (cacheWifiTimeout == 0 ? MNTCacheFileUtil
                            .getLong("CONFIG_CACHE_WIFI_TIMEOUT", CONFIG_CACHE_WIFI_TIMEOUT, context) : cacheWifiTimeout) ? 2
                            : 1;
                } else { // 非wifi
                    // Any readable state other than exactly "WIFI" is treated as mobile.
                    updataStatus = geshi > (cacheWapTimeout == 0 ? MNTCacheFileUtil
                            .getLong("CONFIG_CACHE_MOBILE_TIMEOUT", CONFIG_CACHE_MOBILE_TIMEOUT, context) : cacheWapTimeout) ? 2
                            : 1;
                }
            } else {// 不能读取网络状态,直接返回文件
                // Age is ignored here: an old file still counts as usable.
                updataStatus = 1;
            }
        } else {// 文件不存在
            if (TextUtil.notNull(netState)) {
                updataStatus = 2;
            } else {
                updataStatus = -1;
            }
        }
        return updataStatus;
    }

    /**
     * Resolves filepath in the app's private files directory and ignores the network, so -1 never
     * occurs. A missing or stale file yields 2, and a timeout of 0 uses the Wi-Fi setting.
     */
    public static int cacheAvailability_Local(Context context, final String filepath, long cacheTimeOut) {
        int updataStatus = 0;

        File cacheFile = context.getFileStreamPath(filepath);
        if (cacheFile.exists() && cacheFile.isFile()) {
            long geshi = System.currentTimeMillis() - cacheFile.lastModified();// 时间差
            updataStatus = geshi > (cacheTimeOut == 0 ? MNTCacheFileUtil.getLong("CONFIG_CACHE_WIFI_TIMEOUT",
                    CONFIG_CACHE_WIFI_TIMEOUT, context) : cacheTimeOut) ? 2 : 1;
        } else {
            updataStatus = 2;
        }

        return updataStatus;
    }

}
