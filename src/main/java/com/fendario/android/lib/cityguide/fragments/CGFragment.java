package com.fendario.android.lib.cityguide.fragments;

import android.support.v4.app.Fragment;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;

/**
 * Base of the app's fragments: gives them the app context and counts a view each time one shows.
 */
public class CGFragment extends Fragment {

    protected CGContext mAppContext = CGContext.getInstance();

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart rather than creation, so every return to a fragment counts as
        // another view.
        AnalyticsHelper.trackFragmentView(this, null);
    }
}
