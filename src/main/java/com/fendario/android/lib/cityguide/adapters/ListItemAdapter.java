package com.fendario.android.lib.cityguide.adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.fendario.android.lib.cityguide.CGContext;

import java.util.List;

/**
 * Base of the app's list adapters: an ArrayAdapter with the inflater its rows are made with and the
 * user's last known position (null when unknown), which rows measure their distances from.
 */
public class ListItemAdapter<T> extends ArrayAdapter<T> {

    protected final LayoutInflater mLayoutInflater;
    protected Location mCurrentLocation;

    public ListItemAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
        mLayoutInflater = LayoutInflater.from(context);
        // The location is read once, when the adapter is built; rows measure from this snapshot
        // and not from later fixes.
        mCurrentLocation = CGContext.getInstance().mLocationListener.getLastKnownLocation();
    }
}
