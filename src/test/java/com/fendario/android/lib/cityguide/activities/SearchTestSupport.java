package com.fendario.android.lib.cityguide.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lib.map.osm.OsmMapView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.fragments.SearchMapFragment;
import com.fendario.android.lib.cityguide.helpers.CurrencyHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.map.ILocationObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * What the search tests share: a fresh process, the search screen opened from Home, searches run
 * on the calling thread, the device's position, and the rows of the result list.
 */
final class SearchTestSupport {

    private SearchTestSupport() {
    }

    /** The screens' AsyncTasks run on the calling thread, their results on the next idle. */
    static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void deviceAt(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    /** The search's and the price formatting's singletons start over, as in a new process. */
    static void freshProcess() throws Exception {
        for (Class<?> type : new Class<?>[] { SearchContextHelper.class, CurrencyHelper.class }) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps Home's row of that title and answers the screen it started. */
    static Intent tapHomeRow(HomeActivity home, int titleId) {
        ViewGroup rows = (ViewGroup) home.findViewById(R.id.homeScrollViewLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.title);
            if (title != null && home.getString(titleId).equals(title.getText().toString())) {
                rows.getChildAt(i).performClick();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no Home row " + home.getString(titleId));
    }

    /** Home's row for one kind of place, and the screen it opens. */
    static SearchFragmentActivity openForKind(int titleId) {
        return open(tapHomeRow(home(), titleId));
    }

    /** Home's map button, and the screen it opens. */
    static SearchFragmentActivity openCityMap() {
        HomeActivity home = home();
        home.findViewById(R.id.mapButton).performClick();
        return open(shadowOf(home).getNextStartedActivity());
    }

    private static ActivityController<SearchFragmentActivity> sController;

    static SearchFragmentActivity open(Intent intent) {
        runTasksInline();
        sController = Robolectric.buildActivity(SearchFragmentActivity.class, intent);
        SearchFragmentActivity activity = sController.setup().get();
        idle();
        return activity;
    }

    /** The search screen comes back to the front, as after a screen it started finishes. */
    static void comeBack() {
        sController.pause().resume();
        idle();
    }

    static SearchMapFragment mapFragment(SearchFragmentActivity activity) {
        return (SearchMapFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_map_tag");
    }

    static OsmMapView mapView(SearchFragmentActivity activity) {
        return (OsmMapView) ((ViewGroup) activity.findViewById(R.id.mapLayout)).getChildAt(0);
    }

    /** The detail or filter panel on top, null when none shows. */
    static Fragment topPanel(SearchFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The places the result list shows, in its order. */
    static List<ILocationObject> results(SearchFragmentActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.searchList);
        List<ILocationObject> results = new ArrayList<ILocationObject>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            results.add((ILocationObject) list.getAdapter().getItem(i));
        }
        return results;
    }
}
