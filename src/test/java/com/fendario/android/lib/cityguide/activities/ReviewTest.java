/*
 * Drives the review screens under Robolectric against a live replacement server, then checks what
 * they leave behind: toasts and dialogs, Home's draft counter, MUserReview's counts by status, and
 * what the server stored. Each test reaches WriteReviewActivity the same way, from Home's
 * call-to-action through the "Have been there" list, and then saves, deletes or submits the
 * review. Submitting is covered signed in, signed out, offline, with an incomplete form, and with
 * a review the server rejects. setUp's order matters: signIn posts to the sign-in URL that
 * startServerOnFreePort has just pointed at the new server.
 */
package com.fendario.android.lib.cityguide.activities;

import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.PLACE_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;
import com.fendario.android.lib.cityguide.models.MRecent;
import com.fendario.android.lib.cityguide.models.MUserReview;
import com.fendario.android.lib.cityguide.services.thrift.gen.Platform;
import com.fendario.android.lib.cityguide.services.thrift.gen.ReviewStatusType;
import com.fendario.android.lib.cityguide.services.thrift.gen.TALocation;
import com.fendario.android.lib.cityguide.services.thrift.gen.TAReview;
import com.fendario.android.lib.cityguide.services.thrift.gen.TypeOfVisit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cityguideserver.CityGuideServer;

/**
 * Reviews from Home: written from "Have been there", kept as drafts (counted on Home, listed in My
 * Draft Reviews) and submitted through SubmitReviewHelper to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /**
     * The server this test runs against; tearDown hands it to stopServer, which also resets the
     * singletons and signs out.
     */
    private CityGuideServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the server take a free port, and the config's Thrift and sign-in URLs are
        // then rewritten to it, so parallel runs cannot clash.
        mServer = ScreenTestSupport.startServerOnFreePort();
        // AsyncTasks now run on the calling thread but post their results to the main looper,
        // which is why the tests call idle() after a submit.
        ScreenTestSupport.runTasksInline();
        ScreenTestSupport.signIn();
        // Logs a recent entry for PLACE_ID; openReviewFromHomeMenu expects that place as the first
        // row of the "Have been there" list.
        MRecent.logRecentData(1, PLACE_ID, 3);
    }

    @After
    public void tearDown() throws Exception {
        // stopServer skips a null server, for when setUp failed before assigning it, and still
        // logs out so the next test starts clean.
        ScreenTestSupport.stopServer(mServer);
    }

    /**
     * Sets only rating, title and text; the visit type stays at the spinner's default unless a
     * test selects one.
     */
    private static void fill(WriteReviewActivity review, int rating, String title, String text) {
        ((RatingBar) review.findViewById(R.id.rating)).setRating(rating);
        ((EditText) review.findViewById(R.id.reviewTitle)).setText(title);
        ((EditText) review.findViewById(R.id.reviewText)).setText(text);
    }

    /**
     * The assert on item 0 guards that the tapped row is the expected place before its review
     * screen is opened.
     */
    private static WriteReviewActivity openReviewFromHomeMenu() {
        HomeActivity home = ScreenTestSupport.home();
        home.findViewById(R.id.callToActionButton).performClick();
        home.findViewById(R.id.actionWriteReviewButton).performClick();
        HaveBeenThereActivity places = ScreenTestSupport.next(home, HaveBeenThereActivity.class);
        assertEquals("The Gull & Anchor", places.getListAdapter().getItem(0));
        // next() asserts that the started intent targets WriteReviewActivity and builds the
        // activity from that intent, so it carries whatever the list put in it.
        shadowOf(places.getListView()).performItemClick(0);
        return ScreenTestSupport.next(places, WriteReviewActivity.class);
    }

    /**
     * A new Home is built on each call, so the counter reflects the current database; a hidden
     * counter reads as "", which is how zero drafts shows.
     */
    private static String draftCountOnHome() {
        HomeActivity home = ScreenTestSupport.home();
        // findRow answers null when no row has that title, so a missing row fails here with a
        // NullPointerException.
        TextView count = (TextView) findRow(home, home.getString(R.string.mobile_cg36_1ad3)).findViewById(R.id.textRight);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private static View findRow(Activity activity, String title) {
        // Only touchable views are searched, and the first whose title child matches is answered.
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            TextView text = (TextView) view.findViewById(R.id.title);
            if (text != null && title.equals(text.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /**
     * Asks the server directly through a Thrift client for the city's restaurants and answers the
     * first review of PLACE_ID; it answers null if the place is absent, and get(0) throws if the
     * place has no reviews.
     */
    private static TAReview latestServerReview() throws Exception {
        for (TALocation place : ScreenTestSupport.client().getRestaurants(CGContext.getInstance().mCityGuideEverytrailId,
                null)) {
            if (place.locationId == PLACE_ID) {
                return place.reviews.get(0);
            }
        }
        return null;
    }

    @Test
    public void reviewIsSavedAsDraftCountedOnHomeThenOpenedFromTheDraftsAndSubmitted() throws Exception {
        WriteReviewActivity review = openReviewFromHomeMenu();
        fill(review, 4, "Best sardines in Valmora", "Grilled to order, right by the harbour.");
        ((Spinner) review.findViewById(R.id.visitType)).setSelection(2);
        review.findViewById(R.id.saveDraftButton).performClick();
        assertTrue(review.isFinishing());
        assertEquals(1, MUserReview.countOf(ReviewStatusType.DRAFT.getValue()));
        assertEquals("1", draftCountOnHome());

        // A fresh Home is built so the drafts row is listed with the saved draft.
        HomeActivity home = ScreenTestSupport.home();
        ScreenTestSupport.clickText(home, home.getString(R.string.mobile_cg36_1ad3));
        UserReviewsListActivity drafts = ScreenTestSupport.next(home, UserReviewsListActivity.class);
        View row = drafts.getListView().getChildAt(0);
        assertEquals("The Gull & Anchor", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Best sardines in Valmora", ((TextView) row.findViewById(R.id.reviewTitle)).getText().toString());
        shadowOf(drafts.getListView()).performItemClick(0);
        review = ScreenTestSupport.next(drafts, WriteReviewActivity.class);
        assertEquals("Grilled to order, right by the harbour.",
                ((EditText) review.findViewById(R.id.reviewText)).getText().toString());
        assertEquals("FAMILY", visitTypeName(review));
        review.findViewById(R.id.submitButton).performClick();
        // Delivers the submit's posted result: the toast, the screen finishing and the status
        // change.
        ScreenTestSupport.idle();

        assertEquals(review.getString(R.string.write_review_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(review.isFinishing());
        // Zero drafts and one sent means the draft itself changed status rather than a second row
        // being added.
        assertEquals(0, MUserReview.countOf(ReviewStatusType.DRAFT.getValue()));
        assertEquals(1, MUserReview.countOf(ReviewStatusType.SENT.getValue()));
        TAReview sent = latestServerReview();
        assertEquals("Best sardines in Valmora", sent.title);
        assertEquals(4, sent.rating);
        assertEquals("", draftCountOnHome());
    }

    /**
     * Assumes the spinner lists visit types in TypeOfVisit's declaration order, e.g. position 2
     * gives values()[2].
     */
    private static String visitTypeName(WriteReviewActivity review) {
        int position = ((Spinner) review.findViewById(R.id.visitType)).getSelectedItemPosition();
        return TypeOfVisit.values()[position].name();
    }

    @Test
    public void draftIsDeletedFromMyDraftReviews() {
        WriteReviewActivity review = openReviewFromHomeMenu();
        fill(review, 3, "Fine", "Nothing special.");
        review.findViewById(R.id.saveDraftButton).performClick();

        // Opens the drafts list directly instead of through Home's row.
        UserReviewsListActivity drafts = Robolectric.buildActivity(UserReviewsListActivity.class).setup().get();
        drafts.getListView().getChildAt(0).findViewById(R.id.deleteButton).performClick();
        // Confirms the delete dialog; idle() then lets the list refresh.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        ScreenTestSupport.idle();
        assertEquals(0, drafts.getListAdapter().getCount());
        // countOf() with no status counts every row, so no review of any status remains.
        assertEquals(0, new MUserReview().countOf());
    }

    @Test
    public void reviewThatCannotBeSentStaysADraft() {
        WriteReviewActivity review = openReviewFromHomeMenu();
        // An empty form only raises the incomplete toast; the later total count of 1 shows it
        // stored nothing.
        review.findViewById(R.id.submitButton).performClick(); // nothing filled in
        assertEquals(review.getString(R.string.write_review_incomplete), ShadowToast.getTextOfLatestToast());

        fill(review, 5, "Lovely", "Lovely place.");
        // Clears the active network, so the second submit fails offline.
        ScreenTestSupport.goOffline();
        review.findViewById(R.id.submitButton).performClick();
        assertEquals(review.getString(R.string.no_internet_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, MUserReview.countOf(ReviewStatusType.DRAFT.getValue()));
        // One draft and one row in all: the offline failure kept the review as a single draft.
        assertEquals(1, new MUserReview().countOf());
    }

    @Test
    public void reviewTheServerRejectsStaysADraftAndShowsTheServersMessage() throws Exception {
        // Writes a first review for the same place with the same user's token, so the app's submit
        // is a repeat, which the server refuses.
        ScreenTestSupport.client().writeReview("cityguide-android", ScreenTestSupport.sToken, PLACE_ID, "First", "First visit.",
                4, "2026-01-01", TypeOfVisit.SOLO, "en_US",
                Platform.ANDROID);
        WriteReviewActivity review = openReviewFromHomeMenu();
        fill(review, 2, "Again", "Second visit.");
        review.findViewById(R.id.submitButton).performClick();
        ScreenTestSupport.idle();

        // The dialog shows the server's own message text rather than an app string.
        assertEquals("You have already reviewed this place.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, MUserReview.countOf(ReviewStatusType.DRAFT.getValue()));
    }

    @Test
    public void signedOutSubmitSignsInFirstThenSends() throws Exception {
        UserLoginHelper.logout();
        WriteReviewActivity review = openReviewFromHomeMenu();
        fill(review, 5, "Worth it", "Would come back.");
        review.findViewById(R.id.submitButton).performClick();
        // The signed-out submit first opens CustomDialogActivity for a result; answering it with
        // OK leads to LoginFacebookActivity.
        Intent popup = shadowOf(review).getNextStartedActivityForResult().intent;
        assertEquals(CustomDialogActivity.class.getName(), popup.getComponent().getClassName());
        shadowOf(review).receiveResult(popup, Activity.RESULT_OK, null);
        Intent login = shadowOf(review).getNextStartedActivityForResult().intent;
        assertEquals(LoginFacebookActivity.class.getName(), login.getComponent().getClassName());

        // A session is stored before the login result arrives, so the resumed submit finds a
        // signed-in user and sends.
        ScreenTestSupport.signIn();
        shadowOf(review).receiveResult(login, Activity.RESULT_OK, null);
        ScreenTestSupport.idle();
        assertEquals(1, MUserReview.countOf(ReviewStatusType.SENT.getValue()));
        assertEquals("Worth it", latestServerReview().title);
    }
}
