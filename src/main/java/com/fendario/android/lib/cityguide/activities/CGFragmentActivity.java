package com.fendario.android.lib.cityguide.activities;

import android.support.v4.app.FragmentActivity;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;

/**
 * Base of the app's screens made of fragments: gives them the app context and tracks them while shown.
 */
public class CGFragmentActivity extends FragmentActivity {

    /**
     * Read when the activity is constructed; null if CGContext.init has not run in this process.
     */
    protected CGContext mAppContext = CGContext.getInstance();

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.startTracking(this);
        AnalyticsHelper.trackActivityView(this, null);
    }

    @Override
    protected void onStop() {
        // Tracking stops before super.onStop, mirroring its start after super.onStart.
        AnalyticsHelper.stopTrackingAnalytics(this);
        super.onStop();
    }
}
