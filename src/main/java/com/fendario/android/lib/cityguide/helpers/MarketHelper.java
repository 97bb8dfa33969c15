package com.fendario.android.lib.cityguide.helpers;

/**
 * Links to an application's page in the app store.
 */
public class MarketHelper {

    public static String getApplicationLink(String packageName) {
        return "market://details?id=" + packageName;
    }
}
