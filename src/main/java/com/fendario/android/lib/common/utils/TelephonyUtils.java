package com.fendario.android.lib.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

    /**
     * Mobile country code of the SIM (the first three digits of its operator code), or null when
     * there is no usable SIM.
     */
    public static String getMobileCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        // E.g. "310260" gives "310"; an operator code shorter than three characters gives null.
        return operator != null && operator.length() >= 3 ? operator.substring(0, 3) : null;
    }
}
