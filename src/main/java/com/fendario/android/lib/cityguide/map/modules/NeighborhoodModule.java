/*
 * Reads the neighbourhood from the shared SearchContextHelper filter and uses it twice:
 * showNeighborhoodBoundary draws its polygon as a single overlay, and showRedoSearchButtonIfNeeded
 * shows the fragment's redo-search button when the map centre lies outside that polygon. Clicking
 * the button drops the neighbourhood from the search context, resets the sort to ranking, takes
 * the boundary away and then calls the listener, which is expected to run the new search.
 */
package com.fendario.android.lib.cityguide.map.modules;

import android.view.View;

import com.android.lib.map.osm.OsmMapView;
import com.android.lib.map.osm.overlay.OsmPolygonOverlay;
import com.android.lib.map.osm.utils.PolygonUtils;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.fragments.SearchMapFragment;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.io.SearchFilterIO;
import com.fendario.android.lib.cityguide.models.MNeighbourhood;
import com.fendario.android.lib.cityguide.services.thrift.gen.SortType;

/**
 * Draws the boundary of the neighbourhood being searched, and offers to search the map view
 * instead once the map has been moved out of it.
 */
public class NeighborhoodModule {

    public interface NeighborhoodModuleListener {
        void onRedoSearchButtonClick();
    }

    private final SearchMapFragment mFragment;
    private final OsmMapView mMapView;
    /**
     * One overlay object for the module's whole life; it is removed and added again rather than
     * replaced.
     */
    private final OsmPolygonOverlay mBoundary;

    public NeighborhoodModule(SearchMapFragment fragment, OsmMapView mapView) {
        mFragment = fragment;
        mMapView = mapView;
        mBoundary = new OsmPolygonOverlay(mapView);
    }

    public void showNeighborhoodBoundary() {
        MNeighbourhood neighbourhood = SearchContextHelper.getInstance().mSearchFilter.mNeighbourhood;
        // Removing first keeps the overlay from being added twice and clears the old boundary when
        // the filter no longer holds a neighbourhood.
        mMapView.removeOverlay(mBoundary);
        // An area needs at least three points; with two or fewer nothing is drawn.
        if (neighbourhood != null && neighbourhood.polygonPoints != null && neighbourhood.polygonPoints.size() > 2) {
            mBoundary.setPoints(neighbourhood.polygonPoints);
            mMapView.addOverlay(mBoundary);
        }
    }

    /** The button shows while a neighbourhood is searched and the map centre lies outside it. */
    public void showRedoSearchButtonIfNeeded(final NeighborhoodModuleListener listener) {
        final View button = mFragment.getView().findViewById(R.id.redoSearchButton);
        MNeighbourhood neighbourhood = SearchContextHelper.getInstance().mSearchFilter.mNeighbourhood;
        // With no neighbourhood in the filter the button is hidden.
        boolean outside = neighbourhood != null
                && !PolygonUtils.isPointInsidePolygon(neighbourhood.polygonPoints, mMapView.getCenter());
        button.setVisibility(outside ? View.VISIBLE : View.GONE);
        // Each call sets a new click listener, so the listener passed in the latest call is the
        // one run.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchContextHelper searchContext = SearchContextHelper.getInstance();
                SearchFilterIO filter = searchContext.mSearchFilter;
                filter.mNeighbourhood = null;
                searchContext.mUserSelectedNeighbourhood = null;
                filter.sortDescriptor.type = SortType.RANKING;
                button.setVisibility(View.GONE);
                mMapView.removeOverlay(mBoundary);
                // Runs last, after the search context has been cleared, so a search it starts sees
                // no neighbourhood.
                listener.onRedoSearchButtonClick();
            }
        });
    }
}
