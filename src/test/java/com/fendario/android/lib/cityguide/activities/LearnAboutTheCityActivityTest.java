/*
 * Tests LearnAboutTheCityActivity as it loads its categories from a CityGuideServer over Thrift,
 * opens one category's text in TextActivity, and shows an alert when the server cannot be reached.
 * openAsHomeDoes points the shared config at the given URL, then polls the main looper until the
 * list adapter is set, an alert appears, or 10 seconds pass.
 */
package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;

import cityguideserver.CityGuideServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class LearnAboutTheCityActivityTest {

    /** Opened as Home's learn-about-the-city row opens it; waits for the server's answer. */
    private static LearnAboutTheCityActivity openAsHomeDoes(String thriftUrl) throws Exception {
        // The URL is written into the shared CGContext config before the activity is built, so the
        // activity's request goes to that URL.
        CGContext.getInstance().mConfig.setProperty("API_THRIFT_URL", thriftUrl);
        LearnAboutTheCityActivity activity = Robolectric.buildActivity(LearnAboutTheCityActivity.class).setup().get();
        // Polls every 20 ms up to a 10000 ms deadline. On timeout the activity is returned as it
        // is, so the assertions fail instead of the test hanging.
        long end = System.currentTimeMillis() + 10000;
        while (activity.getListAdapter() == null && ShadowAlertDialog.getLatestAlertDialog() == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // idle runs the tasks posted to the main thread, which is how a finished background
            // load reaches the screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void showsTheCategoriesAndOpensTheirTexts() throws Exception {
        // Port 0 lets the server choose a free port; getBaseUrl gives the one actually used.
        CityGuideServer server = CityGuideServer.start(0);
        LearnAboutTheCityActivity activity;
        try {
            activity = openAsHomeDoes(server.getBaseUrl() + "/thrift");
        } finally {
            // The server is stopped once the list is loaded, so the checks and clicks below use
            // only data already fetched.
            server.stop();
        }
        ListAdapter adapter = activity.getListAdapter();
        // Nine entries. getItem returns the category names as plain strings.
        assertEquals(9, adapter.getCount());
        assertEquals("Overview", adapter.getItem(0));
        assertEquals("Getting around", adapter.getItem(3));
        assertEquals("Practical information", adapter.getItem(6));
        ListView list = activity.getListView();
        assertEquals("History", ((TextView) adapter.getView(2, null, list)).getText().toString());

        // Clicking position 5 opens TextActivity with header "Getting around", title "On foot" and
        // text starting "The old town is best walked".
        list.performItemClick(adapter.getView(5, null, list), 5, 5);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), intent.getComponent().getClassName());

        TextActivity text = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        assertEquals("Getting around", ((TextView) text.findViewById(R.id.headerTitle)).getText().toString());
        assertEquals("On foot", ((TextView) text.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) text.findViewById(R.id.text)).getText().toString().startsWith("The old town is best walked"));
        ((HeaderActionBarView) text.findViewById(R.id.header)).getRightButton().performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
    }

    @Test
    public void withoutTheServerItSaysAConnectionIsNeeded() throws Exception {
        // Loopback port 1 is expected to refuse the connection, so no adapter is set and an alert
        // is shown.
        LearnAboutTheCityActivity activity = openAsHomeDoes("http://127.0.0.1:1/thrift");
        assertNull(activity.getListAdapter());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
