// Stand-in for the analytics library's EasyTracker: one shared tracker that takes events and
// page views and activity starts and stops, and sends nothing.
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

public class EasyTracker {
    private static final EasyTracker TRACKER = new EasyTracker();

    public static EasyTracker getTracker() {
        return TRACKER;
    }

    public void trackEvent(String category, String action, String label, int value) {
    }

    public void trackPageView(String page) {
    }

    public void trackActivityStart(Activity activity) {
    }

    public void trackActivityStop(Activity activity) {
    }

    public void dispatch() {
    }
}
