package com.fendario.android.lib.cityguide.map.modules;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import com.android.lib.map.osm.GeoPoint;
import com.android.lib.map.osm.OsmMapView;
import com.android.lib.map.osm.overlay.OsmOverlay;
import com.android.lib.map.osm.utils.PolygonUtils;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.fragments.SearchMapFragment;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.io.SearchFilterIO;
import com.fendario.android.lib.cityguide.models.MNeighbourhood;
import com.fendario.android.lib.cityguide.services.thrift.gen.SortType;

import java.util.List;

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
    private final BoundaryOverlay mBoundary = new BoundaryOverlay();

    public NeighborhoodModule(SearchMapFragment fragment, OsmMapView mapView) {
        mFragment = fragment;
        mMapView = mapView;
    }

    public void showNeighborhoodBoundary() {
        MNeighbourhood neighbourhood = SearchContextHelper.getInstance().mSearchFilter.mNeighbourhood;
        mMapView.removeOverlay(mBoundary);
        if (neighbourhood != null && neighbourhood.polygonPoints != null && neighbourhood.polygonPoints.size() > 2) {
            mBoundary.mPoints = neighbourhood.polygonPoints;
            mMapView.addOverlay(mBoundary);
        }
    }

    /** The button shows while a neighbourhood is searched and the map centre lies outside it. */
    public void showRedoSearchButtonIfNeeded(final NeighborhoodModuleListener listener) {
        final View button = mFragment.getView().findViewById(R.id.redoSearchButton);
        MNeighbourhood neighbourhood = SearchContextHelper.getInstance().mSearchFilter.mNeighbourhood;
        boolean outside = neighbourhood != null
                && !PolygonUtils.isPointInsidePolygon(neighbourhood.polygonPoints, mMapView.getCenter());
        button.setVisibility(outside ? View.VISIBLE : View.GONE);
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
                listener.onRedoSearchButtonClick();
            }
        });
    }

    private class BoundaryOverlay extends OsmOverlay {
        List<GeoPoint> mPoints;
        private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

        BoundaryOverlay() {
            mFill.setColor(0x302E7D32);
            mStroke.setColor(0xFF2E7D32);
            mStroke.setStyle(Paint.Style.STROKE);
            mStroke.setStrokeWidth(3);
        }

        @Override
        public void draw(Canvas canvas) {
            Path path = new Path();
            for (GeoPoint point : mPoints) {
                Point p = mMapView.geopointToPixelProjection(point);
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.close();
            canvas.drawPath(path, mFill);
            canvas.drawPath(path, mStroke);
        }
    }
}
