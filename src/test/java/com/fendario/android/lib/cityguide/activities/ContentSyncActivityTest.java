/*
 * Drives ContentSyncActivity under Robolectric against a local CityGuideServer that setUp starts
 * and tearDown stops for each test. Most tests press the update button, block in waitForTheSync
 * until the ContentSyncHelper singleton reports the run finished, and then check the database
 * name, stored rows, preferences, and the text and visibility of each section layout. The cases
 * are a successful update that keeps the user's places, a download with the server stopped,
 * pausing a running download, and pending saves that HomeActivity uploads and a later update
 * brings back.
 */
package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.ContentSyncHelper;
import com.fendario.android.lib.cityguide.models.MBookmark;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.services.thrift.gen.Save;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cityguideserver.CityGuideServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class ContentSyncActivityTest {

    /**
     * aFailedDownloadKeepsTheDatabaseAndShowsTheError reassigns this field after stopping the
     * server, so tearDown stops the instance that is running.
     */
    private CityGuideServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = ScreenTestSupport.startServer();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        ScreenTestSupport.stopServer(mServer);
    }

    /**
     * Looks up the view with this id below parent, casts it to TextView and returns its text as a
     * String; the cast throws ClassCastException if the id names another kind of view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so any view in the activity's window can be found,
     * not only those in the content view.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The helper is looked up per application, so it is the same instance the activity drives. The
     * wait ends only when both conditions hold: the helper is not syncing, and the photo status
     * has left STATUS_NEED_TO_UPDATE. The limit is 120000 ms.
     */
    private static void waitForTheSync() throws Exception {
        final ContentSyncHelper sync = ContentSyncHelper.getInstance(RuntimeEnvironment.getApplication());
        ScreenTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !sync.isSyncing() && sync.mPhotoStatus != ContentSyncHelper.STATUS_NEED_TO_UPDATE;
            }
        }, 120000);
    }

    @Test
    public void updateDownloadsTheContentAndKeepsTheUsersPlaces() throws Exception {
        // A place the user created before the update; the count after the sync shows it survives
        // the move to a new database.
        MUserPointOfInterest place = new MUserPointOfInterest();
        place.name = "Our flat";
        place.save();
        // The name is taken before the update so the test can tell the update switched to a
        // database with a different name.
        String oldDbName = CGContext.getInstance().getCityGuideDbName();

        ActivityController<ContentSyncActivity> controller = Robolectric.buildActivity(ContentSyncActivity.class).setup();
        Activity screen = controller.get();
        View reviews = screen.findViewById(R.id.reviewsUpdateLayout);
        // Before any update, the reviews section shows its updates-available marker and the button
        // has its initial label. My Trip says sign-in is required, because no user signs in during
        // this test.
        assertEquals(View.VISIBLE, reviews.findViewById(R.id.updatesAvailable).getVisibility());
        assertEquals(mContext.getString(R.string.mobile_cg2_2_fffff8e2), text(screen, R.id.updateButtonTextView));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.myTripLayout).findViewById(R.id.signRequiredMsg).getVisibility());

        // The click starts the sync, and waitForTheSync holds the test until it ends.
        screen.findViewById(R.id.updateButton).performClick();
        waitForTheSync();

        assertNotEquals(oldDbName, CGContext.getInstance().getCityGuideDbName());
        assertEquals(1, new MUserPointOfInterest().countOf());
        // Each of the map, reviews and photos sections must hide its marker and report an update
        // dated today.
        for (int section : new int[] {R.id.mapUpdateLayout, R.id.reviewsUpdateLayout, R.id.photosUpdateLayout}) {
            View layout = screen.findViewById(section);
            assertEquals(View.GONE, layout.findViewById(R.id.updatesAvailable).getVisibility());
            assertTrue(text(layout, R.id.contentUpdated).startsWith("Updated: Today"));
        }
        assertEquals(mContext.getString(R.string.mobile_cgGK_24_fffff8e2), text(screen, R.id.updateButtonTextView));
        // back on the screen, the footer tells the date of the update
        controller.pause().resume();
        // The footer is checked by prefix only, because the date follows the fixed text.
        assertTrue(text(screen, R.id.lastUpdatedTextView).startsWith(mContext.getString(R.string.mobile_cg2_3_fffff8e2)));
    }

    @Test
    public void aFailedDownloadKeepsTheDatabaseAndShowsTheError() throws Exception {
        // With the server stopped before the click, the download fails on the network.
        mServer.stop();
        String oldDbName = CGContext.getInstance().getCityGuideDbName();
        Activity screen = Robolectric.buildActivity(ContentSyncActivity.class).setup().get();
        screen.findViewById(R.id.updateButton).performClick();
        waitForTheSync();

        // After the failure the old database name is still in use, its file is still on disk, and
        // no last-update time has been stored.
        assertEquals(oldDbName, CGContext.getInstance().getCityGuideDbName());
        assertTrue(CGContext.getInstance().mStorageManager.getDatabasePath(mContext, oldDbName).exists());
        assertEquals(null, PreferenceHelper.get(mContext, "DB_LAST_UPDATED_TIME"));
        // The error text is compared exactly, including the space before the line break.
        assertEquals("Update Interrupted \nNetwork Error", text(screen.findViewById(R.id.reviewsUpdateLayout), R.id.contentUpdated));
        // A new server goes into mServer so tearDown has a running instance to stop.
        mServer = ScreenTestSupport.startServer();
    }

    @Test
    public void pauseStopsTheUpdate() {
        ContentSyncHelper sync = ContentSyncHelper.getInstance(mContext);
        // Setting the download status directly makes the screen open as if an update were running,
        // with no network work, so the button shows the updating label.
        sync.mDbStatus = ContentSyncHelper.STATUS_DOWNLOADING;
        Activity screen = Robolectric.buildActivity(ContentSyncActivity.class).setup().get();
        assertEquals(mContext.getString(R.string.mobile_offline_updating_ffffeaf4), text(screen, R.id.updateButtonTextView));

        // While a download runs, the same button stops it; the helper then reports it is not
        // syncing and the button goes back to its initial label.
        screen.findViewById(R.id.updateButton).performClick();
        assertTrue(!sync.isSyncing());
        assertEquals(mContext.getString(R.string.mobile_cg2_2_fffff8e2), text(screen, R.id.updateButtonTextView));
    }

    @Test
    public void theUsersPendingSavesGoToTheServerAndComeBack() throws Exception {
        // The token returned here is used below to read the signed-in user's saves from the
        // server.
        String token = ScreenTestSupport.signIn();
        MBookmark save = new MBookmark();
        save.bookmarkEntityType = 1;
        save.bookmarkEntityTypeId = 10002;
        // Stores a pending save for entity type 1 and id 10002, which raises the count of items
        // waiting to sync to 1.
        save.saveAndShareIfNotExist(2);
        assertEquals(1, ContentSyncHelper.getItemsToSyncCount());

        // the home screen uploads what is pending when it opens
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits up to 30000 ms for the pending queue to empty after HomeActivity opens.
        ScreenTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ContentSyncHelper.getItemsToSyncCount() == 0;
            }
        }, 30000);
        boolean onServer = false;
        // Scans the server's saves for this guide; a location id of 10002 on any of them sets the
        // flag.
        for (Save saved : ScreenTestSupport.client().getSaves(token, CGContext.getInstance().mCityGuideEverytrailId)) {
            onServer |= saved.locationId == 10002;
        }
        assertTrue(onServer);

        // an update brings the user's saves back into the new database
        MBookmark.deleteAll();
        Activity screen = Robolectric.buildActivity(ContentSyncActivity.class).setup().get();
        screen.findViewById(R.id.updateButton).performClick();
        waitForTheSync();
        assertEquals(1, new MBookmark().countOf());
        assertEquals(mContext.getString(R.string.mobile_cg2_13_fffff8e2),
                text(screen.findViewById(R.id.myTripLayout), R.id.contentSynced));
    }
}
