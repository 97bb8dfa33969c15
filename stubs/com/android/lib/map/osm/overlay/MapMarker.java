// Stand-in for the OSM map view library's MapMarker: a coordinate with a tag, a ranking position,
// a drawable and a focused drawable with their anchors, and a z-index. OsmMapView draws it and
// hit-tests taps with getBounds.
package com.android.lib.map.osm.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.android.lib.map.osm.GeoPoint;

public class MapMarker implements Comparable<MapMarker> {
    /** Anchors the drawable at its centre. */
    public static final int BOUND_CENTER = 0;
    /** Anchors the drawable at its bottom centre, like a pin. */
    public static final int BOUND_CENTER_BOTTOM = 1;
    /** Anchors the focused drawable at the point given to setDrawableFocusedBound(Point). */
    public static final int BOUND_CUSTOM = 2;
    /** Lower z-indexes are drawn below higher ones; a focused marker is drawn above all. */
    public static final int Z_INDEX_LOW = 0;
    public static final int Z_INDEX_DEFAULT = 1;
    /** A marker without a drawable shows as a dot of this radius. */
    private static final int DOT_RADIUS = 10;
    private static final Paint DOT_PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    static {
        DOT_PAINT.setColor(0xFFD0402B);
    }

    private GeoPoint mCoordinate;
    private final Object mTag;
    private int mPosition;
    private Drawable mDrawable;
    private Drawable mDrawableFocused;
    private int mDrawableBound = BOUND_CENTER_BOTTOM;
    private int mDrawableFocusedBound = BOUND_CENTER_BOTTOM;
    private Point mDrawableFocusedAnchor;
    private int mZIndex = Z_INDEX_DEFAULT;
    private boolean mFocused;

    public MapMarker(GeoPoint coordinate, Object tag) {
        mCoordinate = coordinate;
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public GeoPoint getCoordinate() {
        return mCoordinate;
    }

    public void setCoordinate(GeoPoint coordinate) {
        mCoordinate = coordinate;
    }

    /** Rank of the marker in a result list, 0 when none was set. */
    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public void setDrawableFocused(Drawable drawable) {
        mDrawableFocused = drawable;
    }

    /** The drawable shown while focused: the focused one, or the plain one when none was set. */
    public Drawable getDrawableFocused() {
        return mDrawableFocused != null ? mDrawableFocused : mDrawable;
    }

    public void setDrawableBound(int bound) {
        mDrawableBound = bound;
    }

    public void setDrawableFocusedBound(int bound) {
        mDrawableFocusedBound = bound;
    }

    /** Anchors the focused drawable at this pixel of it. */
    public void setDrawableFocusedBound(Point anchor) {
        mDrawableFocusedBound = BOUND_CUSTOM;
        mDrawableFocusedAnchor = anchor;
    }

    public void setZIndex(int zIndex) {
        mZIndex = zIndex;
    }

    public void setFocused(boolean focused) {
        mFocused = focused;
    }

    /** Drawing order: by z-index, focused last. */
    @Override
    public int compareTo(MapMarker other) {
        return Integer.compare(rank(), other.rank());
    }

    private int rank() {
        return mFocused ? Integer.MAX_VALUE : mZIndex;
    }

    /** Where the marker shows on the view when its coordinate projects to p. */
    public Rect getBounds(Point p) {
        Drawable d = mFocused ? getDrawableFocused() : mDrawable;
        int w = d == null || d.getIntrinsicWidth() < 0 ? 2 * DOT_RADIUS : d.getIntrinsicWidth();
        int h = d == null || d.getIntrinsicHeight() < 0 ? 2 * DOT_RADIUS : d.getIntrinsicHeight();
        int bound = mFocused ? mDrawableFocusedBound : mDrawableBound;
        int ax = w / 2;
        int ay = bound == BOUND_CENTER_BOTTOM ? h : h / 2;
        if (mFocused && bound == BOUND_CUSTOM && mDrawableFocusedAnchor != null) {
            ax = mDrawableFocusedAnchor.x;
            ay = mDrawableFocusedAnchor.y;
        }
        return new Rect(p.x - ax, p.y - ay, p.x - ax + w, p.y - ay + h);
    }

    public void draw(Canvas canvas, Point p) {
        Rect bounds = getBounds(p);
        Drawable d = mFocused ? getDrawableFocused() : mDrawable;
        if (d == null) {
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), DOT_RADIUS, DOT_PAINT);
        } else {
            d.setBounds(bounds);
            d.draw(canvas);
        }
    }
}
