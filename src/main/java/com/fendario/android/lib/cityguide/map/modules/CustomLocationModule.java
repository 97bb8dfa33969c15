/*
 * Turns map long presses into either creating or moving a user place. A press off every user-place
 * marker stores the point as mPendingPoint, which onMapDraw paints as a pin, and opens a name
 * dialog. Saving stores a new MUserPointOfInterest, queues a pending share, and calls the
 * fragment's onActivityResult with request code 6 and the new id. This module's onActivityResult
 * turns such an id into a marker for the listener. A press on a user-place marker hands it to
 * MoveMapMarkerHelper, whose listener saves the new spot; onMapLongClick must have set mMapView
 * before onMapDraw or the cancel button need it.
 */
package com.fendario.android.lib.cityguide.map.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.lib.map.osm.GeoPoint;
import com.android.lib.map.osm.OsmMapView;
import com.android.lib.map.osm.overlay.MapMarker;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.fragments.SearchMapFragment;
import com.fendario.android.lib.cityguide.helpers.DrawableHelper;
import com.fendario.android.lib.cityguide.helpers.MoveMapMarkerHelper;
import com.fendario.android.lib.cityguide.map.CGMapMarker;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MShare;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareStatusType;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareType;

/**
 * The user's own places on the map: a long press drops a pin and asks for a name; the named place
 * is stored in "my places", queued for upload, and handed back to the map fragment as the result
 * of request 6. A long press on one of these places picks its marker up to move it.
 */
public class CustomLocationModule {

    public interface CustomLocationModuleListener {
        void onCustomLocationCreated(MapMarker newUserPoiMarker);
    }

    public static final String INTENT_USER_POI_ID = "user_poi_id";
    private static final int REQUEST_CODE_CUSTOM_LOCATION = 6;

    private final SearchMapFragment mFragment;
    private OsmMapView mMapView;
    /**
     * The dropped point awaiting a name. While non-null the pin keeps being drawn, and
     * saveCustomLocation reads it.
     */
    private GeoPoint mPendingPoint;
    private final MoveMapMarkerHelper mMoveMarkerHelper;

    public CustomLocationModule(SearchMapFragment fragment) {
        mFragment = fragment;
        mMoveMarkerHelper = new MoveMapMarkerHelper(new MoveMapMarkerHelper.MoveMapMarkerListener() {
            @Override
            public void onMapMarkerMoved(MapMarker marker) {
                // The cast holds for moves started here, since onMapLongClick starts moving only
                // markers tagged with an MUserPointOfInterest.
                saveMovedLocation((MUserPointOfInterest) marker.getTag(), marker.getCoordinate());
                mFragment.onMapMarkerMoved(marker);
            }
        });
    }

    public boolean isCustomLocation(ILocationObject locationObject) {
        return locationObject instanceof MUserPointOfInterest;
    }

    public void onMapLongClick(MotionEvent event, OsmMapView mapView) {
        mMapView = mapView;
        // Markers are tested in getMarkers order, against bounds at their current screen position,
        // and the first hit wins. A press on any other kind of marker drops a new pin instead.
        for (MapMarker marker : mapView.getMarkers()) {
            if (marker.getTag() instanceof MUserPointOfInterest && marker.getBounds(mapView
                    .geopointToPixelProjection(marker.getCoordinate())).contains((int) event.getX(), (int) event.getY())) {
                mMoveMarkerHelper.startMoving(mapView, marker);
                return;
            }
        }
        // The redraw lets onMapDraw show the pin while the name dialog is open.
        mPendingPoint = MoveMapMarkerHelper.getGeoPoint(mapView, event.getX(), event.getY());
        mapView.invalidate();
        showNameDialog(mFragment.getActivity());
    }

    public boolean onMapTouchEvent(MotionEvent event) {
        // Returns true only when the move helper used the event, so the map can otherwise handle
        // it as usual.
        return mMoveMarkerHelper.onTouchEvent(event);
    }

    /** Draws the dropped pin until the place is named or the dialog is cancelled. */
    public void onMapDraw(Canvas canvas) {
        if (mPendingPoint == null || mMapView == null) {
            return;
        }
        Drawable pin = mMapView.getResources().getDrawable(R.drawable.map_marker_custom);
        Point p = mMapView.geopointToPixelProjection(mPendingPoint);
        int w = pin.getIntrinsicWidth();
        int h = pin.getIntrinsicHeight();
        // The pin's bottom centre sits on the point. For example, a 40x60 pin at (100, 200) covers
        // x 80 to 120 and y 140 to 200.
        pin.setBounds(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
        pin.draw(canvas);
    }

    public void onActivityResult(Intent data, OsmMapView mapView, CustomLocationModuleListener listener) {
        // Cleared first so the pin goes away whatever the result. A missing id extra looks up 0,
        // and a null lookup just skips the marker.
        mPendingPoint = null;
        MUserPointOfInterest userPoi = MUserPointOfInterest.getById(data.getIntExtra(INTENT_USER_POI_ID, 0));
        if (userPoi != null) {
            MapMarker marker = new CGMapMarker(userPoi);
            DrawableHelper.setDrawableMarkerForUserPOI(userPoi, marker);
            listener.onCustomLocationCreated(marker);
        }
        mapView.invalidate();
    }

    private void showNameDialog(final Activity activity) {
        final EditText nameView = new EditText(activity);
        nameView.setHint(R.string.custom_location_name_hint);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.custom_location_title)
                .setView(nameView)
                .setPositiveButton(R.string.custom_location_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameView.getText().toString().trim();
                        // A blank name falls back to the dialog's title text.
                        saveCustomLocation(name.length() > 0 ? name : activity.getString(R.string.custom_location_title));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling drops the pending point and redraws, so the pin disappears.
                        mPendingPoint = null;
                        mMapView.invalidate();
                    }
                })
                .show();
    }

    private void saveCustomLocation(String name) {
        MUserPointOfInterest userPoi = new MUserPointOfInterest();
        userPoi.name = name;
        // Converts from E6 integers to degrees, so 48858000 becomes 48.858.
        userPoi.latitude = mPendingPoint.getLatitudeE6() / 1E6;
        userPoi.longitude = mPendingPoint.getLongitudeE6() / 1E6;
        userPoi.save();
        // Queues a pending share with entity type 5 and the place's local id, read after save.
        pendingShare(5, userPoi.userPointOfInterestId).saveOrUpdateCustomPOIIfExist();

        Intent data = new Intent();
        data.putExtra(INTENT_USER_POI_ID, userPoi.userPointOfInterestId);
        mFragment.onActivityResult(REQUEST_CODE_CUSTOM_LOCATION, Activity.RESULT_OK, data);
    }

    /**
     * The moved place keeps its new spot and is queued to be sent again; the server's copy at the
     * old spot, if it was sent already, is queued for removal.
     */
    private void saveMovedLocation(MUserPointOfInterest shown, GeoPoint point) {
        // Updates the object tagged on the marker as well, so the marker shown keeps the new spot.
        shown.latitude = point.getLatitudeE6() / 1E6;
        shown.longitude = point.getLongitudeE6() / 1E6;
        // the stored place, which an upload since the marker was made may have given its server id
        MUserPointOfInterest userPoi = MUserPointOfInterest.getById(shown.userPointOfInterestId);
        userPoi.latitude = shown.latitude;
        userPoi.longitude = shown.longitude;
        // A positive server id means the place has a server copy. Only then is a second share,
        // with entity type 12 and that server id, queued.
        if (userPoi.pointOfInterestServerId > 0) {
            pendingShare(12, userPoi.pointOfInterestServerId).save();
        }
        userPoi.save();
        // Uses the same queueing call as for a new place, after the new spot is stored.
        pendingShare(5, userPoi.userPointOfInterestId).saveOrUpdateCustomPOIIfExist();
    }

    private static MShare pendingShare(int shareEntityType, int shareEntityId) {
        // Every share built here has the same fixed share type and PENDING status; only the entity
        // type and id vary.
        return MShare.create(ShareType.TRIPADVISOR, shareEntityType, shareEntityId, ShareStatusType.PENDING);
    }
}
