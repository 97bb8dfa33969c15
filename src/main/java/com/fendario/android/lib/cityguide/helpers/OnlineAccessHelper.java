package com.fendario.android.lib.cityguide.helpers;

import android.app.Activity;
import android.app.AlertDialog;

import com.fendario.android.lib.cityguide.R;

/**
 * Tells the user that what they asked for needs an internet connection.
 */
public class OnlineAccessHelper {

    /**
     * Shows a plain alert; the null listener means OK only closes it and nothing else runs.
     */
    public static void showAlertDialogNoInternetConnection(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.no_internet_title)
                .setMessage(R.string.no_internet_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
