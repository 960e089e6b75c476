/*
 * Decides the carrier type: a value forced by setPhoneNetworkType wins, and otherwise the SIM
 * operator code is mapped to 0, 1 or 2.
 */
package com.zy.ldys.android;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 识别手机卡运营商：0中国移动，1中国联通，2中国电信，-1未知。
 */
public final class PublicTools {

	// 强制设置的运营商，-1表示按SIM卡识别
	private static byte phoneNetworkType = -1;

	public static void setPhoneNetworkType(byte SIMCardType) {
		phoneNetworkType = SIMCardType;
	}

	public static int getPhoneNetworkType(Context act) {
		// Only -1 falls through to SIM detection; any other forced value is returned as it is,
		// even outside 0 to 2.
		if (phoneNetworkType != -1) {
			return phoneNetworkType;
		}
		TelephonyManager tm = (TelephonyManager) act
				.getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator gives the MCC+MNC string; any code not listed below yields -1.
		String simOperator = tm.getSimOperator();
		if ("46000".equals(simOperator) || "46002".equals(simOperator)
				|| "46007".equals(simOperator)) {
			return 0;
		} else if ("46001".equals(simOperator) || "46006".equals(simOperator)) {
			return 1;
		} else if ("46003".equals(simOperator) || "46005".equals(simOperator)
				|| "46011".equals(simOperator)) {
			return 2;
		}
		return -1;
	}
}
