package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.ContentSyncHelper;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;
import com.fendario.android.lib.cityguide.services.thrift.TProtocolService;
import com.fendario.android.lib.cityguide.services.thrift.gen.CityGuideService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.Executor;

import cityguideserver.CityGuideServer;

/**
 * Set-up shared by the trip journal and review tests: the replacement server in-process (the
 * app's config pointed at it), a user signed in through it, background tasks run at once.
 */
final class JournalTesting {

    /** A Facebook token the server links to its Facebook user, so shares to Facebook go through. */
    static final String FACEBOOK_TOKEN = "fb-journal-test";
    /** "The Gull & Anchor", a restaurant of the bundled city. */
    static final int PLACE_ID = 10001;
    static final double PLACE_LAT = 41.8362;
    static final double PLACE_LON = -31.2671;

    static String sToken;

    /** A small PNG, the photo the user picks. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR42mM4EaABRAwQCgAljgUBQTLeRwAAAABJRU5ErkJggg==");

    private JournalTesting() {
    }

    static CityGuideServer startServer() throws Exception {
        CityGuideServer server = CityGuideServer.start(0);
        Properties config = CGContext.getInstance().mConfig;
        config.setProperty("API_THRIFT_URL", server.getBaseUrl() + "/thrift");
        config.setProperty("BETA_API_THRIFT_URL", server.getBaseUrl() + "/thrift");
        config.setProperty("SIGNIN_BASE_URL", server.getBaseUrl() + "/auth");
        forgetSyncHelper();
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable command) {
                command.run();
            }
        });
        UserLoginHelper.logout();
        return server;
    }

    /** Stops the server and leaves no signed-in user or sync helper to the next test. */
    static void stopServer(CityGuideServer server) throws Exception {
        server.stop();
        UserLoginHelper.logout();
        forgetSyncHelper();
    }

    /** The sync helper is a process-wide singleton holding the app context it was made with. */
    private static void forgetSyncHelper() throws Exception {
        Field instance = ContentSyncHelper.class.getDeclaredField("mContentSyncService");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Signs in with Facebook through the server, as the sign-in screen does. */
    static void signIn(CityGuideServer server) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl()
                + "/auth/facebook?access_token=" + FACEBOOK_TOKEN).openConnection();
        connection.setRequestMethod("POST");
        InputStream input = connection.getInputStream();
        JSONObject answer = new JSONObject(new Scanner(input, "UTF-8").useDelimiter("\\A").next());
        input.close();
        sToken = answer.getString("token");
        JSONObject user = new JSONObject();
        user.put("username", "traveller");
        user.put("firstName", "Alex");
        user.put("facebookAccessToken", FACEBOOK_TOKEN);
        UserLoginHelper.login(Robolectric.buildActivity(Activity.class).get(), sToken,
                answer.getLong("expires"), user);
    }

/** Picks a photo in CheckInActivity as the device's picker would hand it back. */
    static void addPhoto(CheckInActivity checkIn) {
        checkIn.findViewById(R.id.addPhotoButton).performClick();
        Intent pick = shadowOf(checkIn).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/1");
        shadowOf(checkIn.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(PNG));
        shadowOf(checkIn).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    static CityGuideService.Client client() {
        return new CityGuideService.Client(TProtocolService.getHttpProtocol(CityGuideService.class,
                CGContext.getInstance().mConfig.getProperty("API_THRIFT_URL")));
    }

    /** Sends the queued user content as Home does when it opens online. */
    static void upload() {
        idle(); // a sync still finishing blocks the next one
        ContentSyncHelper.getInstance(CGContext.getInstance().mContext).uploadUserContentOnly();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) CGContext.getInstance().mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    static void setLocation(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        CGContext.getInstance().mLocationListener.onLocationChanged(location);
    }

    /** The activity the given one started, checked to be of that class, then opened with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks the clickable view that holds the given text, as a finger on that row would. */
    static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view with text " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static View findText(View view, String text) {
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
}
