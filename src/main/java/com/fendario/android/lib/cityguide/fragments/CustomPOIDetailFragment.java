package com.fendario.android.lib.cityguide.fragments;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.common.helpers.DistanceHelper;

/**
 * The detail panel of one of the user's own places: its name, address, position and distance.
 */
public class CustomPOIDetailFragment extends CGFragment {
    public static final String ARG_ID = "user_poi_id";

    private MUserPointOfInterest mUserPoi;

    public static CustomPOIDetailFragment newInstance(int id) {
        CustomPOIDetailFragment fragment = new CustomPOIDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_detail_fragment, container, false);
        final CGDetailFragmentCallbacks callbacks = (CGDetailFragmentCallbacks) getActivity();
        mUserPoi = MUserPointOfInterest.getById(getArguments().getInt(ARG_ID));
        if (mUserPoi == null) {
            return view;
        }
        view.findViewById(R.id.detailCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onDetailFragmentCloseClick(CustomPOIDetailFragment.this);
            }
        });
        view.findViewById(R.id.pointMeThereButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onDetailFragmentPointMeThereClick(mUserPoi);
            }
        });
        ((TextView) view.findViewById(R.id.detailKind)).setText(R.string.mobile_cg2_85_fffff8e2);
        setText(view, R.id.detailTitle, mUserPoi.name);
        setText(view, R.id.detailLine1, mUserPoi.address);
        setText(view, R.id.detailLine2, getString(R.string.detail_coordinates, mUserPoi.latitude, mUserPoi.longitude));
        setText(view, R.id.detailLine3, getDistanceText());
        return view;
    }

    /** The distance from the user, while the user is in the city. */
    private String getDistanceText() {
        Location location = mAppContext.mLocationListener.getLastKnownLocation();
        if (location == null || !CityLocationHelper.isUserLocationInCity() || mUserPoi.latitude == null) {
            return null;
        }
        DistanceHelper distance = new DistanceHelper(getActivity(), DistanceHelper.getDistanceBetween(
                location.getLatitude(), location.getLongitude(), mUserPoi.latitude, mUserPoi.longitude));
        return distance.getFormattedDistance();
    }

    private static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
