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
import com.fendario.android.lib.cityguide.models.MTransitLine;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.common.helpers.DistanceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail panel of a transit stop: its name and local name, the lines that call there and its
 * distance.
 */
public class TransitDetailFragment extends CGFragment {
    public static final String ARG_ID = "stop_id";

    private MTransitStop mStop;

    public static TransitDetailFragment newInstance(int id) {
        TransitDetailFragment fragment = new TransitDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_detail_fragment, container, false);
        final CGDetailFragmentCallbacks callbacks = (CGDetailFragmentCallbacks) getActivity();
        mStop = MTransitStop.getById(getArguments().getInt(ARG_ID));
        if (mStop == null) {
            return view;
        }
        view.findViewById(R.id.detailCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onDetailFragmentCloseClick(TransitDetailFragment.this);
            }
        });
        view.findViewById(R.id.pointMeThereButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onDetailFragmentPointMeThereClick(mStop);
            }
        });
        ((TextView) view.findViewById(R.id.detailKind)).setText(R.string.mobile_cg7_1ad3);
        setText(view, R.id.detailTitle, mStop.name);
        setText(view, R.id.detailLine1, mStop.localName);
        mStop.fetchTransitLines();
        List<String> lines = new ArrayList<String>();
        for (MTransitLine line : mStop.mTransitLines) {
            lines.add(line.name);
        }
        setText(view, R.id.detailLine2, lines.isEmpty() ? null
                : getString(R.string.detail_transit_lines, TextUtils.join(", ", lines)));
        setText(view, R.id.detailLine3, getDistanceText());
        return view;
    }

    /** The distance from the user, while the user is in the city. */
    private String getDistanceText() {
        Location location = mAppContext.mLocationListener.getLastKnownLocation();
        if (location == null || !CityLocationHelper.isUserLocationInCity() || mStop.latitude == null) {
            return null;
        }
        DistanceHelper distance = new DistanceHelper(getActivity(), DistanceHelper.getDistanceBetween(
                location.getLatitude(), location.getLongitude(), mStop.latitude, mStop.longitude));
        return distance.getFormattedDistance();
    }

    private static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
