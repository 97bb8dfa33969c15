/*
 * Shows one of the user's own places in the shared detail layout. The place is loaded by the id
 * stored in the fragment arguments.
 */
package com.fendario.android.lib.cityguide.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;

/**
 * The detail panel of one of the user's own places: its name, address, position and distance.
 */
public class CustomPOIDetailFragment extends SimpleDetailFragment<MUserPointOfInterest> {
    public static final String ARG_ID = "user_poi_id";

    public static CustomPOIDetailFragment newInstance(int id) {
        return withId(new CustomPOIDetailFragment(), ARG_ID, id);
    }

    @Override
    protected MUserPointOfInterest loadItem(Bundle arguments) {
        return MUserPointOfInterest.getById(arguments.getInt(ARG_ID));
    }

    @Override
    protected void showDetails(View view, MUserPointOfInterest userPoi) {
        ((TextView) view.findViewById(R.id.detailKind)).setText(R.string.mobile_cg2_85_fffff8e2);
        setText(view, R.id.detailTitle, userPoi.name);
        setText(view, R.id.detailLine1, userPoi.address);
        // The second line is always filled, by putting the latitude and longitude into the
        // coordinates string resource. The name and address are copied straight from the stored
        // place.
        setText(view, R.id.detailLine2, getString(R.string.detail_coordinates, userPoi.latitude, userPoi.longitude));
    }
}
