/*
 * Shows an OpenStreetMap view with a marker for the device's location and compass heading, limits
 * zooming out to about the city's extent, and keeps the map's center and zoom in preferences
 * across fragment destruction. The map view and location overlay are built once in onCreate and
 * re-attached to each new layout in onCreateView. onCreateView then sets the zoom-out limit, wires
 * the toolbar and restores the saved position. Location and orientation updates arrive only
 * between onResume and onPause, and each is pushed into the overlay before a redraw. The toolbar's
 * current-location button switches between centering on the user and framing the city center box.
 */
package com.fendario.android.lib.cityguide.fragments;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.lib.map.osm.GeoPoint;
import com.android.lib.map.osm.OsmMapView;
import com.android.lib.map.osm.Projection;
import com.android.lib.map.osm.controller.IMapInteractionListener;
import com.android.lib.map.osm.overlay.MapMarker;
import com.android.lib.map.osm.overlay.OsmLocationOverlay;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.views.MapToolbarView;
import com.fendario.android.lib.common.helpers.PreferenceHelper;
import com.fendario.android.lib.common.location.TALocationClient;
import com.fendario.android.lib.common.utils.DisplayUtil;

public class MapFragment extends CGFragment implements IMapInteractionListener, TALocationClient.TALocationListener,
    SensorEventListener, MapToolbarView.IMapToolbarListener {
  /**
   * Created once per fragment instance in onCreate, so it outlives each inflated layout and is
   * moved from one layout to the next.
   */
  protected OsmMapView mOsmMapView;
  protected OsmLocationOverlay mLocationOverlay;
  /**
   * Zero means not computed yet; once set, later calls to initMapMaxZoomOutLevel reuse the value
   * instead of recomputing it.
   */
  private int mMaxZoomOutLevel = 0;
  private SensorManager mSensorManager;
  protected MapToolbarView mMapToolbarView;
  /**
   * Minimum zoom applied when centering on the user; a map already zoomed in closer keeps its
   * zoom.
   */
  private static final int DEFAULT_ZOOM_FOR_CURRENT_LOCATION = 15;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    OsmMapView.OsmMapViewBuilder mapBuilder = new OsmMapView.OsmMapViewBuilder();
    mapBuilder.setMapTileUnavailableBitmap(BitmapFactory.decodeResource(getResources(),
        R.drawable.map_tile_unavailable));

    // The application context is passed, so the map view and overlay, which outlive this
    // fragment's views, refer to the application rather than to the activity.
    Context context = getActivity().getApplicationContext();

    mOsmMapView = new OsmMapView(context, mapBuilder, this);
    mLocationOverlay = new OsmLocationOverlay(context, mapBuilder, mOsmMapView);
    // Seeds the marker with the last known fix so it can be drawn before onNewLocation delivers
    // the first update.
    mLocationOverlay.setLocation(mAppContext.mLocationListener.getLastKnownLocation());
    mOsmMapView.addOverlay(mLocationOverlay);

    // Kept for registering in onResume and unregistering in onPause; both places check it for
    // null.
    mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_map, null);

    RelativeLayout mapContainer = (RelativeLayout) rootView.findViewById(R.id.mapLayout);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // The map view is created in code and added with MATCH_PARENT so it fills the layout
    // container. A recreated view takes it from the layout of the view it had before.
    if (mOsmMapView.getParent() != null) {
      ((ViewGroup) mOsmMapView.getParent()).removeView(mOsmMapView);
    }
    mapContainer.addView(mOsmMapView, layoutParams);

    // The zoom-out limit is applied before the saved state is restored, and restoreMapState runs
    // last in this method.
    this.initMapMaxZoomOutLevel();
    this.initMapToolbar(rootView);
    this.restoreMapState();
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    mAppContext.mLocationListener.addLocationListener(this);
    if (mSensorManager != null) {
      // The orientation sensor reports azimuth in values[0], which onSensorChanged reads; a device
      // without this sensor gets no heading updates.
      Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
      if (sensor != null) {
        mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Both listeners are removed, so a paused fragment gets no location or sensor callbacks.
    mAppContext.mLocationListener.removeLocationListener(this);
    if (mSensorManager != null) {
      mSensorManager.unregisterListener(this);
    }
  }

  @Override
  public void onDestroy() {
    // saveMapState reads the center and zoom from the map view, so it runs before clear().
    this.saveMapState();
    mOsmMapView.clear();
    super.onDestroy();
  }

  private void initMapMaxZoomOutLevel() {
    if (mMaxZoomOutLevel == 0) {
      // The display size is used because the map view has no measured size yet when this runs from
      // onCreateView. For example, if the city box fits at level 12, the minimum zoom becomes 11,
      // one level further out than the fit.
      mMaxZoomOutLevel = Projection.getZoomLevelFromBox(CityLocationHelper.CITY_MAX_LAT,
          CityLocationHelper.CITY_MAX_LON, CityLocationHelper.CITY_MIN_LAT, CityLocationHelper.CITY_MIN_LON,
          DisplayUtil.getWidth(getActivity()), DisplayUtil.getHeight(getActivity()));
      mMaxZoomOutLevel--;
    }
    mOsmMapView.setMinZoomLevel(mMaxZoomOutLevel);
  }

  private void initMapToolbar(View rootView) {
    mMapToolbarView = (MapToolbarView) rootView.findViewById(R.id.mapToolbarLayout);
    mMapToolbarView.init(this);
  }

  /**
   * Needs the map view to be laid out, because its width and height feed both the zoom fit and the
   * centering.
   */
  protected void setCenterAndZoomOnEntireCity() {
    int zoomLevel = Projection.getZoomLevelFromBox(CityLocationHelper.CITY_CENTER_MAX_LAT,
        CityLocationHelper.CITY_CENTER_MAX_LON, CityLocationHelper.CITY_CENTER_MIN_LAT,
        CityLocationHelper.CITY_CENTER_MIN_LON, this.getMapWidth(), this.getMapHeight());
    mOsmMapView.setZoom(zoomLevel);

    double[] center = getCenterOfTheCity();
    mOsmMapView.setCenter(center[0], center[1], getMapWidth(), getMapHeight());

    // The flag passed here (true) and in setCenterAndZoomOnUserLocation (false) sets the button
    // image that onCurrentLocationButtonClicked reads through isCenterOnMyLocationImage to choose
    // its next action.
    mMapToolbarView.updateMyLocationButtonImage(true);
  }

  private double[] getCenterOfTheCity() {
    // Midpoint of the center box: max minus half the span; for example, a max of 48.90 and a min
    // of 48.80 give 48.90 - 0.05 = 48.85.
    double centerLat = CityLocationHelper.CITY_CENTER_MAX_LAT
        - ((CityLocationHelper.CITY_CENTER_MAX_LAT - CityLocationHelper.CITY_CENTER_MIN_LAT) / 2.0D);
    double centerLon = CityLocationHelper.CITY_CENTER_MAX_LON
        - ((CityLocationHelper.CITY_CENTER_MAX_LON - CityLocationHelper.CITY_CENTER_MIN_LON) / 2.0D);
    return new double[] { centerLat, centerLon };
  }

  protected void setCenterAndZoomOnUserLocation() {
    Location loc = mAppContext.mLocationListener.getLastKnownLocation();
    if (loc == null) {
      Toast.makeText(getActivity(), getString(R.string.mobile_cgGK_18_fffff8e2), Toast.LENGTH_SHORT).show();
    } else {
      // Only zooms in: at level 12 the map goes to 15, while at 17 it stays at 17.
      if (mOsmMapView.getZoomLevel() < DEFAULT_ZOOM_FOR_CURRENT_LOCATION) {
        mOsmMapView.setZoom(DEFAULT_ZOOM_FOR_CURRENT_LOCATION);
      }
      mOsmMapView.setCenter(loc.getLatitude(), loc.getLongitude(), this.getMapWidth(), this.getMapHeight());
      mMapToolbarView.updateMyLocationButtonImage(false);
    }
  }

  private int getMapWidth() {
    return mOsmMapView.getWidth();
  }

  private int getMapHeight() {
    return mOsmMapView.getHeight();
  }

  /**
   * All three values must be present; otherwise the map keeps its current zoom and center.
   * Coordinates are stored as integer microdegrees, so 48856600 means 48.8566.
   */
  private void restoreMapState() {
    Integer latitude = (Integer) PreferenceHelper.get(getActivity().getApplicationContext(),
        PreferenceConst.MAP_CENTER_LAT_E6);
    Integer longitude = (Integer) PreferenceHelper.get(getActivity().getApplicationContext(),
        PreferenceConst.MAP_CENTER_LON_E6);
    Integer zoom = (Integer) PreferenceHelper.get(getActivity().getApplicationContext(),
        PreferenceConst.MAP_ZOOM_LEVEL);
    if (latitude != null && longitude != null && zoom != null) {
      mOsmMapView.setZoom(zoom);
      mOsmMapView.setCenter(new GeoPoint(latitude, longitude));
    }
  }

  private void saveMapState() {
    Context c = getActivity().getApplicationContext();
    GeoPoint center = mOsmMapView.getCenter();
    PreferenceHelper.set(c, PreferenceConst.MAP_CENTER_LAT_E6, center.getLatitudeE6());
    PreferenceHelper.set(c, PreferenceConst.MAP_CENTER_LON_E6, center.getLongitudeE6());
    PreferenceHelper.set(c, PreferenceConst.MAP_ZOOM_LEVEL, mOsmMapView.getZoomLevel());
  }

  /**
   * Returns {top, right, bottom, left} in degrees, each being the center plus or minus half the
   * span. For example, with a center latitude of 48850000 and a span of 20000, top is 48.86 and
   * bottom is 48.84. The spans are measured over the map width minus 10 px, and integer halving
   * drops one microdegree when a span is odd.
   */
  protected Double[] getMapBounds() {
    Double[] bounds = new Double[4];
    GeoPoint mapCenter = this.mOsmMapView.getCenter();
    int latitudeSpanE6 = this.mOsmMapView.getLatitudeSpanE6(mOsmMapView.getWidth() - 10, this.getMapHeight());
    int longitudeSpanE6 = this.mOsmMapView.getLongitudeSpanE6(mOsmMapView.getWidth() - 10, this.getMapHeight());

    int leftE6 = mapCenter.getLongitudeE6() - (longitudeSpanE6 / 2);
    int rightE6 = mapCenter.getLongitudeE6() + (longitudeSpanE6 / 2);
    int topE6 = mapCenter.getLatitudeE6() + (latitudeSpanE6 / 2);
    int bottomE6 = mapCenter.getLatitudeE6() - (latitudeSpanE6 / 2);

    double left = leftE6 / 1e6;
    double right = rightE6 / 1e6;
    double top = topE6 / 1e6;
    double bottom = bottomE6 / 1e6;

    bounds[0] = top;
    bounds[1] = right;
    bounds[2] = bottom;
    bounds[3] = left;
    return bounds;
  }

  /**
   * The map interaction callbacks below take no action in this class.
   */
  @Override
  public void onMapSingleTapConfirmed(MotionEvent motionEvent) {
  }

  @Override
  public void onMapLongClick(MotionEvent motionEvent) {
  }

  @Override
  public void onMapStopPanning() {
  }

  @Override
  public boolean onMapTouchEvent(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public void onMapZoomChanged(int newZoomLevel) {

  }

  @Override
  public void onMapMarkerTap(MapMarker mapMarker) {

  }

  @Override
  public void onMapCalloutTap(MotionEvent motionEvent) {
  }

  @Override
  public void onMapDraw(Canvas canvas) {

  }

  // Handle the GPS Location data.
  @Override
  public void onNewLocation(Location location) {
    // The overlay gets the new fix and the map is invalidated to redraw it; any exception is
    // printed and swallowed inside the callback.
    try {
      mLocationOverlay.setLocation(location);
      mOsmMapView.invalidate();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  // Handle the compass data.
  @Override
  public void onSensorChanged(SensorEvent event) {
    try {
      // The overlay is updated and redrawn only when setHeading returns true. In that case it gets
      // the listener's stored heading from getHeading, not the raw azimuth.
      float magneticHeading = event.values[0];
      if (mAppContext.mLocationListener.setHeading(magneticHeading)) {
        mLocationOverlay.setHeading(mAppContext.mLocationListener.getHeading());
        mOsmMapView.invalidate();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onCurrentLocationButtonClicked() {
    // Outside the city the map always frames the city center box. Inside the city, a missing fix
    // shows a message, and otherwise the button image picks between the user's location and the
    // city.
    if (CityLocationHelper.isUserLocationInCity()) {
      Location loc = mAppContext.mLocationListener.getLastKnownLocation();
      if (loc == null) {
        Toast.makeText(getActivity(), getString(R.string.mobile_cgGK_18_fffff8e2), Toast.LENGTH_SHORT).show();
      } else if (mMapToolbarView.isCenterOnMyLocationImage()) {
        this.setCenterAndZoomOnUserLocation();
      } else {
        this.setCenterAndZoomOnEntireCity();
      }
    } else {
      this.setCenterAndZoomOnEntireCity();
    }
  }
}
