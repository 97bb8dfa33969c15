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
import com.fendario.android.lib.cityguide.map.CGMapMarker;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MShare;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareStatusType;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareType;

/**
 * The user's own places on the map: a long press drops a pin and asks for a name; the named place
 * is stored in "my places", queued for upload, and handed back to the map fragment as the result
 * of request 6.
 */
public class CustomLocationModule {

    public interface CustomLocationModuleListener {
        void onCustomLocationCreated(MapMarker newUserPoiMarker);
    }

    public static final String INTENT_USER_POI_ID = "user_poi_id";
    private static final int REQUEST_CODE_CUSTOM_LOCATION = 6;

    private final SearchMapFragment mFragment;
    private OsmMapView mMapView;
    private GeoPoint mPendingPoint;

    public CustomLocationModule(SearchMapFragment fragment) {
        mFragment = fragment;
    }

    public boolean isCustomLocation(ILocationObject locationObject) {
        return locationObject instanceof MUserPointOfInterest;
    }

    public void onMapLongClick(MotionEvent event, OsmMapView mapView) {
        mMapView = mapView;
        mPendingPoint = getGeoPoint(mapView, event.getX(), event.getY());
        mapView.invalidate();
        showNameDialog(mFragment.getActivity());
    }

    public boolean onMapTouchEvent(MotionEvent event) {
        return false;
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
        pin.setBounds(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
        pin.draw(canvas);
    }

    public void onActivityResult(Intent data, OsmMapView mapView, CustomLocationModuleListener listener) {
        mPendingPoint = null;
        MUserPointOfInterest userPoi = MUserPointOfInterest.getById(data.getIntExtra(INTENT_USER_POI_ID, 0));
        if (userPoi != null) {
            MapMarker marker = new CGMapMarker(userPoi);
            DrawableHelper.setDrawableMarkerForUserPOI(userPoi, marker);
            listener.onCustomLocationCreated(marker);
        }
        mapView.invalidate();
    }

    /** The point under a pixel of the map view, from the view's centre and spans. */
    private static GeoPoint getGeoPoint(OsmMapView mapView, float x, float y) {
        GeoPoint center = mapView.getCenter();
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        double lonPerPixel = mapView.getLongitudeSpanE6(width, height) / (double) Math.max(1, width);
        double latPerPixel = mapView.getLatitudeSpanE6(width, height) / (double) Math.max(1, height);
        return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - height / 2.0) * latPerPixel),
                (int) Math.round(center.getLongitudeE6() + (x - width / 2.0) * lonPerPixel));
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
                        saveCustomLocation(name.length() > 0 ? name : activity.getString(R.string.custom_location_title));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPendingPoint = null;
                        mMapView.invalidate();
                    }
                })
                .show();
    }

    private void saveCustomLocation(String name) {
        MUserPointOfInterest userPoi = new MUserPointOfInterest();
        userPoi.name = name;
        userPoi.latitude = mPendingPoint.getLatitudeE6() / 1E6;
        userPoi.longitude = mPendingPoint.getLongitudeE6() / 1E6;
        userPoi.save();

        MShare share = new MShare();
        share.shareEntityType = 5;
        share.shareEntityId = userPoi.userPointOfInterestId;
        share.shareType = ShareType.TRIPADVISOR.getValue();
        share.status = ShareStatusType.PENDING.getValue();
        share.saveOrUpdateCustomPOIIfExist();

        Intent data = new Intent();
        data.putExtra(INTENT_USER_POI_ID, userPoi.userPointOfInterestId);
        mFragment.onActivityResult(REQUEST_CODE_CUSTOM_LOCATION, Activity.RESULT_OK, data);
    }
}
