package com.fendario.android.lib.common.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class DebugHelper {
    private static final String TAG = "DebugHelper";
    /**
     * Bytes in one MB (1,048,576).
     */
    private static final long MB = 1024 * 1024;

    /**
     * True when the app is built with android:debuggable set.
     */
    public static boolean isApplicationDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Java heap in use by this process, in MB.
     */
    public static long getMemoryUsed() {
        Runtime runtime = Runtime.getRuntime();
        // Integer division drops the remainder, so 1.9 MB in use reads as 1.
        return (runtime.totalMemory() - runtime.freeMemory()) / MB;
    }

    public static void LogMemoryUsed() {
        Log.d(TAG, "Memory used=" + getMemoryUsed() + " MB");
    }
}
