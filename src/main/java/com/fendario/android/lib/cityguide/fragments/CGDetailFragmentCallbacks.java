package com.fendario.android.lib.cityguide.fragments;

import android.support.v4.app.Fragment;

import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MTransitStop;

/**
 * What the detail panels ask of the screen that shows them.
 */
public interface CGDetailFragmentCallbacks {

    /** A transit stop row in a detail panel was tapped: show that stop's detail. */
    void onDetailFragmentTransitClick(MTransitStop transitStop);

    /** Show the place on the map together with the user's position. */
    void onDetailFragmentPointMeThereClick(ILocationObject locationObject);

    /** The panel's close button was tapped. */
    void onDetailFragmentCloseClick(Fragment fragment);
}
