package com.fendario.android.lib.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkInfoUtils {

    /** True when the active network is connected. */
    public static boolean isNetworkConnectivityAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network can be active while still connecting; only a connected one counts.
        return info != null && info.isConnected();
    }

    /** Whether the active network is roaming; null when there is no active network. */
    public static Boolean isRoaming(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A boxed Boolean, so having no network stays distinct from not roaming.
        return info == null ? null : info.isRoaming();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service reads as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
