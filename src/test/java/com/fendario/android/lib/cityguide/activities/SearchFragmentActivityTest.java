/*
 * Robolectric tests of SearchFragmentActivity from the user's side. They cover the filter panel
 * giving way to ranked results in the drawer and on the map, kinds whose results are listed at
 * once, list rows reused for another result, and the city map with its default layers. They also
 * cover searching again after the map moves, the layers dialog, the map position being restored,
 * and marker callouts and the detail panel with back navigation. The last group covers making one
 * of my places by a long press and dragging it, with the new position uploaded to a local
 * CityGuideServer. Screens, the map and sync are reached through ScreenTestSupport. The local
 * helpers turn results of four model types into names and find a map marker by that name.
 */
package com.fendario.android.lib.cityguide.activities;

import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.deviceAt;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.idle;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.mapFragment;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.mapView;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.openCityMap;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.openForKind;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.results;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.topPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lib.map.osm.GeoPoint;
import com.android.lib.map.osm.OsmMapView;
import com.android.lib.map.osm.overlay.MapMarker;
import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.fragments.CustomPOIDetailFragment;
import com.fendario.android.lib.cityguide.fragments.POIDetailFragment;
import com.fendario.android.lib.cityguide.fragments.SearchFilterFragment;
import com.fendario.android.lib.cityguide.fragments.SearchMapFragment;
import com.fendario.android.lib.cityguide.helpers.MoveMapMarkerHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MAtm;
import com.fendario.android.lib.cityguide.models.MBookmark;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MShare;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.views.POIListItemView;
import com.fendario.android.lib.cityguide.views.TransitItemView;
import com.fendario.android.lib.cityguide.services.thrift.gen.CustomLocation;
import com.fendario.android.lib.common.views.SlidingDrawerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cityguideserver.CityGuideServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class SearchFragmentActivityTest {

    /**
     * Runs before every test so that each one begins from whatever ScreenTestSupport.freshProcess
     * sets up.
     */
    @Before
    public void freshProcess() throws Exception {
        ScreenTestSupport.freshProcess();
    }

    private static boolean drawerOpen(SearchFragmentActivity activity) {
        return ((SlidingDrawerView) activity.findViewById(R.id.slidingDrawer)).isOpened();
    }

    /**
     * Keeps the order of the list, unlike a set, so the tests can check ranking. Anything that is
     * not a point of interest, ATM or transit stop is cast to MUserPointOfInterest, so any other
     * type throws ClassCastException.
     */
    private static List<String> names(List<ILocationObject> places) {
        List<String> names = new ArrayList<String>();
        for (ILocationObject place : places) {
            names.add(place instanceof MPointOfInterest ? ((MPointOfInterest) place).name
                    : place instanceof MAtm ? ((MAtm) place).name
                    : place instanceof MTransitStop ? ((MTransitStop) place).name : ((MUserPointOfInterest) place).name);
        }
        return names;
    }

    /**
     * Returns the first marker whose tag has this name. Every tag must be an ILocationObject, and
     * if no marker matches the test fails.
     */
    private static MapMarker markerOf(SearchFragmentActivity activity, String name) {
        for (MapMarker marker : mapView(activity).getMarkers()) {
            if (names(java.util.Collections.singletonList((ILocationObject) marker.getTag())).get(0).equals(name)) {
                return marker;
            }
        }
        throw new AssertionError("no marker for " + name);
    }

    /**
     * A lone ACTION_UP event at the given pixel, with the down time equal to the event time.
     */
    private static MotionEvent tapAt(Point p) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0);
    }

    @Test
    public void restaurantsOpenOnTheFilterThenShowRankedResultsInTheListAndOnTheMap() {
        SearchFragmentActivity activity = openForKind(R.string.mobile_cg2_138_fffff8e2);
        // At first the screen shows the filter panel and has no results, so nothing is searched
        // until the search button is pressed.
        assertTrue(topPanel(activity) instanceof SearchFilterFragment);
        assertTrue(results(activity).isEmpty());

        activity.findViewById(R.id.filterSearchButton).performClick();
        idle();
        // After the search, the panel closes and the drawer opens. There are eight ranked results,
        // and the map shows one marker for each.
        assertNull(topPanel(activity));
        assertTrue(drawerOpen(activity));
        List<ILocationObject> results = results(activity);
        assertEquals(8, results.size());
        assertEquals("The Gull & Anchor", names(results).get(0));
        assertEquals("Trattoria Valle", names(results).get(1));
        assertEquals(8, mapView(activity).getMarkers().size());
    }

    @Test
    public void inTheCityTheBestFitComesFirst() {
        // at the Saltmarsh Noodle House, ranked 6th of the 8 restaurants
        deviceAt(41.8223, -31.2704);
        // The device position is set before the screen opens, so the search ranks from there
        // instead of from the default order seen in the test above.
        SearchFragmentActivity activity = openForKind(R.string.mobile_cg2_138_fffff8e2);
        activity.findViewById(R.id.filterSearchButton).performClick();
        idle();
        assertEquals("Saltmarsh Noodle House", names(results(activity)).get(0));
    }

    @Test
    public void ticketsSavesMetroAtmsAndMyPlacesAreListedDirectly() {
        // A saved bookmark and one of my places are stored before the screens open, so the two
        // lists that expect one entry have something to show.
        MBookmark saved = new MBookmark();
        saved.bookmarkEntityType = 1;
        saved.bookmarkEntityTypeId = 30002;
        saved.save();
        MUserPointOfInterest myPlace = new MUserPointOfInterest();
        myPlace.name = "Aunt Rosa's";
        myPlace.latitude = 41.84;
        myPlace.longitude = -31.26;
        myPlace.save();

        // rows, first and counts run in parallel: rows[i] is the kind opened, first[i] the name
        // expected at the top and counts[i] the expected number of results.
        int[] rows = { R.string.mobile_cgg56_1ad3, R.string.mw_mysaves_ffffdfce, R.string.mobile_cg7_1ad3,
                R.string.mobile_cg2_80_fffff8e2, R.string.mobile_cg2_85_fffff8e2 };
        String[] first = { "Valmora Maritime Museum", "Old Harbour Lighthouse", "Coral Cove", "Valmora Savings Bank",
                "Aunt Rosa's" };
        int[] counts = { 5, 1, 8, 5, 1 };
        for (int i = 0; i < rows.length; i++) {
            SearchFragmentActivity activity = openForKind(rows[i]);
            // Each of these kinds skips the filter panel and opens straight into the drawer of
            // results.
            assertNull(topPanel(activity));
            assertTrue(drawerOpen(activity));
            List<ILocationObject> results = results(activity);
            assertEquals(first[i], names(results).get(0));
            assertEquals(counts[i], results.size());
        }
    }

    @Test
    public void aRowReusedForAnotherResultShowsThatResult() throws Exception {
        MUserPointOfInterest myPlace = new MUserPointOfInterest();
        myPlace.name = "Aunt Rosa's";
        myPlace.latitude = 41.84;
        myPlace.longitude = -31.26;
        myPlace.save();
        SearchFragmentActivity activity = openForKind(R.string.mobile_cg2_138_fffff8e2);
        activity.findViewById(R.id.filterSearchButton).performClick();
        idle();
        MPointOfInterest restaurant = (MPointOfInterest) results(activity).get(0);
        LayoutInflater inflater = LayoutInflater.from(activity);

        // a row that showed one of my places, then a restaurant: the restaurant's price shows
        POIListItemView place = (POIListItemView) inflater.inflate(R.layout.poi_list_item, null, false);
        // A single holder is bound twice, which imitates a list view recycling the row for another
        // item.
        POIListItemView.ViewHolder placeHolder = place.initView();
        place.setViewForCustomPOI(myPlace, placeHolder, null);
        place.setViewForPOI(restaurant, placeHolder, null);
        TextView price = (TextView) place.findViewById(R.id.price);
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals("$$$", price.getText().toString());

        // a stop row bound to another stop while the first one's line icons were still being
        // drawn: the later stop's lines stay
        List<ILocationObject> stops = results(openForKind(R.string.mobile_cg7_1ad3));
        final MTransitStop first = (MTransitStop) stops.get(0);
        MTransitStop second = (MTransitStop) stops.get(1);
        // With the first stop's image cleared, binding it starts drawing its line icons. The
        // second bind comes before that drawing ends.
        first.mLinesImage = null;
        TransitItemView stop = (TransitItemView) inflater.inflate(R.layout.transit_list_item, null, false);
        TransitItemView.ViewHolder stopHolder = stop.initView();
        stop.setViewForTransit(first, stopHolder, null, (MPointOfInterest) null, true, 4);
        stop.setViewForTransit(second, stopHolder, null, (MPointOfInterest) null, true, 0);
        // Waits until the first stop's image has been drawn, so its late result has had the chance
        // to reach the row. idle then runs anything it posted before the check that the row shows
        // the second stop's bitmap.
        ScreenTestSupport.idleUntil(() -> first.mLinesImage != null, 10000);
        idle();
        ImageView lines = (ImageView) stop.findViewById(R.id.transitLinesImageView);
        assertSame(second.mLinesImage, ((BitmapDrawable) lines.getDrawable()).getBitmap());
    }

    @Test
    public void theMapButtonShowsTheDefaultLayersSearchesAgainWhenMovedAndTakesNewLayers() {
        SearchFragmentActivity activity = openCityMap();
        // Opened from the city map, the drawer stays closed and markers are shown for the default
        // layers.
        assertFalse(drawerOpen(activity));
        // hotels, restaurants and attractions, with B&Bs and specialty lodging left out
        assertEquals(5 + 8 + 7, mapView(activity).getMarkers().size());

        // the map moved to the north of the island and zoomed in: only what is in view
        OsmMapView map = mapView(activity);
        SearchMapFragment fragment = mapFragment(activity);
        // Zoom and centre are set straight on the view, so the test calls onMapZoomChanged itself
        // to make the fragment react as it would to a user's move.
        map.setZoom(15);
        map.setCenter(41.8585, -31.2405, map.getWidth(), map.getHeight());
        fragment.onMapZoomChanged(15);
        idle();
        SearchContextHelper searchContext = SearchContextHelper.getInstance();
        // The search filter now has a latitude bound, and the results and markers match each other
        // one for one.
        assertTrue(searchContext.mSearchFilter.isSetMaxLat());
        List<String> inView = names(results(activity));
        assertTrue(inView.contains("Northgate Business Hotel"));
        assertFalse(inView.contains("The Gull & Anchor"));
        assertEquals(inView.size(), map.getMarkers().size());

        // the layers dialog: ATMs on
        activity.findViewById(R.id.overlayController).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView rows = dialog.getListView();
        // Finds every layer row whose title matches the resource string and clicks a row view
        // built fresh by the adapter. The neutral button then closes the dialog, and idle lets the
        // new search run.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (activity.getString(R.string.mobile_cg2_80_fffff8e2).equals(
                    ((com.fendario.android.lib.cityguide.io.MapOverlayListItemIO) rows.getAdapter().getItem(i)).mTitle)) {
                rows.getAdapter().getView(i, null, rows).performClick();
            }
        }
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The filter now includes entity type 2097152L, and an ATM appears among the results.
        assertTrue(searchContext.mSearchFilter.isSearchEntityTypeContains(2097152L));
        assertTrue(names(results(activity)).contains("Northgate Station ATM"));
    }

    @Test
    public void theMapButtonOpensTheMapWhereTheUserLeftIt() {
        HomeActivity home = ScreenTestSupport.home();
        home.findViewById(R.id.mapButton).performClick();
        // The same intent the map button started is used to open both screens, so the second one
        // shows where the first was left.
        Intent mapButton = shadowOf(home).getNextStartedActivity();
        ActivityController<SearchFragmentActivity> left = Robolectric.buildActivity(SearchFragmentActivity.class,
                mapButton).setup();
        idle();
        OsmMapView map = mapView(left.get());
        map.setZoom(16);
        map.setCenter(41.8601, -31.2277, map.getWidth(), map.getHeight());
        // The full teardown (pause, stop, destroy) gives the screen the chance to save the map's
        // zoom and centre before the new one opens.
        left.pause().stop().destroy();

        map = mapView(ScreenTestSupport.openSearch(mapButton));
        assertEquals(16, map.getZoomLevel());
        // Coordinates are held as integer millionths of a degree, so dividing by 1E6 gives
        // degrees, and the tolerance of 1E-6 is one such unit.
        assertEquals(41.8601, map.getCenter().getLatitudeE6() / 1E6, 1E-6);
        assertEquals(-31.2277, map.getCenter().getLongitudeE6() / 1E6, 1E-6);
        assertFalse(map.getMarkers().isEmpty());
    }

    @Test
    public void theMapComesBackWhenItsViewIsMadeAgain() {
        SearchFragmentActivity activity = openCityMap();
        SearchMapFragment fragment = mapFragment(activity);
        OsmMapView map = mapView(activity);
        // Detaching and attaching the fragment makes it build its view again. assertSame then
        // requires the same OsmMapView instance to be put back, not a new map.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commit();
        idle();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        idle();
        assertSame(map, mapView(activity));
    }

    @Test
    public void aMarkerShowsItsCalloutThenItsDetailAndBackClosesThePanelsInOrder() {
        SearchFragmentActivity activity = openCityMap();
        SearchMapFragment fragment = mapFragment(activity);
        OsmMapView map = mapView(activity);
        MapMarker marker = markerOf(activity, "Harbourview Inn");
        // The marker is centred first so that its callout and the tap point below fall inside the
        // map.
        map.setCenter(marker.getCoordinate());

        fragment.onMapMarkerTap(marker);
        Point p = map.geopointToPixelProjection(marker.getCoordinate());
        // the callout sits above the marker; its right part opens the detail
        MotionEvent tap = tapAt(new Point(p.x + 30, p.y - marker.getDrawableFocused().getIntrinsicHeight() - 10));
        fragment.onMapCalloutTap(tap);
        idle();
        assertTrue(topPanel(activity) instanceof POIDetailFragment);
        assertEquals("Harbourview Inn", ((android.widget.TextView) activity.findViewById(R.id.detailTitle)).getText().toString());

        // point me there: the panel steps aside for the map, centred on the place
        activity.findViewById(R.id.pointMeThereButton).performClick();
        idle();
        assertNull(topPanel(activity));
        GeoPoint center = map.getCenter();
        // The tolerance is 2 millionths of a degree of latitude.
        assertEquals(marker.getCoordinate().getLatitudeE6(), center.getLatitudeE6(), 2);

        // back brings the panel back, then closes it, then leaves
        activity.onBackPressed();
        idle();
        assertTrue(topPanel(activity) instanceof POIDetailFragment);
        activity.onBackPressed();
        idle();
        assertNull(topPanel(activity));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A long press in the middle of the map, at 41.84,-31.26, and the name dialog answered. */
    private static void longPressToMakeAPlace(SearchFragmentActivity activity, String name) {
        // With zoom 16 and the map centred on 41.84,-31.26, a long press on the middle pixel lands
        // on those coordinates. The dialog's view is the name field, and its positive button makes
        // the place.
        OsmMapView map = mapView(activity);
        map.setZoom(16);
        map.setCenter(41.8400, -31.2600, map.getWidth(), map.getHeight());
        long now = SystemClock.uptimeMillis();
        mapFragment(activity).onMapLongClick(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                map.getWidth() / 2f, map.getHeight() / 2f, 0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aLongPressOnTheMapMakesAPlaceKeptInMyPlaces() {
        SearchFragmentActivity activity = openCityMap();
        longPressToMakeAPlace(activity, "Beach hut");

        MUserPointOfInterest place = (MUserPointOfInterest) markerOf(activity, "Beach hut").getTag();
        // The place is stored within 0.0005 degrees of the pressed spot, and one pending share of
        // entity type 5 is queued for upload.
        assertEquals(41.84, place.latitude, 0.0005);
        assertEquals(-31.26, place.longitude, 0.0005);
        assertEquals(1, MShare.countPendingByShareEntityType(5));

        // The new place heads the list for this kind.
        SearchFragmentActivity myPlaces = openForKind(R.string.mobile_cg2_85_fffff8e2);
        assertEquals("Beach hut", names(results(myPlaces)).get(0));
    }

    @Test
    public void oneOfMyPlacesIsMovedByALongPressAndADragAndTheServerGetsTheNewSpot() throws Exception {
        // The server is stopped in the finally block, so a failed assertion does not leave it
        // running for later tests.
        CityGuideServer server = ScreenTestSupport.startServerOnFreePort();
        try {
            String token = ScreenTestSupport.signIn();
            SearchFragmentActivity activity = openCityMap();
            longPressToMakeAPlace(activity, "Beach hut");
            // Uploads the pending changes before the move, so the final upload below sends the
            // moved position.
            ScreenTestSupport.upload();
            OsmMapView map = mapView(activity);
            long now = SystemClock.uptimeMillis();

            // a long press on its pin picks it up; it is dropped 100 pixels to the east
            MapMarker hut = markerOf(activity, "Beach hut");
            Point p = map.geopointToPixelProjection(hut.getCoordinate());
            // Presses 5 pixels above the pin's point and then lets a second pass with the finger
            // down, so the press counts as a long press that picks up the pin. The move and the
            // lift end 100 pixels to the east.
            map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            map.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_MOVE, p.x + 50, p.y, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, p.x + 100, p.y, 0));
            idle();
            // The expected spot is worked out from the drop pixel. Both the marker and the stored
            // place must carry its longitude.
            GeoPoint dropped = MoveMapMarkerHelper.getGeoPoint(map, p.x + 100, p.y);
            assertEquals(dropped.getLongitudeE6(), hut.getCoordinate().getLongitudeE6());
            MUserPointOfInterest place = (MUserPointOfInterest) hut.getTag();
            assertEquals(dropped.getLongitudeE6() / 1E6, MUserPointOfInterest.getById(place.userPointOfInterestId).longitude, 1E-6);
            // The move leaves exactly one pending share of type 5.
            assertEquals(1, MShare.countPendingByShareEntityType(5));
            // focused, its callout above it opens its detail
            Point at = map.geopointToPixelProjection(hut.getCoordinate());
            mapFragment(activity).onMapCalloutTap(tapAt(new Point(at.x + 30,
                    at.y - hut.getDrawableFocused().getIntrinsicHeight() - 10)));
            idle();
            assertTrue(topPanel(activity) instanceof CustomPOIDetailFragment);

            ScreenTestSupport.upload();
            // After the second upload the server holds exactly one custom location for this city,
            // and its longitude is the dropped one.
            List<CustomLocation> onServer = ScreenTestSupport.client().getCustomLocations(token,
                    CGContext.getInstance().mCityGuideEverytrailId);
            assertEquals(1, onServer.size());
            assertEquals(dropped.getLongitudeE6() / 1E6, onServer.get(0).coordinate.longitude, 1E-6);
        } finally {
            ScreenTestSupport.stopServer(server);
        }
    }
}
