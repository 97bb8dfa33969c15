// Stand-in for the OSM map view library's IMapInteractionListener: what OsmMapView tells its owner.
package com.android.lib.map.osm.controller;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.android.lib.map.osm.overlay.MapMarker;

public interface IMapInteractionListener {
    /** A tap that hit no marker and no callout. */
    void onMapSingleTapConfirmed(MotionEvent motionEvent);

    void onMapLongClick(MotionEvent motionEvent);

    /** The finger that dragged the map was lifted. */
    void onMapStopPanning();

    /** Sees every touch first; returning true keeps it from the map. */
    boolean onMapTouchEvent(MotionEvent motionEvent);

    /** The user changed the zoom level (double tap or pinch); zooming from code does not call it. */
    void onMapZoomChanged(int newZoomLevel);

    void onMapMarkerTap(MapMarker mapMarker);

    /** A tap on an overlay whose isCalloutTapped answers true. */
    void onMapCalloutTap(MotionEvent motionEvent);

    /** Called after the map has drawn its markers and overlays. */
    void onMapDraw(Canvas canvas);
}
