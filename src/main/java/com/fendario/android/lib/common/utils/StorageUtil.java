package com.fendario.android.lib.common.utils;

import android.content.Context;
import android.os.Environment;

public class StorageUtil {
    private static final long MB = 1024 * 1024;

    /** Free space on the external storage in MB; 0 when it is not mounted. */
    public static long getSDCardAvailableSpace() {
        // A read-only mount also reports 0.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        // Integer division rounds down, so 1.9 MB free reports 1.
        return Environment.getExternalStorageDirectory().getUsableSpace() / MB;
    }

    /** Free space in MB on the internal storage holding the app's files. */
    public static long getFreeSpaceOnInternalStorage(Context context) {
        return context.getFilesDir().getUsableSpace() / MB;
    }
}
