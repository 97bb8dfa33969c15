/*
 * Runs the content update task against the test server and checks that the app moves from its
 * bundled database to the one it downloads. The task from getDownloadContentUpdateNewInstance is
 * executed and waited on, then the test checks the helper's status, the current database name in
 * CGContext, the files on disk, and a point of interest read through the new database.
 */
package com.fendario.android.lib.cityguide.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import cityguideserver.CityGuideServer;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.activities.ScreenTestSupport;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class ContentSyncHelperTest {

    /**
     * Handle of the server the update downloads from, started and stopped around each test.
     */
    private CityGuideServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = ScreenTestSupport.startServer();
    }

    @After
    public void stopServer() throws Exception {
        ScreenTestSupport.stopServer(mServer);
    }

    @Test
    public void contentUpdateDownloadsTheServersDatabaseAndSwitchesToIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CGContext appContext = CGContext.getInstance();
        String bundledDb = appContext.getCityGuideDbName();
        // No last-update time is stored before the first update, which shows the app starts on the
        // bundled database.
        assertNull(PreferenceHelper.get(context, "DB_LAST_UPDATED_TIME"));

        ContentSyncHelper helper = ContentSyncHelper.getInstance(context);
        AsyncTask<Void, Integer, Void> update = helper.getDownloadContentUpdateNewInstance();
        // get blocks until the task has finished, and fails the test with a TimeoutException if
        // that takes more than 60 seconds.
        update.execute().get(60, TimeUnit.SECONDS);

        // mDbStatus is read directly from the helper to confirm the update ended in the up-to-date
        // state.
        assertEquals(ContentSyncHelper.STATUS_UP_TO_DATE, helper.mDbStatus);
        String downloadedDb = appContext.getCityGuideDbName();
        // The downloaded database is stored under a new name, and the bundled file is deleted once
        // the app has switched to it.
        assertNotEquals(bundledDb, downloadedDb);
        assertTrue(appContext.mStorageManager.getDatabasePath(context, downloadedDb).isFile());
        assertFalse(appContext.mStorageManager.getDatabasePath(context, bundledDb).exists());
        // Looking up server id 10001 by name goes through the switched-to database, so it proves
        // model queries now read the downloaded content.
        assertEquals("The Gull & Anchor", MPointOfInterest.getByServerId(10001).name);
    }
}
