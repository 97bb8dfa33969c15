// Stand-in for the OSM map view library's polygon overlay: an outline that OsmMapView draws,
// filled, above its markers, and fits the view on with setCenterAndZoomOnPolygons.
package com.android.lib.map.osm.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.android.lib.map.osm.GeoPoint;
import com.android.lib.map.osm.OsmMapView;

import java.util.ArrayList;
import java.util.List;

public class OsmPolygonOverlay extends OsmOverlay {
    private final OsmMapView mMapView;
    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<GeoPoint> mPoints = new ArrayList<GeoPoint>();

    public OsmPolygonOverlay(OsmMapView mapView) {
        mMapView = mapView;
        mFill.setColor(0x302E7D32);
        mStroke.setColor(0xFF2E7D32);
        mStroke.setStyle(Paint.Style.STROKE);
        mStroke.setStrokeWidth(3);
    }

    public List<GeoPoint> getPoints() {
        return mPoints;
    }

    public void setPoints(List<GeoPoint> points) {
        mPoints = points;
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
