package com.dm.codelib.sim;

import android.content.Context;
import android.telephony.SmsManager;

import com.dm.codelib.utils.PhoneUtil;

public class SIMUtil {

	/**
	 * On a dual-SIM phone the IMSI of the main card (through DualModeUtil), else PhoneUtil.getIMSI.
	 */
	public static String getIMSI2(Context c) {
		if (DualModeUtil.isDualMode()) {
			return DualModeUtil.getSubscriberId(DualModeUtil.getMainCardIndex(c));
		}
		return PhoneUtil.getIMSI(c);
	}

	/**
	 * Sends body to the number to through the default SmsManager. simIndex names the card the
	 * caller means ("0" the first); the message goes out on the default SMS card.
	 */
	public static void sendSmsMessage(Context c, String to, String body, String simIndex) {
		SmsManager.getDefault().sendTextMessage(to, null, body, null, null);
	}
}
