/*
 * Fills a map marker's callout for whichever kind of place the marker carries, choosing a title
 * and a subtitle by the object's class. The checks run in order and the first match wins. The
 * subtitle is hidden when there is none, so a callout with only a name keeps a single line.
 */
package com.fendario.android.lib.cityguide.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.models.MAtm;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;

/**
 * The content of a map callout: a "point me there" strip on the left, then the place's name and a
 * second line (its rank, or its address).
 */
public class MapCalloutView extends LinearLayout {

    public MapCalloutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the callout for a marker's tag. */
    public void initViewForLocationObject(Object locationObject) {
        // Both start as null. An object of a type not listed below leaves the title empty and the
        // subtitle hidden.
        String title = null;
        String subtitle = null;
        if (locationObject instanceof MPointOfInterest) {
            MPointOfInterest poi = (MPointOfInterest) locationObject;
            title = poi.name;
            // The rank is shown only when it is set and positive. A ranking of 3 gives "#3", while
            // null or 0 gives no second line.
            if (poi.ranking != null && poi.ranking > 0) {
                subtitle = "#" + poi.ranking;
            }
        } else if (locationObject instanceof MUserPointOfInterest) {
            title = ((MUserPointOfInterest) locationObject).name;
            // User-saved places show their address under the name.
            subtitle = ((MUserPointOfInterest) locationObject).address;
        } else if (locationObject instanceof MTransitStop) {
            title = ((MTransitStop) locationObject).name;
            // A transit stop shows its localName as the second line.
            subtitle = ((MTransitStop) locationObject).localName;
        } else if (locationObject instanceof MAtm) {
            title = ((MAtm) locationObject).name;
            subtitle = ((MAtm) locationObject).address;
        } else if (locationObject instanceof MTour) {
            // Tours get a title only, so the second line is hidden.
            title = ((MTour) locationObject).title;
        }
        ((TextView) findViewById(R.id.calloutTitle)).setText(title);
        TextView subtitleView = (TextView) findViewById(R.id.calloutSubtitle);
        subtitleView.setText(subtitle);
        // A subtitle that is null or empty uses GONE, so the title stays alone without a blank row
        // under it.
        subtitleView.setVisibility(subtitle == null || subtitle.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
