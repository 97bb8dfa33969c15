/*
 * Fills an ATM list row by way of a ViewHolder of cached child views, so a recycled row is not
 * searched again. The list code calls initView once per inflated row and setViewForAtm each time
 * the row is bound. One DistanceHelper per view is reset for every row, and it formats the
 * distance in the user's chosen unit.
 */
package com.fendario.android.lib.cityguide.views;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.models.MAtm;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.common.helpers.DistanceHelper;

/**
 * List row for an ATM: its name, address and number of machines, and its distance to a reference
 * place when one is given, else to the user while in the city.
 */
public class AtmItemView extends LinearLayout {
    private DistanceHelper mDistanceHelper;

    public AtmItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The distance starts at 0 and is replaced through setDistance on every bind, so one
        // helper serves every ATM this row shows.
        mDistanceHelper = new DistanceHelper(context, 0);
    }

    /**
     * Call this after the row layout has been inflated, and keep the result, usually as the row's
     * tag, for the later setViewForAtm calls.
     */
    public ViewHolder initView() {
        ViewHolder vh = new ViewHolder();
        vh.name = (TextView) findViewById(R.id.title);
        vh.address = (TextView) findViewById(R.id.atmAddress);
        vh.count = (TextView) findViewById(R.id.atmCount);
        vh.proximity = (TextView) findViewById(R.id.proximity);
        return vh;
    }

    public void setViewForAtm(MAtm atm, ViewHolder vh, Location userLocation, MPointOfInterest referencePoi) {
        vh.name.setText(atm.name);
        setOptionalText(vh.address, atm.address);
        // The count line appears only for more than one machine. An atmCount of 3 shows the
        // atm_machines text, while 1 or null hides the line.
        setOptionalText(vh.count, atm.atmCount != null && atm.atmCount > 1
                ? getResources().getString(R.string.atm_machines, atm.atmCount) : null);

        // The distance is cleared first so that a recycled row does not keep the previous ATM's
        // distance when none can be worked out for this one.
        vh.proximity.setText("");
        if (atm.latitude == null || atm.longitude == null) {
            return;
        }
        // A reference place takes priority. The user's own position is used only when there is no
        // reference place and the user is inside the city.
        if (referencePoi != null) {
            mDistanceHelper.setDistance(DistanceHelper.getDistanceBetween(referencePoi.latitude, referencePoi.longitude,
                    atm.latitude, atm.longitude));
            vh.proximity.setText(mDistanceHelper.getFormattedDistance());
        } else if (userLocation != null && CityLocationHelper.isUserLocationInCity()) {
            mDistanceHelper.setDistance(DistanceHelper.getDistanceBetween(userLocation.getLatitude(),
                    userLocation.getLongitude(), atm.latitude, atm.longitude));
            vh.proximity.setText(mDistanceHelper.getFormattedDistance());
        }
    }

    private static void setOptionalText(TextView view, String text) {
        view.setText(text);
        // Text that is null or empty collapses the view with GONE, so it leaves no blank line.
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public static class ViewHolder {
        TextView name;
        TextView address;
        TextView count;
        TextView proximity;
    }
}
