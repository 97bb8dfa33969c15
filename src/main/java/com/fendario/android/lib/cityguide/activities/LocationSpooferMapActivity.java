/*
 * The map is inserted at index 0 of the layout and centred either on the spoofed location saved
 * earlier or on the city's bounds. The set button reads the map's current centre, turns it into a
 * Location and hands it to the shared location listener. The clear button hands over null instead.
 * Both buttons end the screen with RESULT_OK.
 */
package com.fendario.android.lib.cityguide.activities;

import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.lib.map.osm.GeoPoint;
import com.android.lib.map.osm.OsmMapView;
import com.android.lib.map.osm.controller.IMapInteractionListener;
import com.android.lib.map.osm.overlay.MapMarker;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;

/**
 * Debug screen: the user moves the map until the cross marks the place the app should take for
 * the device's location, and sets it (or clears the spoofed location).
 */
public class LocationSpooferMapActivity extends CGActivity implements IMapInteractionListener {

    /**
     * This fixed zoom is applied before the map is centred.
     */
    private static final int ZOOM = 14;

    private OsmMapView mMapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_spoofer_map);

        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header_layout);
        header.setTitle(getString(R.string.settings_spoof_location));

        mMapView = new OsmMapView(this, new OsmMapView.OsmMapViewBuilder(), this);
        ((ViewGroup) findViewById(R.id.mapLayout)).addView(mMapView, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMapView.setZoom(ZOOM);
        Location spoofed = mAppContext.mLocationListener.getSpoofedLocation();
        // A saved spoofed point is centred with zero for the last two arguments. Without one, the
        // city's bounds are passed as maximum latitude and longitude, then minimum latitude and
        // longitude.
        if (spoofed != null) {
            mMapView.setCenter(spoofed.getLatitude(), spoofed.getLongitude(), 0, 0);
        } else {
            mMapView.setCenter(CityLocationHelper.CITY_MAX_LAT, CityLocationHelper.CITY_MAX_LON,
                    CityLocationHelper.CITY_MIN_LAT, CityLocationHelper.CITY_MIN_LON);
        }

        findViewById(R.id.setSpoofedLocationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeoPoint center = mMapView.getCenter();
                Location location = new Location("spoofer");
                // GeoPoint holds microdegrees, so dividing by 1E6 gives degrees: 48856600 becomes
                // 48.8566.
                location.setLatitude(center.getLatitudeE6() / 1E6);
                location.setLongitude(center.getLongitudeE6() / 1E6);
                // The fix is stamped with the current time, the moment it is created.
                location.setTime(System.currentTimeMillis());
                mAppContext.mLocationListener.setSpoofedLocation(location);
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.clearSpoofedLocationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null removes the spoofed location from the listener.
                mAppContext.mLocationListener.setSpoofedLocation(null);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * The map listener interface requires these callbacks; this screen reacts to none of the map's
     * taps, drags or draws, and reads only the centre when the set button is pressed.
     */
    @Override
    public void onMapSingleTapConfirmed(MotionEvent motionEvent) {
    }

    @Override
    public void onMapLongClick(MotionEvent motionEvent) {
    }

    @Override
    public void onMapStopPanning() {
    }

    @Override
    public boolean onMapTouchEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onMapZoomChanged(int newZoomLevel) {
    }

    @Override
    public void onMapMarkerTap(MapMarker mapMarker) {
    }

    @Override
    public void onMapCalloutTap(MotionEvent motionEvent) {
    }

    @Override
    public void onMapDraw(Canvas canvas) {
    }
}
