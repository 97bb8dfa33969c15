/*
 * Measures wall-clock time from startMark to endMarkAndLog through one shared static timestamp, so
 * overlapping measurements overwrite each other's start.
 */
package com.fendario.android.lib.common.utils;

import android.util.Log;

public class BenchmarkUtil {
    public static long mTime;

    public static void startMark() {
        mTime = System.currentTimeMillis();
    }

    public static void endMarkAndLog(final String aPrefixCommentary) {
        long execTime = (System.currentTimeMillis() - mTime);
        Log.i("BenchmarkUtil", aPrefixCommentary + "  time = " + execTime + " ms");
    }
}
