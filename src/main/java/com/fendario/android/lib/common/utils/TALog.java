package com.fendario.android.lib.common.utils;

import android.util.Log;

/**
 * App-wide log calls under one tag.
 */
public class TALog {
    /**
     * All output goes under this tag, so filter logcat by it.
     */
    private static final String TAG = "TALog";

    /**
     * Logs the parts joined together, e.g. d(prefix, "name=", name).
     */
    public static void d(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // A null part appends as "null".
            sb.append(part);
        }
        Log.d(TAG, sb.toString());
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String msg, Throwable tr) {
        Log.i(TAG, msg, tr);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable tr) {
        // For an exception with no message, valueOf gives "null"; the stack trace still follows.
        Log.e(TAG, String.valueOf(tr.getMessage()), tr);
    }
}
