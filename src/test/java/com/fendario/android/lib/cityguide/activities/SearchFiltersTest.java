/*
 * Robolectric tests that drive the filter panel of SearchFragmentActivity through its rows,
 * spinners, price buttons and open-now checkbox, then press search and compare the names of the
 * results with fixed sets. Rows that lead to a list screen are handled as Android would:
 * openSelector takes the intent the panel started for a result, builds that screen from it and
 * returns it, and apply presses the screen's Apply and feeds its result code back to the panel.
 * The sStarted field carries that intent from openSelector to apply, so apply must follow the
 * openSelector call for the same screen. Results are compared as TreeSets of names, so their order
 * is not checked here.
 */
package com.fendario.android.lib.cityguide.activities;

import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.comeBack;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.idle;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.openForKind;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.graphics.Point;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.lib.map.osm.GeoPoint;
import com.android.lib.map.osm.OsmMapView;
import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.OpenHoursHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.io.BasicListItemIO;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.models.MHours;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.services.thrift.gen.SortType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class SearchFiltersTest {

    /**
     * Runs before every test so that each one begins from whatever ScreenTestSupport.freshProcess
     * sets up.
     */
    @Before
    public void freshProcess() throws Exception {
        ScreenTestSupport.freshProcess();
    }

    /**
     * Sorted set of result names: order and duplicates are dropped, and every result is cast to
     * MPointOfInterest, so a result of another type throws ClassCastException.
     */
    private static TreeSet<String> names(SearchFragmentActivity activity) {
        TreeSet<String> names = new TreeSet<String>();
        for (ILocationObject place : results(activity)) {
            names.add(((MPointOfInterest) place).name);
        }
        return names;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, or NullPointerException if the id
     * is not in the layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Presses the panel's search button and then runs idle, so the work the search posts has run
     * before the caller asserts anything.
     */
    private static void search(SearchFragmentActivity activity) {
        activity.findViewById(R.id.filterSearchButton).performClick();
        idle();
    }

    /**
     * Intent started by the last openSelector call. It is static, so each openSelector overwrites
     * it, and apply reads whichever value was stored last.
     */
    private static ShadowActivity.IntentForResult sStarted;

    /** Taps a filter row and opens the list screen it starts, as Android would. */
    private static <T extends ListActivity> T openSelector(SearchFragmentActivity activity, int rowId, Class<T> screen) {
        // The click must start an activity for a result. Asserting its class first makes a row
        // that opens the wrong screen fail here, not later inside the built screen.
        activity.findViewById(rowId).performClick();
        sStarted = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), sStarted.intent.getComponent().getClassName());
        // setup() takes the new screen through create, start and resume, so its list is filled
        // before it is returned.
        return Robolectric.buildActivity(screen, sStarted.intent).setup().get();
    }

    /** The list screen's Apply, its result handed back to the filter panel. */
    private static void apply(SearchFragmentActivity activity, ListActivity selector) {
        // Apply must finish the list screen. Its result code is then handed back with null data,
        // so the panel gets the choice from something other than extras on the returned intent.
        selector.findViewById(R.id.headerRightButton).performClick();
        assertTrue(selector.isFinishing());
        shadowOf(activity).receiveResult(sStarted.intent, shadowOf(selector).getResultCode(), null);
        comeBack();
    }

    /** Taps the row of the list screen titled so. */
    private static void tapRow(ListActivity selector, String title) {
        // Linear scan of the adapter comparing BasicListItemIO.mTitle. The first match is clicked,
        // and if nothing matches the test fails with the missing title.
        ListView list = selector.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((BasicListItemIO) list.getAdapter().getItem(i)).mTitle)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void aNeighbourhoodFromTheLocationScreenNarrowsTheSearchToIt() {
        SearchFragmentActivity activity = openForKind(R.string.mobile_cg2_138_fffff8e2);
        // Before any choice is made, the location row shows a string resource followed by "
        // Valmora".
        assertEquals(activity.getString(R.string.mobile_cg2_135_fffff8e2) + " Valmora", text(activity, R.id.filterLocationText));

        LocationFilterSelectorActivity selector = openSelector(activity, R.id.filterLocationRow,
                LocationFilterSelectorActivity.class);
        // Tapping a row on this screen finishes it with no Apply step, and the sort type stays
        // RANKING after the choice.
        tapRow(selector, "Lantern Hill");
        assertTrue(selector.isFinishing());
        assertEquals(SortType.RANKING, SearchContextHelper.getInstance().mSearchFilter.sortDescriptor.type);
        comeBack();
        assertEquals("Lantern Hill", text(activity, R.id.filterLocationText));

        search(activity);
        assertEquals(new TreeSet<String>(Arrays.asList("Lantern Grill", "Trattoria Valle")), names(activity));
        // the map fits the outline: all of it in view, not all of it one zoom level closer; no offer
        // to search the view instead
        assertEquals(View.GONE, activity.findViewById(R.id.redoSearchButton).getVisibility());
        // Projects every outline point to pixels at the current zoom. All of them fit, and one
        // level closer at least one falls outside, so the map uses the closest zoom that still
        // shows the whole outline.
        OsmMapView map = ScreenTestSupport.mapView(activity);
        List<GeoPoint> outline = SearchContextHelper.getInstance().mSearchFilter.mNeighbourhood.polygonPoints;
        assertTrue(inView(map, outline));
        map.setZoom(map.getZoomLevel() + 1);
        assertFalse(inView(map, outline));
    }

    /**
     * A point counts as in view when its pixel lies within 0..width and 0..height, edges included.
     * An empty list gives true.
     */
    private static boolean inView(OsmMapView map, List<GeoPoint> points) {
        for (GeoPoint point : points) {
            Point p = map.geopointToPixelProjection(point);
            if (p.x < 0 || p.y < 0 || p.x > map.getWidth() || p.y > map.getHeight()) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void aLodgingTypeAndAnAmenityAndAPriceChooseTheLodging() {
        SearchFragmentActivity activity = openForKind(R.string.SAT_ta_hotels_tab_ffffffe6);
        // The lodging type screen also finishes on a row tap alone, so comeBack follows with no
        // apply.
        ListActivity lodging = openSelector(activity, R.id.filterLodgingTypeRow, LodgingTypeListSelectorActivity.class);
        tapRow(lodging, activity.getString(R.string.mobile_cg2_65_fffff8e2));
        comeBack();
        assertEquals(activity.getString(R.string.mobile_cg2_65_fffff8e2), text(activity, R.id.filterLodgingTypeText));
        search(activity);
        assertEquals(new TreeSet<String>(Arrays.asList("Lighthouse Keeper's Cottage", "Rosewater B&B")), names(activity));

        // A new screen for the same kind. The expected set below assumes the lodging type chosen
        // above does not carry over into it.
        activity = openForKind(R.string.SAT_ta_hotels_tab_ffffffe6);
        // Amenities use SearchFilterListSelectorActivity, which needs its Apply button, unlike the
        // two screens above.
        ListActivity amenities = openSelector(activity, R.id.filterAmenitiesRow, SearchFilterListSelectorActivity.class);
        tapRow(amenities, "Fitness Center");
        apply(activity, amenities);
        assertEquals("Fitness Center", text(activity, R.id.filterAmenitiesText));
        // under $200 a night
        ((Spinner) activity.findViewById(R.id.hotelPriceSpinner)).setSelection(2);
        // Runs the spinner's selection listener before the search reads the filter.
        idle();
        search(activity);
        assertEquals(new TreeSet<String>(Arrays.asList("Lantern Hill Suites", "Northgate Business Hotel")), names(activity));
    }

    @Test
    public void cuisinesPriceAndMealTypeChooseTheRestaurants() {
        SearchFragmentActivity activity = openForKind(R.string.mobile_cg2_138_fffff8e2);
        ListActivity cuisines = openSelector(activity, R.id.filterCuisinesRow, SearchFilterListSelectorActivity.class);
        tapRow(cuisines, "Seafood");
        apply(activity, cuisines);
        assertEquals("Seafood", text(activity, R.id.filterCuisinesText));
        search(activity);
        assertEquals(new TreeSet<String>(Arrays.asList("Harbour Tapas Bar", "The Gull & Anchor")), names(activity));

        // New screen, so the expected single result comes from the price button alone and not from
        // the cuisine chosen above.
        activity = openForKind(R.string.mobile_cg2_138_fffff8e2);
        // "$": an average under $10
        ((LinearLayout) activity.findViewById(R.id.restaurantPriceLayout)).getChildAt(0).performClick();
        search(activity);
        assertEquals(new TreeSet<String>(Arrays.asList("Cafe Brisa")), names(activity));

        activity = openForKind(R.string.mobile_cg2_138_fffff8e2);
        ((Spinner) activity.findViewById(R.id.mealTypeSpinner)).setSelection(1);
        idle();
        search(activity);
        assertEquals(new TreeSet<String>(Arrays.asList("Cafe Brisa", "Northgate Diner")), names(activity));
    }

    @Test
    public void openNowKeepsTheRestaurantsOpenAtThisHour() {
        SearchFragmentActivity activity = openForKind(R.string.mobile_cg2_138_fffff8e2);
        ((CheckBox) activity.findViewById(R.id.openNowCheckBox)).setChecked(true);
        search(activity);

        // Works out independently, from the stored opening hours, which of the eight places should
        // be open, and then checks this against both the raw result list and the screen's results.
        int today = OpenHoursHelper.getCurrentDayOfWeekDbValue();
        int yesterday = OpenHoursHelper.getPreviousDayOfWeekDbValue(today);
        int now = OpenHoursHelper.getCurrentTimeDbValue();
        TreeSet<String> open = new TreeSet<String>();
        // Copies SearchContextHelper's result list before iterating over it, so the names are read
        // from a snapshot.
        for (ILocationObject place : new ArrayList<ILocationObject>(SearchContextHelper.getInstance().mPlaceResult)) {
            open.add(((MPointOfInterest) place).name);
        }
        TreeSet<String> expected = new TreeSet<String>();
        for (String name : Arrays.asList("The Gull & Anchor", "Cafe Brisa", "Trattoria Valle", "Lantern Grill",
                "Saltmarsh Noodle House", "The Green Fig", "Harbour Tapas Bar", "Northgate Diner")) {
            // The first place with this name. get(0) throws if no place has that name.
            MPointOfInterest poi = MPointOfInterest.getPOIByName(name, 0, 0).get(0);
            for (MHours hours : MHours.getByPointOfInterestServerId(poi.pointOfInterestServerId)) {
                // An entry counts as overnight when it opens at or after its closing time; open
                // equal to closed covers the whole day, because the first branch then needs only
                // open <= now.
                boolean overnight = hours.open >= hours.closed;
                // dayOfWeek is a bit mask ANDed with the day value. The first branch is today's
                // entry, already open and not yet closed (or running past midnight). The second is
                // yesterday's overnight entry, still before its closing time. For example, with
                // open 22 and closed 2 in the units getCurrentTimeDbValue uses, now 1 matches only
                // through yesterday's bit.
                if ((hours.dayOfWeek & today) != 0 && hours.open <= now && (overnight || hours.closed > now)
                        || overnight && (hours.dayOfWeek & yesterday) != 0 && hours.closed > now) {
                    expected.add(name);
                }
            }
        }
        assertEquals(expected, open);
        assertEquals(expected, names(activity));
    }
}
