// Stand-in for the OSM map view library's overlay base: something OsmMapView draws above its
// markers (OsmMapView.addOverlay). An overlay that answers isCalloutTapped gets the tap as a
// callout tap.
package com.android.lib.map.osm.overlay;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class OsmOverlay {
    public abstract void draw(Canvas canvas);

    public boolean isCalloutTapped(MotionEvent event) {
        return false;
    }
}
