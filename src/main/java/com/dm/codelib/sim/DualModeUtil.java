package com.dm.codelib.sim;

import android.content.Context;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.dm.codelib.utils.HexUtil;
import com.dm.codelib.utils.LogUtil;
import com.dm.codelib.utils.PhoneUtil;

import java.lang.reflect.Method;

/**
 * Reflection helpers for reading per-slot subscriber IDs and the main card index on dual-SIM
 * devices; every lookup returns null or -1 instead of throwing.
 */
public class DualModeUtil {

    /**
     * Card index 0 uses service "iphonesubinfo", index 1 uses "iphonesubinfo2" with
     * "iphonesubinfo1" as fallback; any other index is treated like 0. Returns null when no binder
     * exists or reflection fails.
     */
    public static String getSubscriberId(int cardIndex) {
        String id = null;
        String serviceName = "iphonesubinfo";
        if (cardIndex == 1) 
            serviceName += 2;
        try {
            Class<?> clsServiceManager = Class.forName("android.os.ServiceManager");
            Method method;
            method = clsServiceManager.getDeclaredMethod("getService",new Class[] { String.class });
            method.setAccessible(true);
            Object binder = method.invoke(null, new Object[] { serviceName });
            // Some devices register the second slot under "iphonesubinfo1" instead of
            // "iphonesubinfo2", so the second name is tried only for card 1.
            if (binder == null && cardIndex == 1) {
                binder = method.invoke(null, new Object[] { "iphonesubinfo1" });
            }
            if (binder == null)
                return null;  
      
            Class<?> clsIPhonSubInfo = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
            Method asInterface = clsIPhonSubInfo.getDeclaredMethod("asInterface",new Class[] { IBinder.class });
            asInterface.setAccessible(true);
            Object phoneSubInfo = asInterface.invoke(null, new Object[] { binder });
      
            Method getSubscriberId = phoneSubInfo.getClass().getMethod("getSubscriberId");
            id = (String) getSubscriberId.invoke(phoneSubInfo);
        } catch (Exception e) {
        	LogUtil.e(e);
        }
        return id;
    }
    
    /**
     * Tries three vendor-specific lookups in order and accepts the first result of 0 or 1;
     * otherwise matches the current IMSI against each slot's subscriber ID. Returns -1 when
     * nothing matches or the IMSI is null.
     */
    public static int getMainCardIndex(Context context) {
        int simIndex = -1;
        int mtkIndex = getMTK(context);
        // getSPR runs only when getMTK returns -1, so a value such as 2 from getMTK skips both
        // other lookups and goes straight to the IMSI match.
        simIndex = (mtkIndex == -1) ? getSPR(context) : mtkIndex;
        if (simIndex == -1) 
            simIndex = getGaotong();
        if (simIndex == 0 || simIndex == 1)
            return simIndex;
        
        String IMSI = PhoneUtil.getIMSI(context);
        // Slot 0 is checked first, so if both slots report the same ID the result is 0.
        if (IMSI != null && IMSI.equals(getSubscriberId(0)))
            simIndex = 0;
        else if (IMSI != null && IMSI.equals(getSubscriberId(1)))
            simIndex = 1;
        else
            simIndex = -1;
        return simIndex;
    }
    
    private static int getMTK(Context context) {
        int index = -1;
        try {
            TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method;
            method = Class.forName("android.telephony.TelephonyManager").getDeclaredMethod("getSmsDefaultSim");
            method.setAccessible(true);
            index = (Integer)method.invoke(tManager);
        } catch (Exception e) {
        	LogUtil.e(e);
        }
        return index;
    }
    
    private static int getSPR(Context context) {
        int index = -1;
        try {
            TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method;
            method = Class.forName("android.telephony.TelephonyManager").getDeclaredMethod("getDefaultDataPhoneId");
            method.setAccessible(true);
            index = (Integer)method.invoke(tManager);
        } catch (Exception e) {
        	LogUtil.e(e);
        }
        return index;
    }
    
    private static int getGaotong() {
        int index = -1;
        try {
            Method method;
            method = Class.forName(HexUtil.byte2String(SIMString.Byte_SmsManage)).getDeclaredMethod("getDefault");
            method.setAccessible(true);
            Object smsManager = method.invoke(null);
            
            method = Class.forName(HexUtil.byte2String(SIMString.Byte_SmsManage)).getDeclaredMethod("getPreferredSmsSubscription");
            method.setAccessible(true);
            index = (Integer)method.invoke(smsManager);
        } catch (Exception e) {
        	LogUtil.e(e);
        }
        return index;
    }

    /**
     * True only when both slots return a non-null subscriber ID; a failed reflection on either
     * slot reads as single mode.
     */
    public static boolean isDualMode() {
        String zeroIMSI = getSubscriberId(0);
        String oneIMSI = getSubscriberId(1);
        
        if (zeroIMSI != null && oneIMSI != null) {
            return true;
        }
        
        return false;
    }
}
