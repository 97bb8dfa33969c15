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
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.common.helpers.DistanceHelper;

/**
 * Base of the simple detail panels (an ATM, one of the user's own places, a transit stop): the
 * close and point-me-there buttons, the kind of place, its title, two lines about it and, last,
 * its distance.
 */
public abstract class SimpleDetailFragment<T extends ILocationObject> extends CGFragment {

    /** Gives the fragment the place's id as its argument under the given key. */
    protected static <F extends SimpleDetailFragment<?>> F withId(F fragment, String key, int id) {
        Bundle args = new Bundle();
        args.putInt(key, id);
        fragment.setArguments(args);
        return fragment;
    }

    /** The place the arguments name, or null when it is not stored. */
    protected abstract T loadItem(Bundle arguments);

    /** Shows the kind of place, its title and the first two lines. */
    protected abstract void showDetails(View view, T item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.simple_detail_fragment, container, false);
        // The hosting activity must implement CGDetailFragmentCallbacks, or this cast throws.
        final CGDetailFragmentCallbacks callbacks = (CGDetailFragmentCallbacks) getActivity();
        final T item = loadItem(getArguments());
        // When the place is not stored, the inflated layout is returned as it is: no buttons are
        // wired and no text is filled in.
        if (item == null) {
            return view;
        }
        view.findViewById(R.id.detailCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onDetailFragmentCloseClick(SimpleDetailFragment.this);
            }
        });
        view.findViewById(R.id.pointMeThereButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onDetailFragmentPointMeThereClick(item);
            }
        });
        showDetails(view, item);
        // The distance comes after showDetails so it is always the last line. When there is no
        // distance, the line is hidden.
        setText(view, R.id.detailLine3, getDistanceText(item));
        return view;
    }

    /** The distance from the user, while the user is in the city. */
    private String getDistanceText(T item) {
        Location location = mAppContext.mLocationListener.getLastKnownLocation();
        // No distance is shown without a location, while the user is outside the city box, or when
        // the place has no latitude. The longitude is assumed to be present whenever the latitude
        // is.
        if (location == null || !CityLocationHelper.isUserLocationInCity() || item.getLatitude() == null) {
            return null;
        }
        DistanceHelper distance = new DistanceHelper(getActivity(), DistanceHelper.getDistanceBetween(
                location.getLatitude(), location.getLongitude(), item.getLatitude(), item.getLongitude()));
        return distance.getFormattedDistance();
    }

    protected static void setText(View view, int id, String text) {
        TextView textView = (TextView) view.findViewById(id);
        textView.setText(text);
        // Null or empty text hides the view, so the panel closes up around the missing lines.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
