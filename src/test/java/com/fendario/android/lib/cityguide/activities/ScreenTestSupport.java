package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.lib.map.osm.OsmMapView;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.fragments.SearchMapFragment;
import com.fendario.android.lib.cityguide.helpers.ContentSyncHelper;
import com.fendario.android.lib.cityguide.helpers.CurrencyHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;
import com.fendario.android.lib.cityguide.map.ILocationObject;
import com.fendario.android.lib.cityguide.services.thrift.TProtocolService;
import com.fendario.android.lib.cityguide.services.thrift.gen.CityGuideService;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cityguideserver.CityGuideServer;

/**
 * What the app's tests share: a fresh start of the app's singletons, the replacement server on the
 * config's port (the bundled content's picture URLs name it), a user signed in through it, the
 * device's network and position, background work, and finding and opening screens.
 */
public final class ScreenTestSupport {

    /**
     * The fixed port the app's config and the bundled content's picture URLs name. Two runs at
     * once on one machine clash on it.
     */
    static final int SERVER_PORT = 8765;

    /** A Facebook token the server links to its Facebook user, so shares to Facebook go through. */
    static final String FACEBOOK_TOKEN = "fb-journal-test";
    /** "The Gull & Anchor", a restaurant of the bundled city. */
    static final int PLACE_ID = 10001;
    static final double PLACE_LAT = 41.8362;
    static final double PLACE_LON = -31.2671;
    /** The package prefix of the other guides' apps. */
    static final String PREFIX = "com.fendario.android.lib.";

    /** A small PNG, the photo the user picks. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR42mM4EaABRAwQCgAljgUBQTLeRwAAAABJRU5ErkJggg==");

    /** The server's token of the user the last signIn signed in. */
    static String sToken;

    /**
     * The last search screen's controller, kept for comeBack. It stays null until openSearch.
     */
    private static ActivityController<SearchFragmentActivity> sSearch;

    private ScreenTestSupport() {
    }

    /** The app's process-wide singletons start over, as in a new process, with nobody signed in. */
    public static void freshProcess() throws Exception {
        // Nulling these singletons makes each getInstance build a new one, as a new process would.
        clearStatic(ContentSyncHelper.class, "mContentSyncService");
        clearStatic(CurrencyHelper.class, "mCurrencyHelper");
        clearStatic(SearchContextHelper.class, "mSearchContextHelper");
        clearStatic(HomeActivity.class, "mContentUpdateDialogShowed");
        // This field is a primitive short, so it is reset with setShort. clearStatic's set(null,
        // null) would throw IllegalArgumentException on it.
        Field count = SettingActivity.class.getDeclaredField("mSettingsEasterEggCount");
        count.setAccessible(true);
        count.setShort(null, (short) 0);
        UserLoginHelper.logout();
    }

    /**
     * For static reference fields only. A primitive field throws IllegalArgumentException.
     */
    static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A fresh process (see freshProcess) and the replacement server the app's config names. */
    public static CityGuideServer startServer() throws Exception {
        freshProcess();
        return CityGuideServer.start(SERVER_PORT);
    }

    /**
     * A fresh process and the replacement server on a free port, the app's config pointed at it
     * (for tests that need no bundled picture, so other runs on the machine cannot clash).
     */
    static CityGuideServer startServerOnFreePort() throws Exception {
        freshProcess();
        // Port 0 lets the system pick a free port, and getBaseUrl then names the port picked.
        CityGuideServer server = CityGuideServer.start(0);
        // Thrift, beta thrift and sign-in all point at this one server.
        Properties config = CGContext.getInstance().mConfig;
        config.setProperty("API_THRIFT_URL", server.getBaseUrl() + "/thrift");
        config.setProperty("BETA_API_THRIFT_URL", server.getBaseUrl() + "/thrift");
        config.setProperty("SIGNIN_BASE_URL", server.getBaseUrl() + "/auth");
        return server;
    }

    /** Stops the server and leaves no signed-in user or singleton to the next test. */
    public static void stopServer(CityGuideServer server) throws Exception {
        // A null server is tolerated, for a setUp that failed before the server started.
        if (server != null) {
            server.stop();
        }
        freshProcess();
    }

    /** Signs in with Facebook through the server, as the sign-in screen does; answers the token. */
    static String signIn() throws Exception {
        String base = CGContext.getInstance().mConfig.getProperty("SIGNIN_BASE_URL");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/facebook?access_token="
                + FACEBOOK_TOKEN).openConnection();
        connection.setRequestMethod("POST");
        InputStream input = connection.getInputStream();
        // The "\\A" delimiter reads the whole body as one token. An empty body throws
        // NoSuchElementException.
        JSONObject answer = new JSONObject(new Scanner(input, "UTF-8").useDelimiter("\\A").next());
        input.close();
        // Stored first, so tests can call the server as this user through client().
        sToken = answer.getString("token");
        JSONObject user = new JSONObject();
        user.put("username", "traveller");
        user.put("firstName", "Alex");
        user.put("facebookAccessToken", FACEBOOK_TOKEN);
        // login wants an activity. A bare one is built but never created.
        UserLoginHelper.login(Robolectric.buildActivity(Activity.class).get(), sToken,
                answer.getLong("expires"), user);
        return sToken;
    }

    static CityGuideService.Client client() {
        // The URL is read at each call, so a client made after startServerOnFreePort reaches the
        // free-port server.
        return new CityGuideService.Client(TProtocolService.getHttpProtocol(CityGuideService.class,
                CGContext.getInstance().mConfig.getProperty("API_THRIFT_URL")));
    }

    /** Sends the queued user content as Home does when it opens online. */
    static void upload() {
        idle(); // a sync still finishing blocks the next one
        ContentSyncHelper.getInstance(CGContext.getInstance().mContext).uploadUserContentOnly();
        // Delivers the upload's results posted to the main looper.
        idle();
    }

    /** The device loses its network (Robolectric's default is connected). */
    static void goOffline() {
        // A null active network is how the app sees "offline".
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    static void goOnline() {
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The device's GPS reports that position. */
    public static void deviceAt(double latitude, double longitude) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the fix is simulated, so the provider counts as available.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries the current time, so it does not read as an old position.
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    /** The screens' AsyncTasks run on the calling thread, their results on the next idle. */
    static void runTasksInline() {
        // Call before any screen starts a task. doInBackground then runs synchronously, and
        // onPostExecute still needs idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    static void idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The condition gets one last check after the deadline. With timeoutMs 1000 and a 20 ms
        // sleep, that is about 50 rounds.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    static HomeActivity home() {
        // Each call builds a new Home, created, started and resumed, so it reflects current
        // storage.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps Home's row of that title and answers the screen it started. */
    static Intent tapHomeRow(HomeActivity home, String title) {
        // Only Home's direct rows are searched. It answers null if the click started nothing.
        ViewGroup rows = (ViewGroup) home.findViewById(R.id.homeScrollViewLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView rowTitle = (TextView) rows.getChildAt(i).findViewById(R.id.title);
            if (rowTitle != null && title.equals(rowTitle.getText().toString())) {
                rows.getChildAt(i).performClick();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no Home row " + title);
    }

    /** The row (a child of the group) whose title reads the given name. */
    static View rowTitled(ViewGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView title = (TextView) group.getChildAt(i).findViewById(R.id.title);
            // contentEquals compares against any CharSequence, styled text included.
            if (title != null && name.contentEquals(title.getText())) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /** The activity the given one started, checked to be of that class, then opened with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Taking the next started intent consumes it, so successive calls walk the started screens
        // in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built from the intent so the extras arrive. idle() then runs whatever the screen posted
        // while starting.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks the clickable view that holds the given text, as a finger on that row would. */
    static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view with text " + text, view);
        // The text is often on a child view, so the search climbs to the nearest ancestor that
        // handles the click.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View findText(View view, String text) {
        // Depth-first, and the first match wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks a photo in CheckInActivity as the device's picker would hand it back. */
    static void addPhoto(CheckInActivity checkIn) {
        checkIn.findViewById(R.id.addPhotoButton).performClick();
        Intent pick = shadowOf(checkIn).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/1");
        // The photo's stream must be registered before the result arrives, because the screen
        // reads it then.
        shadowOf(checkIn.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
        shadowOf(checkIn).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Puts the guide's app on the device: its package with a launcher activity. */
    static void installGuide(String normalizedName) {
        // For "x" this gives package "com.fendario.android.lib.x" with activity
        // "com.fendario.android.lib.x.Main".
        ComponentName main = new ComponentName(PREFIX + normalizedName, PREFIX + normalizedName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Home's row for one kind of place, and the search screen it opens. */
    static SearchFragmentActivity openForKind(int titleId) {
        HomeActivity home = home();
        return openSearch(tapHomeRow(home, home.getString(titleId)));
    }

    /** Home's map button, and the search screen it opens. */
    static SearchFragmentActivity openCityMap() {
        HomeActivity home = home();
        home.findViewById(R.id.mapButton).performClick();
        return openSearch(shadowOf(home).getNextStartedActivity());
    }

    static SearchFragmentActivity openSearch(Intent intent) {
        // The search screen starts tasks as it opens, so inline execution must already be in
        // place.
        runTasksInline();
        sSearch = Robolectric.buildActivity(SearchFragmentActivity.class, intent);
        SearchFragmentActivity activity = sSearch.setup().get();
        idle();
        return activity;
    }

    /** The search screen comes back to the front, as after a screen it started finishes. */
    static void comeBack() {
        // Pause then resume replays onPause and onResume, as returning to the front does.
        sSearch.pause().resume();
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
        // Reads the adapter, so it covers every result, not only the rows on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            results.add((ILocationObject) list.getAdapter().getItem(i));
        }
        return results;
    }
}
