/*
 * Each test starts a fresh in-process server on a free port, runs background tasks inline and
 * signs in. The screens and the sync then run against real server answers, and the server is
 * stopped after each test. Tests drive Home and the check-in screens with clicks. They then
 * compare the local rows in MCheckIn, MShare and MRecent with what the client reads back from the
 * server.
 */
package com.fendario.android.lib.cityguide.activities;

import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.PLACE_ID;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.PLACE_LAT;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.PLACE_LON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.ContentSyncHelper;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;
import com.fendario.android.lib.cityguide.models.MCheckIn;
import com.fendario.android.lib.cityguide.models.MRecent;
import com.fendario.android.lib.cityguide.models.MShare;
import com.fendario.android.lib.cityguide.services.thrift.gen.CheckIn;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cityguideserver.CityGuideServer;

/**
 * Checking in from Home: chosen from the suggestions or from the nearby prompt, queued while
 * offline, then created and shared on the server by the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /**
     * Set in setUp and stopped in tearDown, so every test gets its own server.
     */
    private CityGuideServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = ScreenTestSupport.startServerOnFreePort();
        ScreenTestSupport.runTasksInline();
        ScreenTestSupport.signIn();
    }

    @After
    public void tearDown() throws Exception {
        ScreenTestSupport.stopServer(mServer);
    }

    /** Opens CheckInActivity through Home's "+" menu and the suggestion list, at the nearest place. */
    private static CheckInActivity openCheckInFromMenu() {
        HomeActivity home = ScreenTestSupport.home();
        home.findViewById(R.id.callToActionButton).performClick();
        home.findViewById(R.id.actionCheckInButton).performClick();
        CheckInSuggestionListActivity suggestions = ScreenTestSupport.next(home, CheckInSuggestionListActivity.class);
        // Clicks the first suggestion in the list.
        shadowOf(suggestions.getListView()).performItemClick(0);
        return ScreenTestSupport.next(suggestions, CheckInActivity.class);
    }

    @Test
    public void checkInOfflineWaitsInTheQueueThenTheUploadCreatesAndSharesIt() throws Exception {
        ScreenTestSupport.deviceAt(PLACE_LAT, PLACE_LON);
        ScreenTestSupport.goOffline();
        CheckInActivity checkIn = openCheckInFromMenu();
        assertEquals("The Gull & Anchor", ((TextView) checkIn.findViewById(R.id.poiName)).getText().toString());
        ((EditText) checkIn.findViewById(R.id.comment)).setText("Grilled sardines by the water");
        ((CheckBox) checkIn.findViewById(R.id.facebookShare)).setChecked(true);
        ScreenTestSupport.addPhoto(checkIn);
        checkIn.findViewById(R.id.checkInButton).performClick();

        // Even offline, the screen closes and a toast says the check-in was queued rather than
        // sent.
        assertTrue(checkIn.isFinishing());
        assertEquals(checkIn.getString(R.string.check_in_queued), ShadowToast.getTextOfLatestToast());
        MCheckIn stored = new MCheckIn().fetchAll().get(0);
        assertEquals(PLACE_ID, stored.entityId);
        // A server id of 0 marks a check-in not yet sent. The tests below use -1 for an upload
        // under way and a positive id once the server has created it.
        assertEquals(0, stored.checkInServerId);
        assertEquals(1, MCheckIn.countPendingCheckins());
        // The one check-in, with sharing checked and one photo, leaves three pending shares split
        // two and one over the two share entity types.
        assertEquals(2, MShare.countPendingByShareEntityType(1));
        assertEquals(1, MShare.countPendingByShareEntityType(10));

        ScreenTestSupport.upload();

        // Re-read so the assertions see what the upload wrote to the row.
        stored = MCheckIn.getById(stored.checkInId);
        assertTrue(stored.checkInServerId > 0);
        assertEquals(0, MCheckIn.countPendingCheckins());
        assertEquals(0, MShare.countPendingByShareEntityType(1));
        assertEquals(0, MShare.countPendingByShareEntityType(10));
        // The server's own list for this token and city must hold the comment, one picture and one
        // share event.
        CheckIn onServer = ScreenTestSupport.client().getCheckIns(ScreenTestSupport.sToken,
                CGContext.getInstance().mCityGuideEverytrailId).get(0);
        assertEquals(stored.checkInServerId, onServer.objId);
        assertEquals(PLACE_ID, onServer.locationId);
        assertEquals("Grilled sardines by the water", onServer.comment);
        assertEquals(1, onServer.pictures.size());
        assertEquals(1, onServer.shareEvents.size());
        stored.fetchPictures();
        // The local picture takes the server's media id and full-size URL, which ties the two
        // records together.
        assertEquals(onServer.pictures.get(0).objId, stored.mPicturesList.get(0).mediaServerId);
        assertEquals(onServer.pictures.get(0).fullsizeUrl, stored.mPicturesList.get(0).largePicture);
    }

    @Test
    public void nearbyPromptOffersAnUncheckedRecentPlaceOncePer20Minutes() {
        // Logs PLACE_ID as a recent place so that it can be offered by the nearby prompt.
        MRecent.logRecentData(1, PLACE_ID, 3);
        ScreenTestSupport.deviceAt(PLACE_LAT + 0.001, PLACE_LON); // about 111 m away
        HomeActivity home = ScreenTestSupport.home();
        View prompt = home.findViewById(R.id.checkInPopupButtonLayout);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertTrue(((TextView) home.findViewById(R.id.checkInPopupText)).getText().toString()
                .contains("The Gull & Anchor"));

        prompt.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CheckInActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PLACE_ID, intent.getIntExtra(CheckInActivity.INTENT_POI_ID, 0));
        // The click starts CheckInActivity for that place and hides the prompt at once.
        assertEquals(View.GONE, prompt.getVisibility());

        // Shown again only after 20 minutes; closing it stops the place from counting as visited.
        HomeActivity again = ScreenTestSupport.home();
        assertEquals(View.GONE, again.findViewById(R.id.checkInPopupButtonLayout).getVisibility());
        // Backdating the last-shown time by 21 minutes puts it past the 20-minute gap, so a new
        // Home shows the prompt again.
        PreferenceHelper.set(home, "CHECK_IN_POPUP_LAST_SHOWN_TIME", System.currentTimeMillis() - 21 * 60 * 1000L);
        again = ScreenTestSupport.home();
        assertEquals(View.VISIBLE, again.findViewById(R.id.checkInPopupButtonLayout).getVisibility());
        again.findViewById(R.id.closeButton).performClick();
        assertTrue(MRecent.getHaveBeenThereByLocation(HomeActivity.HAVE_BEEN_THERE_MIN_SCORE).isEmpty());
    }

    @Test
    public void nearbyPromptLeavesOutFarAndCheckedInPlaces() {
        MRecent.logRecentData(1, PLACE_ID, 3);
        ScreenTestSupport.deviceAt(PLACE_LAT + 0.002, PLACE_LON); // about 222 m away
        HomeActivity home = ScreenTestSupport.home();
        // At about 222 m the place is out of the prompt's reach, while the 111 m in the previous
        // test is within it.
        assertEquals(View.GONE, home.findViewById(R.id.checkInPopupButtonLayout).getVisibility());

        ScreenTestSupport.deviceAt(PLACE_LAT, PLACE_LON);
        // With the device right on the place, a saved check-in there is enough to keep the prompt
        // hidden.
        MCheckIn checkIn = new MCheckIn();
        checkIn.entityType = 1585167L;
        checkIn.entityId = PLACE_ID;
        checkIn.date = "2026-01-01T10:00:00+0000";
        checkIn.save();
        home = ScreenTestSupport.home();
        assertEquals(View.GONE, home.findViewById(R.id.checkInPopupButtonLayout).getVisibility());
    }

    @Test
    public void uploadOfACheckInWhoseEarlierTryBrokeOffIsARetryAndNotADuplicate() throws Exception {
        CheckInActivity checkIn = openCheckInFromMenu();
        checkIn.findViewById(R.id.checkInButton).performClick(); // online: uploaded at once
        MCheckIn stored = new MCheckIn().fetchAll().get(0);
        assertTrue(stored.checkInServerId > 0);

        // The answer of that upload is lost: the row is back in the "under way" state (-1).
        int serverId = stored.checkInServerId;
        stored.checkInServerId = -1;
        stored.save();
        // Uploading a row in the -1 state must find the existing server check-in instead of
        // creating a second one.
        ScreenTestSupport.upload();

        // The same server id and a single check-in on the server show that the retry matched the
        // first upload.
        assertEquals(serverId, MCheckIn.getById(stored.checkInId).checkInServerId);
        assertEquals(1, ScreenTestSupport.client().getCheckIns(ScreenTestSupport.sToken,
                CGContext.getInstance().mCityGuideEverytrailId).size());
    }

    @Test
    public void checkInAtAPlaceTheServerRejectsStaysQueuedAndItsMessageIsShown() {
        // Saved straight to the database, so only the upload acts on it and no screen is involved.
        MCheckIn checkIn = new MCheckIn();
        checkIn.entityType = 1585167L;
        checkIn.entityId = 999; // no such place on the server
        checkIn.date = "2026-01-01T10:00:00+0000";
        checkIn.latitude = PLACE_LAT;
        checkIn.longitude = PLACE_LON;
        checkIn.save();

        ScreenTestSupport.upload();

        // A rejected upload leaves the row at -1 and still counted as pending.
        assertEquals(-1, MCheckIn.getById(checkIn.checkInId).checkInServerId);
        assertEquals(1, MCheckIn.countPendingCheckins());
        // The server's error text reaches the sync helper's message field as is.
        assertEquals("Unknown location 999",
                ContentSyncHelper.getInstance(CGContext.getInstance().mContext).mErrorMessage);
    }

    @Test
    public void withoutFacebookSignInThereIsNoFacebookShareChoice() {
        ScreenTestSupport.deviceAt(PLACE_LAT, PLACE_LON);
        // Logging out removes the sign-in that the share choice depends on.
        UserLoginHelper.logout();
        Intent intent = new Intent(CGContext.getInstance().mContext, CheckInActivity.class)
                .putExtra(CheckInActivity.INTENT_POI_ID, PLACE_ID);
        CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class, intent).setup().get();
        assertEquals(View.GONE, checkIn.findViewById(R.id.facebookShare).getVisibility());
        // The screen still opens for the place; only the share choice is hidden.
        assertFalse(checkIn.isFinishing());
    }
}
