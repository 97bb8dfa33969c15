package com.fendario.android.lib.cityguide.map;

import com.android.lib.map.osm.GeoPoint;
import com.android.lib.map.osm.overlay.MapMarker;
import com.fendario.android.lib.cityguide.helpers.DrawableHelper;
import com.fendario.android.lib.cityguide.models.MAtm;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;

/**
 * A map marker for a place: placed at its coordinates, tagged with it, ranked by its position in
 * the result list and drawn with the icon of its kind.
 */
public class CGMapMarker extends MapMarker {
    /** Transit and ATM markers drawn before the map knows its zoom get the full marker. */
    private static final int DEFAULT_ZOOM = 18;

    public CGMapMarker(ILocationObject location) {
        this(location, null);
    }

    public CGMapMarker(ILocationObject location, Integer position) {
        // Degrees are scaled to microdegrees and rounded, not cut off: 48.8584 becomes 48858400.
        // Both getters return Double, so a null coordinate throws here.
        super(new GeoPoint((int) Math.round(location.getLatitude() * 1E6),
                (int) Math.round(location.getLongitude() * 1E6)), location);
        // Without a position the marker keeps the default from MapMarker.
        if (position != null) {
            setPosition(position);
        }
        // Only these kinds get an icon here; any other ILocationObject keeps the MapMarker
        // default.
        if (location instanceof MPointOfInterest) {
            DrawableHelper.setDrawableMarkerForPoi((MPointOfInterest) location, this);
        } else if (location instanceof MTransitStop) {
            DrawableHelper.setTransitMarker((MTransitStop) location, this, DEFAULT_ZOOM);
        } else if (location instanceof MAtm) {
            DrawableHelper.setAtmMarker(this, DEFAULT_ZOOM);
        } else if (location instanceof MTour) {
            DrawableHelper.setDrawableMarkerForTour((MTour) location, this);
        } else if (location instanceof MUserPointOfInterest) {
            DrawableHelper.setDrawableMarkerForUserPOI((MUserPointOfInterest) location, this);
        }
    }
}
