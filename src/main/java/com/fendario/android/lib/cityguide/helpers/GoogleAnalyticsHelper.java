package com.fendario.android.lib.cityguide.helpers;

import android.app.Activity;
import android.content.Context;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.io.CustomVariableThree;
import com.google.android.apps.analytics.easytracking.EasyTracker;

/**
 * Sends the app's page views and events to the analytics tracker. Page views also count towards
 * the rate-the-app and write-a-review prompts. Debuggable builds never dispatch.
 */
public class GoogleAnalyticsHelper {

    private static boolean sDebug;

    /**
     * Starts tracking the screen when context is an activity; stopTracking ends it.
     */
    public static void startTracking(Context context, boolean debug) {
        // Every call overwrites the flag, so the most recent startTracking decides whether
        // uploadAnalytics dispatches.
        sDebug = debug;
        if (context instanceof Activity) {
            EasyTracker.getTracker().trackActivityStart((Activity) context);
        }
    }

    public static void stopTracking(Activity activity) {
        EasyTracker.getTracker().trackActivityStop(activity);
    }

    public static String getActivityName(Activity activity) {
        return activity.getClass().getSimpleName();
    }

    /**
     * The page is "/name/location status[/custom variable three]", the status telling whether the
     * user is inside the city, outside or unknown.
     */
    public static void trackPageView(String activityName, CustomVariableThree scopedTrackingLevel, String locationDataStatus) {
        CGContext appContext = CGContext.getInstance();
        // Both prompt counters rise on every page view, before the view is sent.
        appContext.mRateAppHelper.mAppPageViewCount++;
        appContext.mWriteReviewPromptHelper.countPageView();
        // Example: activity "SearchActivity", status S and a level with mValue V give
        // "/SearchActivity/S/V". Without a level, the page ends at the status.
        EasyTracker.getTracker().trackPageView("/" + activityName + "/" + locationDataStatus
                + (scopedTrackingLevel != null ? "/" + scopedTrackingLevel.mValue : ""));
    }

    public static void trackEvent(String category, String action, String label, CustomVariableThree scopedTrackingLevel, int value) {
        EasyTracker.getTracker().trackEvent(category, action,
                scopedTrackingLevel != null ? label + "#" + scopedTrackingLevel.mValue : label, value);
    }

    /**
     * An event of a prompt (such as rating the app) shown over rootActivity.
     */
    public static void trackRateAppEvent(Activity rootActivity, String action, String label, CustomVariableThree scopedTrackingLevel,
            int value) {
        trackEvent(getActivityName(rootActivity), action, label, scopedTrackingLevel, value);
    }

    public static void uploadAnalytics() {
        // In debug mode, tracked events are queued but this never sends them.
        if (!sDebug) {
            EasyTracker.getTracker().dispatch();
        }
    }
}
