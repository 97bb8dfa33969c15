package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.os.Bundle;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;

import java.util.List;

/**
 * Picks the place to check in at: the nearest places first, or the places whose name matches
 * what the user types. A pick opens CheckInActivity for it.
 */
public class CheckInSuggestionListActivity extends PlacePickerListActivity {

    /**
     * The most places the list shows.
     */
    private static final int MAX_SUGGESTIONS = 50;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPicker(R.layout.check_in_suggestion_list, R.string.check_in_title);
    }

    @Override
    protected List<MPointOfInterest> findPlaces(String name) {
        // Empty text passes null, meaning no name filter, so the nearest places are listed.
        return MPointOfInterest.search(name.length() > 0 ? name : null, MAX_SUGGESTIONS, true, false);
    }

    @Override
    protected Intent getPickIntent(MPointOfInterest place) {
        Intent intent = new Intent(this, CheckInActivity.class);
        // Passed by server id, which is what CheckInActivity looks the place up by.
        intent.putExtra(CheckInActivity.INTENT_POI_ID, place.pointOfInterestServerId);
        return intent;
    }
}
