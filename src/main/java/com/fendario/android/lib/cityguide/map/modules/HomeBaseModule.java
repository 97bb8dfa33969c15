/*
 * Keeps one map marker in step with the stored home base. The owner calls init, which runs
 * refreshHomeBase once; later calls to refreshHomeBase read the home base again through
 * HomeBaseHelper and compare it with the current marker by unique entity key. isHomeBase answers
 * whether a location is the one the marker stands for.
 */
package com.fendario.android.lib.cityguide.map.modules;

import android.app.Activity;

import com.android.lib.map.osm.OsmMapView;
import com.android.lib.map.osm.overlay.MapMarker;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.HomeBaseHelper;
import com.fendario.android.lib.cityguide.map.CGMapMarker;
import com.fendario.android.lib.cityguide.map.ILocationObject;

import java.util.Collections;

/**
 * Keeps the user's home base on the map as a marker of its own, apart from the search results.
 */
public class HomeBaseModule {
    private final Activity mActivity;
    private final OsmMapView mMapView;
    /**
     * Null while no home base is shown; otherwise the marker on mMapView, whose tag isHomeBase
     * reads back as the home base location.
     */
    private MapMarker mHomeBaseMarker;

    public HomeBaseModule(Activity activity, OsmMapView mapView) {
        mActivity = activity;
        mMapView = mapView;
    }

    public void init() {
        refreshHomeBase();
    }

    public MapMarker getHomeBaseMarker() {
        return mHomeBaseMarker;
    }

    public boolean isHomeBase(ILocationObject locationObject) {
        // False for a null argument or when no marker is shown; otherwise the unique keys decide,
        // so the marker's tag must hold an ILocationObject or the cast fails.
        return mHomeBaseMarker != null && locationObject != null && locationObject.getUniqueEntityKey()
                .equals(((ILocationObject) mHomeBaseMarker.getTag()).getUniqueEntityKey());
    }

    /** Reads the home base again; a new or removed one replaces the marker. */
    public void refreshHomeBase() {
        ILocationObject homeBase = HomeBaseHelper.getHomeBase(mActivity);
        if (mHomeBaseMarker != null) {
            // Same key as the shown marker, so the marker stays as it is and nothing is added
            // again.
            if (isHomeBase(homeBase)) {
                return;
            }
            // A changed or removed home base (isHomeBase(null) is false) takes the old marker off
            // the map before any new one is made.
            mMapView.removeMarkers(Collections.singletonList(mHomeBaseMarker));
            mHomeBaseMarker = null;
        }
        // A home base without a latitude gets no marker, leaving mHomeBaseMarker null.
        if (homeBase != null && homeBase.getLatitude() != null) {
            mHomeBaseMarker = new CGMapMarker(homeBase);
            mHomeBaseMarker.setDrawable(mActivity.getResources().getDrawable(R.drawable.map_marker_home_base));
            mHomeBaseMarker.setDrawableFocused(mActivity.getResources().getDrawable(R.drawable.map_marker_home_base_selected));
            mMapView.addMarker(mHomeBaseMarker);
        }
    }
}
