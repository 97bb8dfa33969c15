// Stand-in for the OSM map view library's OsmMapView: a plain View that keeps a centre, a zoom
// level, markers and overlays, places them with Web Mercator arithmetic (256-pixel tiles) and draws
// the markers and overlays on a plain background. It fetches and draws no tiles. Taps, long presses, pans and
// the user's zoom gestures (double tap, pinch) go to the IMapInteractionListener.
package com.android.lib.map.osm;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.android.lib.map.osm.controller.IMapInteractionListener;
import com.android.lib.map.osm.overlay.MapMarker;
import com.android.lib.map.osm.overlay.OsmOverlay;
import com.android.lib.map.osm.overlay.OsmPolygonOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OsmMapView extends View {
    private static final int BACKGROUND_COLOR = 0xFFEAE6DC;

    public static class OsmMapViewBuilder {
        /** Kept for the library's tile drawing; the stand-in draws no tiles. */
        Bitmap mMapTileUnavailableBitmap;

        public void setMapTileUnavailableBitmap(Bitmap bitmap) {
            mMapTileUnavailableBitmap = bitmap;
        }
    }

    public interface OnAnimateTranslationListener {
        void onAnimateTranslationEnds();
    }

    private final IMapInteractionListener mListener;
    private final List<MapMarker> mMarkers = new ArrayList<MapMarker>();
    private final List<OsmOverlay> mOverlays = new ArrayList<OsmOverlay>();
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private double mCenterLat;
    private double mCenterLon;
    private int mZoom;
    private int mMinZoom;
    private boolean mPanning;
    private float mPinchScale = 1;

    public OsmMapView(Context context, OsmMapViewBuilder builder, IMapInteractionListener listener) {
        super(context);
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mListener.onMapLongClick(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mPanning = true;
                setCenterPixel(Projection.lonToX(mCenterLon, mZoom) + distanceX,
                        Projection.latToY(mCenterLat, mZoom) + distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomByUser(1);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mPinchScale *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                zoomByUser((int) Math.round(Math.log(mPinchScale) / Math.log(2)));
                mPinchScale = 1;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener.onMapTouchEvent(event)) {
            return true;
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (mPanning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            mPanning = false;
            mListener.onMapStopPanning();
        }
        return true;
    }

    /** A callout overlay takes the tap first, then the topmost marker under it, else the map. */
    private void onTap(MotionEvent e) {
        for (OsmOverlay overlay : new ArrayList<OsmOverlay>(mOverlays)) {
            if (overlay.isCalloutTapped(e)) {
                mListener.onMapCalloutTap(e);
                return;
            }
        }
        List<MapMarker> markers = drawingOrder();
        for (int i = markers.size() - 1; i >= 0; i--) {
            MapMarker marker = markers.get(i);
            if (marker.getBounds(geopointToPixelProjection(marker.getCoordinate()))
                    .contains((int) e.getX(), (int) e.getY())) {
                mListener.onMapMarkerTap(marker);
                return;
            }
        }
        mListener.onMapSingleTapConfirmed(e);
    }

    private void zoomByUser(int levels) {
        int oldZoom = mZoom;
        setZoom(mZoom + levels);
        if (mZoom != oldZoom) {
            mListener.onMapZoomChanged(mZoom);
        }
    }

    private List<MapMarker> drawingOrder() {
        List<MapMarker> markers = new ArrayList<MapMarker>(mMarkers);
        Collections.sort(markers);
        return markers;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND_COLOR);
        for (MapMarker marker : drawingOrder()) {
            marker.draw(canvas, geopointToPixelProjection(marker.getCoordinate()));
        }
        for (OsmOverlay overlay : new ArrayList<OsmOverlay>(mOverlays)) {
            overlay.draw(canvas);
        }
        mListener.onMapDraw(canvas);
    }

    public void addOverlay(OsmOverlay overlay) {
        mOverlays.add(overlay);
        invalidate();
    }

    public void removeOverlay(OsmOverlay overlay) {
        mOverlays.remove(overlay);
        invalidate();
    }

    /** Removes every marker and overlay. */
    public void clear() {
        mMarkers.clear();
        mOverlays.clear();
        invalidate();
    }

    public List<MapMarker> getMarkers() {
        return mMarkers;
    }

    public void addMarker(MapMarker marker) {
        mMarkers.add(marker);
        invalidate();
    }

    public void addMarkers(List<MapMarker> markers) {
        mMarkers.addAll(markers);
        invalidate();
    }

    /** The stand-in shows the markers at once, without fading. */
    public void addMarkersFadeIn(List<MapMarker> markers) {
        addMarkers(markers);
    }

    public void removeMarkers(List<MapMarker> markers) {
        mMarkers.removeAll(markers);
        invalidate();
    }

    public void setMinZoomLevel(int minZoom) {
        mMinZoom = minZoom;
        setZoom(mZoom);
    }

    public int getZoomLevel() {
        return mZoom;
    }

    /** Clamped between the minimum zoom level (at least 0) and 18. */
    public void setZoom(int zoom) {
        mZoom = Math.max(Math.max(0, mMinZoom), Math.min(Projection.MAX_ZOOM, zoom));
        invalidate();
    }

    /** The highest zoom at which the box fits in the view less the padding on each side. */
    public void setZoom(double maxLat, double maxLon, double minLat, double minLon, int paddingWidth,
            int paddingHeight) {
        setZoom(Projection.getZoomLevelFromBox(maxLat, maxLon, minLat, minLon, getWidth() - 2 * paddingWidth,
                getHeight() - 2 * paddingHeight));
    }

    public GeoPoint getCenter() {
        return new GeoPoint((int) Math.round(mCenterLat * 1E6), (int) Math.round(mCenterLon * 1E6));
    }

    public void setCenter(GeoPoint center) {
        setCenter(center.getLatitudeE6() / 1E6, center.getLongitudeE6() / 1E6, getWidth(), getHeight());
    }

    /** The centre is kept in degrees, so the view size given does not change where it lands. */
    public void setCenter(double lat, double lon, int width, int height) {
        mCenterLat = lat;
        mCenterLon = lon;
        invalidate();
    }

    /** Centres on the middle of the box as the map shows it (midway in Mercator y, not in latitude). */
    public void setCenter(double maxLat, double maxLon, double minLat, double minLon) {
        double y = (Projection.latToY(maxLat, 0) + Projection.latToY(minLat, 0)) / 2;
        setCenter(Projection.yToLat(y, 0), (maxLon + minLon) / 2, getWidth(), getHeight());
    }

    private void setCenterPixel(double x, double y) {
        setCenter(Projection.yToLat(y, mZoom), Projection.xToLon(x, mZoom), getWidth(), getHeight());
    }

    /** Latitude span, in microdegrees, of width x height pixels around the centre. */
    public int getLatitudeSpanE6(int width, int height) {
        double y = Projection.latToY(mCenterLat, mZoom);
        return (int) Math.round((Projection.yToLat(y - height / 2.0, mZoom)
                - Projection.yToLat(y + height / 2.0, mZoom)) * 1E6);
    }

    /** Longitude span, in microdegrees, of width x height pixels. */
    public int getLongitudeSpanE6(int width, int height) {
        return (int) Math.round(width * 360.0 / Projection.worldSize(mZoom) * 1E6);
    }

    /** The point's pixel on this view. */
    public Point geopointToPixelProjection(GeoPoint point) {
        double x = Projection.lonToX(point.getLongitudeE6() / 1E6, mZoom) - Projection.lonToX(mCenterLon, mZoom);
        double y = Projection.latToY(point.getLatitudeE6() / 1E6, mZoom) - Projection.latToY(mCenterLat, mZoom);
        return new Point((int) Math.round(x + getWidth() / 2.0), (int) Math.round(y + getHeight() / 2.0));
    }

    /** Fits the view on the markers' box; an empty list changes nothing. */
    public void setCenterAndZoomOnMarkers(List<MapMarker> markers) {
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        for (MapMarker marker : markers) {
            points.add(marker.getCoordinate());
        }
        setCenterAndZoomOnPoints(points);
    }

    private void setCenterAndZoomOnPoints(List<GeoPoint> points) {
        if (points.isEmpty()) {
            return;
        }
        int maxLat = Integer.MIN_VALUE, maxLon = Integer.MIN_VALUE;
        int minLat = Integer.MAX_VALUE, minLon = Integer.MAX_VALUE;
        for (GeoPoint p : points) {
            maxLat = Math.max(maxLat, p.getLatitudeE6());
            maxLon = Math.max(maxLon, p.getLongitudeE6());
            minLat = Math.min(minLat, p.getLatitudeE6());
            minLon = Math.min(minLon, p.getLongitudeE6());
        }
        setZoom(maxLat / 1E6, maxLon / 1E6, minLat / 1E6, minLon / 1E6, 0, 0);
        setCenter(maxLat / 1E6, maxLon / 1E6, minLat / 1E6, minLon / 1E6);
    }

    /** The stand-in holds no tracks, so it fits the markers; false when there are none. */
    public boolean setCenterAndZoomOnTracksAndMarkers() {
        if (mMarkers.isEmpty()) {
            return false;
        }
        setCenterAndZoomOnMarkers(mMarkers);
        return true;
    }

    /** Fits the view on the box of the polygon overlays' points; without any it changes nothing. */
    public void setCenterAndZoomOnPolygons() {
        List<GeoPoint> points = new ArrayList<GeoPoint>();
        for (OsmOverlay overlay : mOverlays) {
            if (overlay instanceof OsmPolygonOverlay) {
                points.addAll(((OsmPolygonOverlay) overlay).getPoints());
            }
        }
        setCenterAndZoomOnPoints(points);
    }

    /** Moves the map content by (dx, dy) pixels over the given time, then tells the listener. */
    public void animateTranslation(final int dx, final int dy, int durationMs,
            final OnAnimateTranslationListener listener) {
        final double startX = Projection.lonToX(mCenterLon, mZoom);
        final double startY = Projection.latToY(mCenterLat, mZoom);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                setCenterPixel(startX - dx * f, startY - dy * f);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimateTranslationEnds();
            }
        });
        animator.start();
    }
}
