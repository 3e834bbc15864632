package com.dm.codelib.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class OperatorUtil {

	/**
	 * From the SIM operator (MCC+MNC): 1 China Mobile, 2 China Unicom, 3 China Telecom, 0 otherwise
	 * or without a SIM.
	 */
	public static int getOperatorType(Context c) {
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm.getSimOperator();
		if (op == null) {
			return 0;
		}
		if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007")
				|| op.equals("46008")) {
			return 1;
		}
		if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
			return 2;
		}
		if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
			return 3;
		}
		return 0;
	}
}
