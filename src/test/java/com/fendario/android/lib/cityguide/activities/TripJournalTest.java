/*
 * Robolectric tests drive the journal against a local server, started on a free port for each test
 * and stopped after it. Tasks run inline and a user is signed in. Check-ins are made through the
 * check-in screen itself. Each later screen is reached by taking the intent the previous screen
 * started. Photo deletes are queued locally as pending share rows, counted under entity type 4.
 * They reach the server only when an upload runs, and the tests then query the server directly to
 * compare. Going offline either keeps work queued or makes sharing refuse.
 */
package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.adapters.PhotoGalleryAdapter;
import com.fendario.android.lib.cityguide.helpers.ImageManagerHelper;
import com.fendario.android.lib.cityguide.models.MCheckIn;
import com.fendario.android.lib.cityguide.models.MMedia;
import com.fendario.android.lib.cityguide.models.MShare;
import com.fendario.android.lib.cityguide.services.thrift.gen.CheckIn;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareStatusType;
import com.fendario.android.lib.cityguide.services.thrift.gen.ShareType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cityguideserver.CityGuideServer;

/**
 * My Trip Journal from Home: the check-ins with their photos, the photo grid and gallery, deleting
 * a photo (queued, then removed on the server) and sharing the journal.
 */
@RunWith(RobolectricTestRunner.class)
public class TripJournalTest {

    /**
     * Each test owns one server, started in setUp and stopped in tearDown.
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

    /** Checks in online at the test place with that many photos, as the nearby prompt opens it. */
    private static MCheckIn checkInWithPhotos(int photos) {
        // Opened with the place id as an extra, as the nearby prompt does.
        Intent intent = new Intent(CGContext.getInstance().mContext, CheckInActivity.class)
                .putExtra(CheckInActivity.INTENT_POI_ID, ScreenTestSupport.PLACE_ID);
        CheckInActivity checkIn = Robolectric.buildActivity(CheckInActivity.class, intent).setup().get();
        for (int i = 0; i < photos; i++) {
            ScreenTestSupport.addPhoto(checkIn);
        }
        // After the click, idling lets the queued work finish before the database is read.
        checkIn.findViewById(R.id.checkInButton).performClick();
        ScreenTestSupport.idle();
        // Takes the first stored check-in; every test here makes at most one.
        MCheckIn stored = new MCheckIn().fetchAll().get(0);
        // fetchPictures fills mPicturesList, which the tests then index.
        stored.fetchPictures();
        return stored;
    }

    private static CheckInListActivity openJournalFromHome() {
        HomeActivity home = ScreenTestSupport.home();
        // The home row is found by its label string; next() returns the journal activity that home
        // started.
        ScreenTestSupport.clickText(home, home.getString(R.string.mobile_cgg165_1ad3));
        return ScreenTestSupport.next(home, CheckInListActivity.class);
    }

    private static List<CheckIn> serverCheckIns() throws Exception {
        // Reads check-ins straight from the server with the signed-in token, not from the device
        // copy.
        return ScreenTestSupport.client().getCheckIns(ScreenTestSupport.sToken, CGContext.getInstance().mCityGuideEverytrailId);
    }

    @Test
    public void journalPhotoIsOpenedInGridAndGalleryAndDeletedOnTheServer() throws Exception {
        MCheckIn checkIn = checkInWithPhotos(2);
        // Checked in online, so both photos are already on the server.
        assertEquals(2, serverCheckIns().get(0).pictures.size());

        CheckInListActivity journal = openJournalFromHome();
        View row = journal.getListView().getChildAt(0);
        assertEquals("The Gull & Anchor", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("2 photos", ((TextView) row.findViewById(R.id.photoCount)).getText().toString());
        shadowOf(journal.getListView()).performItemClick(0);
        // The intent is peeked, not taken, so the grid can be built from it. The later
        // getNextStartedActivity consumes it, leaving the gallery next in the queue.
        Intent gridIntent = shadowOf(journal).peekNextStartedActivity();
        ActivityController<PhotoGridActivity> gridController = Robolectric.buildActivity(PhotoGridActivity.class,
                gridIntent).setup();
        shadowOf(journal).getNextStartedActivity();
        PhotoGridActivity grid = gridController.get();
        GridView gridView = (GridView) grid.findViewById(R.id.gridview);
        assertEquals(2, gridView.getCount());

        // Grid position 1 opens the gallery on the second photo, which is why its header reads "2
        // of 2".
        shadowOf(gridView).performItemClick(1);
        PhotoGalleryActivity gallery = ScreenTestSupport.next(grid, PhotoGalleryActivity.class);
        assertEquals("2 of 2", ((TextView) gallery.findViewById(R.id.headerTitle)).getText().toString());
        gallery.findViewById(R.id.headerLeftButton).performClick();
        // The delete button asks first; the positive button confirms.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTestSupport.idle();

        // The deleted photo is the second one, still present in the list fetched before the
        // delete.
        MMedia deleted = checkIn.mPicturesList.get(1);
        // The delete is queued under entity type 4, and the local media row is already gone before
        // any upload.
        assertEquals(1, MShare.countPendingByShareEntityType(4));
        assertNull(MMedia.getById(MMedia.class, deleted.mediaId));
        // The upload sends the queue. Afterwards nothing is pending and the server keeps only the
        // first photo.
        ScreenTestSupport.upload();
        assertEquals(0, MShare.countPendingByShareEntityType(4));
        assertEquals(1, serverCheckIns().get(0).pictures.size());
        assertEquals(checkIn.mPicturesList.get(0).mediaServerId, serverCheckIns().get(0).pictures.get(0).objId);

        // Back from the gallery, the grid shows the photo that is left.
        gridController.pause().stop().restart().start().resume();
        assertEquals(1, gridView.getCount());
    }

    /** Real bitmap decoding, so a photo not on the device decodes to nothing. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryPageReusedForAStoredPhotoWhileAnotherDownloadsShowsTheStoredOne() throws Exception {
        MCheckIn checkIn = checkInWithPhotos(1);
        // The gallery opens on one stored media id; its adapter is then replaced by one built
        // here.
        Intent intent = new Intent(CGContext.getInstance().mContext, PhotoGalleryActivity.class)
                .putIntegerArrayListExtra(PhotoGalleryActivity.INTENT_MEDIA_IDS,
                        new ArrayList<Integer>(Arrays.asList(checkIn.mPicturesList.get(0).mediaId)));
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
        Gallery galleryView = (Gallery) gallery.findViewById(R.id.gallery);
        final ImageManagerHelper images = new ImageManagerHelper();
        final MMedia remote = new MMedia();
        // This file is never written to disk, so showing it needs a download from the test server.
        remote.largePicture = mServer.getBaseUrl() + "/media/remote_large.png";
        MMedia stored = new MMedia();
        stored.largePicture = mServer.getBaseUrl() + "/media/stored_large.png";
        // Written to the local path derived from its URL, so this picture counts as stored.
        FileOutputStream out = new FileOutputStream(images.getLocalImagePath(stored.largePicture));
        out.write(ScreenTestSupport.PNG);
        out.close();

        PhotoGalleryAdapter adapter = new PhotoGalleryAdapter(gallery, R.id.gallery, Arrays.asList(remote, stored), galleryView);
        // Page 0 is the remote photo, so the loading view shows while it downloads.
        View page = adapter.getView(0, null, galleryView);
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading).getVisibility());
        // The same page reused for the stored photo must hide the loading view at once.
        adapter.getView(1, page, galleryView);
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
        // Waits up to 10000 ms for the remote download to land, then idles so its callback runs.
        ScreenTestSupport.idleUntil(() -> new File(images.getLocalImagePath(remote.largePicture)).exists(), 10000);
        ScreenTestSupport.idle();
        // Width 2 is the stored image, so the late download did not overwrite the reused page.
        assertEquals(2, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.photo)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void journalIsSharedByEmailAndOnFacebookWithTheServersJournal() throws Exception {
        checkInWithPhotos(0);
        CheckInListActivity journal = openJournalFromHome();
        // The journal id comes from the server, and the shared link must carry it.
        int journalId = ScreenTestSupport.client().getTripJournals(ScreenTestSupport.sToken,
                CGContext.getInstance().mCityGuideEverytrailId).get(0).objId;

        journal.findViewById(R.id.headerRightButton).performClick();
        // The email choice is wrapped in a chooser intent, and the email intent travels inside it
        // as EXTRA_INTENT.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Email
        ScreenTestSupport.idle();
        Intent chooser = shadowOf(journal).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("/journals/" + journalId + "?origin=cg_android"));
        // Only the subject's prefix is checked.
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Alex's "));

        journal.findViewById(R.id.headerRightButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Facebook
        ScreenTestSupport.idle();
        // Sharing on Facebook ends in a toast showing this string.
        assertEquals(journal.getString(R.string.mobile_cg2_147_fffff8e2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingTheJournalOfflineAsksForAConnection() {
        CheckInListActivity journal = openJournalFromHome();
        // The device goes offline only after the journal has opened, so just the share press meets
        // the missing connection.
        ScreenTestSupport.goOffline();
        journal.findViewById(R.id.headerRightButton).performClick();
        assertEquals(journal.getString(R.string.no_internet_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Nothing is started when offline.
        assertNull(shadowOf(journal).getNextStartedActivity());
    }

    @Test
    public void deletingAPhotoTheServerNoLongerHasIsDoneAndAPhotoNeverSentQueuesNothing() throws Exception {
        // A pending delete for entity id 424242, which the server does not have.
        MShare gone = new MShare();
        gone.shareType = ShareType.TRIPADVISOR.getValue();
        gone.shareEntityType = 4;
        gone.shareEntityId = 424242;
        gone.status = ShareStatusType.PENDING.getValue();
        gone.save();
        ScreenTestSupport.upload();
        // The upload marks it SUCCESS: a delete the server cannot match still counts as done.
        assertEquals(ShareStatusType.SUCCESS.getValue(), MShare.getById(gone.shareId).status);

        // Offline, the check-in and its photo stay on the device and never reach the server.
        ScreenTestSupport.goOffline();
        MCheckIn checkIn = checkInWithPhotos(1);
        // Opened on that single photo, flagged as the user's own media.
        Intent intent = new Intent(CGContext.getInstance().mContext, PhotoGalleryActivity.class)
                .putIntegerArrayListExtra(PhotoGalleryActivity.INTENT_MEDIA_IDS,
                        new ArrayList<Integer>(Arrays.asList(checkIn.mPicturesList.get(0).mediaId)))
                .putExtra(PhotoGalleryActivity.INTENT_IS_USER_MEDIA, true);
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, intent).setup().get();
        gallery.findViewById(R.id.headerLeftButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTestSupport.idle();
        // Deleting the only photo closes the gallery.
        assertTrue(gallery.isFinishing());
        // The photo was never sent, so deleting it queues nothing.
        assertEquals(0, MShare.countPendingByShareEntityType(4));
    }
}
