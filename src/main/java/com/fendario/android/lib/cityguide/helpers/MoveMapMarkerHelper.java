package com.fendario.android.lib.cityguide.helpers;

import android.view.MotionEvent;

import com.android.lib.map.osm.GeoPoint;
import com.android.lib.map.osm.OsmMapView;
import com.android.lib.map.osm.overlay.MapMarker;

/**
 * Moving a marker on the map: once picked up, the marker follows the finger and is dropped where
 * the finger is lifted.
 */
public class MoveMapMarkerHelper {

    /** Told when the user has moved a marker to a new place. */
    public interface MoveMapMarkerListener {
        void onMapMarkerMoved(MapMarker marker);
    }

    private final MoveMapMarkerListener mListener;
    private OsmMapView mMapView;
    private MapMarker mMarker;

    public MoveMapMarkerHelper(MoveMapMarkerListener listener) {
        mListener = listener;
    }

    public void startMoving(OsmMapView mapView, MapMarker marker) {
        mMapView = mapView;
        mMarker = marker;
    }

    /** Takes the map's touches while a marker is held; false when none is. */
    public boolean onTouchEvent(MotionEvent event) {
        // Without a held marker the touch goes back to the map's own handling.
        if (mMarker == null) {
            return false;
        }
        int action = event.getActionMasked();
        // The marker follows each move and settles at the lift point. A cancel does not move it
        // and leaves it at its last position.
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            mMarker.setCoordinate(getGeoPoint(mMapView, event.getX(), event.getY()));
            mMapView.invalidate();
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            MapMarker marker = mMarker;
            // The marker is cleared before the listener runs, so a listener that calls startMoving
            // again keeps the new marker.
            mMarker = null;
            mListener.onMapMarkerMoved(marker);
        }
        // While a marker is held, every touch is consumed, including the first press, so the map
        // does not pan.
        return true;
    }

    /** The point under a pixel of the map view, from the view's centre and spans. */
    public static GeoPoint getGeoPoint(OsmMapView mapView, float x, float y) {
        GeoPoint center = mapView.getCenter();
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        // Math.max(1, ...) avoids dividing by zero before the view has been laid out.
        double lonPerPixel = mapView.getLongitudeSpanE6(width, height) / (double) Math.max(1, width);
        double latPerPixel = mapView.getLatitudeSpanE6(width, height) / (double) Math.max(1, height);
        // Screen y grows downward while latitude grows north, hence the minus. Example: height
        // 800, y 600, 100 E6 units per pixel puts the point 20,000 E6 units (0.02 degrees) south
        // of the centre.
        return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - height / 2.0) * latPerPixel),
                (int) Math.round(center.getLongitudeE6() + (x - width / 2.0) * lonPerPixel));
    }
}
