package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.os.Bundle;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MRecent;

import java.util.List;

/**
 * Write a review, first step: pick the place. Lists the places the user has been to (as Home's
 * check-in prompt scores them), or, while the user types, the places whose name matches, hotels
 * first. A pick opens WriteReviewActivity for it.
 */
public class HaveBeenThereActivity extends PlacePickerListActivity {

    private static final int MAX_RESULTS = 50;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPicker(R.layout.have_been_there, R.string.write_review_title);
    }

    @Override
    protected List<MPointOfInterest> findPlaces(String name) {
        // With empty text, this lists the places scoring at least Home's check-in minimum. Typed
        // text searches names, with at most MAX_RESULTS rows.
        return name.length() > 0 ? MPointOfInterest.search(name, MAX_RESULTS, true, true)
                : MRecent.getHaveBeenThereByLocation(HomeActivity.HAVE_BEEN_THERE_MIN_SCORE);
    }

    @Override
    protected Intent getPickIntent(MPointOfInterest place) {
        Intent intent = new Intent(this, WriteReviewActivity.class);
        // WriteReviewActivity is keyed by the place's server id, not its local one.
        intent.putExtra(WriteReviewActivity.INTENT_POI_ID, place.pointOfInterestServerId);
        return intent;
    }
}
