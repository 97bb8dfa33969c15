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
import com.fendario.android.lib.cityguide.models.MAtm;
import com.fendario.android.lib.common.helpers.DistanceHelper;

/**
 * The detail panel of an ATM: its name, address, number of machines and distance.
 */
public class ATMDetailFragment extends CGFragment {
    public static final String ARG_ID = "atm_id";

    private MAtm mAtm;

    public static ATMDetailFragment newInstance(int id) {
        ATMDetailFragment fragment = new ATMDetailFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_detail_fragment, container, false);
        final CGDetailFragmentCallbacks callbacks = (CGDetailFragmentCallbacks) getActivity();
        mAtm = MAtm.getById(getArguments().getInt(ARG_ID));
        if (mAtm == null) {
            return view;
        }
        view.findViewById(R.id.detailCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onDetailFragmentCloseClick(ATMDetailFragment.this);
            }
        });
        view.findViewById(R.id.pointMeThereButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onDetailFragmentPointMeThereClick(mAtm);
            }
        });
        ((TextView) view.findViewById(R.id.detailKind)).setText(R.string.detail_kind_atm);
        setText(view, R.id.detailTitle, mAtm.name);
        setText(view, R.id.detailLine1, mAtm.address);
        setText(view, R.id.detailLine2, mAtm.atmCount == null || mAtm.atmCount < 2 ? null
                : getString(R.string.atm_machines, mAtm.atmCount));
        setText(view, R.id.detailLine3, getDistanceText());
        return view;
    }

    /** The distance from the user, while the user is in the city. */
    private String getDistanceText() {
        Location location = mAppContext.mLocationListener.getLastKnownLocation();
        if (location == null || !CityLocationHelper.isUserLocationInCity() || mAtm.latitude == null) {
            return null;
        }
        DistanceHelper distance = new DistanceHelper(getActivity(), DistanceHelper.getDistanceBetween(
                location.getLatitude(), location.getLongitude(), mAtm.latitude, mAtm.longitude));
        return distance.getFormattedDistance();
    }

    private static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
