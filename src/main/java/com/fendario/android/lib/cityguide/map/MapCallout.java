/*
 * Renders a callout view into a bitmap once per initCallout, then draws that bitmap above the
 * focused marker as a map overlay. The screen position is recomputed from the stored geo point on
 * every draw and tap check, so the bubble follows panning and zooming. Until initCallout runs, the
 * drawable is null, so draw does nothing and taps miss.
 */
package com.fendario.android.lib.cityguide.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.android.lib.map.osm.GeoPoint;
import com.android.lib.map.osm.OsmMapView;
import com.android.lib.map.osm.overlay.MapMarker;
import com.android.lib.map.osm.overlay.OsmOverlay;
import com.fendario.android.lib.cityguide.views.MapCalloutView;

/**
 * The bubble over the focused marker: the callout view drawn once into a bitmap, shown centred
 * above the marker's focused icon.
 */
public class MapCallout extends OsmOverlay {
    private final OsmMapView mMapView;
    private GeoPoint mCoordinate;
    private BitmapDrawable mDrawable;
    private int mMarkerHeight;

    public MapCallout(OsmMapView mapView) {
        mMapView = mapView;
    }

    public void initCallout(MapCalloutView calloutView, MapMarker marker) {
        mCoordinate = marker.getCoordinate();
        Drawable focused = marker.getDrawableFocused();
        mMarkerHeight = focused == null ? 0 : focused.getIntrinsicHeight();

        // UNSPECIFIED lets the view take its natural size. The layout at the origin must come
        // before draw, and Math.max(1, ...) keeps createBitmap from getting a zero size.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        calloutView.measure(unspecified, unspecified);
        calloutView.layout(0, 0, calloutView.getMeasuredWidth(), calloutView.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, calloutView.getMeasuredWidth()),
                Math.max(1, calloutView.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        calloutView.draw(new Canvas(bitmap));
        // The drawable's intrinsic size is in dp, as the map fragment scales it by the density.
        bitmap.setDensity(mMapView.getResources().getDisplayMetrics().densityDpi);
        mDrawable = new BitmapDrawable(bitmap);
        // With the bitmap at the screen density and the target at 160, a 300 px wide bitmap on a
        // 320 dpi screen reports an intrinsic width of 150.
        mDrawable.setTargetDensity(DisplayMetrics.DENSITY_DEFAULT);
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    public GeoPoint getCoordinate() {
        return mCoordinate;
    }

    /** Where the callout shows on the map view. */
    private Rect getBounds() {
        Point p = mMapView.geopointToPixelProjection(mCoordinate);
        Bitmap bitmap = mDrawable.getBitmap();
        // The bubble's bottom edge sits the focused icon's height above the marker point, centred
        // horizontally. For example, a 200 px wide bitmap at x 500 spans 400 to 600.
        int bottom = p.y - mMarkerHeight;
        return new Rect(p.x - bitmap.getWidth() / 2, bottom - bitmap.getHeight(),
                p.x - bitmap.getWidth() / 2 + bitmap.getWidth(), bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // A recycled bitmap is skipped, because drawing it would throw.
        if (mDrawable == null || mDrawable.getBitmap().isRecycled()) {
            return;
        }
        Rect bounds = getBounds();
        canvas.drawBitmap(mDrawable.getBitmap(), bounds.left, bounds.top, null);
    }

    @Override
    public boolean isCalloutTapped(MotionEvent event) {
        // Uses the same bounds as draw, in view pixels, so a tap is hit-tested exactly where the
        // bubble shows.
        return mDrawable != null && getBounds().contains((int) event.getX(), (int) event.getY());
    }
}
