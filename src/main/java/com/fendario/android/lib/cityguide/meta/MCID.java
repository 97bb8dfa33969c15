package com.fendario.android.lib.cityguide.meta;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

/**
 * The marketing campaign id the app was reached through. The temporary one lasts for the current
 * session's cookies and goes with them.
 */
public class MCID {

    private static final String PREF_TEMP_MCID = "TEMP_MCID";

    public static void clearTempMCID() {
        // Storing null under the temporary id's key drops the temporary campaign id.
        PreferenceHelper.set(CGContext.getInstance().mContext, PREF_TEMP_MCID, null);
    }
}
