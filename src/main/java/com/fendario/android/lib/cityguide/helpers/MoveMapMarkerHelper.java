package com.fendario.android.lib.cityguide.helpers;

import com.android.lib.map.osm.overlay.MapMarker;

/**
 * Moving a marker on the map.
 */
public class MoveMapMarkerHelper {

    /** Told when the user has moved a marker to a new place. */
    public interface MoveMapMarkerListener {
        void onMapMarkerMoved(MapMarker marker);
    }
}
