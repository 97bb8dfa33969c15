/*
 * Exercises HomeActivity's rows, buttons, banners, action menu and prompts under Robolectric, with
 * a local CityGuideServer that is started before each test and stopped after it. Most tests build
 * the screen through ScreenTestSupport.home, click a view or a row chosen by its label, and read
 * the Intent the shadow activity recorded, checking its target class, extras, data or flags. Flows
 * that wait for a result are played back by handing results to the shadow through receiveResult or
 * callOnActivityResult. The update tests set the last-update preferences eight days back so the
 * screen treats the content as due, then wait on the ContentSyncHelper singleton until syncing
 * stops.
 */
package com.fendario.android.lib.cityguide.activities;

import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.home;
import static com.fendario.android.lib.cityguide.activities.ScreenTestSupport.tapHomeRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.ContentSyncHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.helpers.SponsoredCountryHelper;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import cityguideserver.CityGuideServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class HomeActivityTest {

    /**
     * Milliseconds in one day: 24 * 3600 * 1000 = 86,400,000. The L suffix makes the product a
     * long, so 8 * DAY = 691,200,000 is also computed in long arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Holds the local server this class starts in setUp and stops in tearDown.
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
     * Clicks the view and returns the Intent of the next activity started, or null if none was
     * started. Robolectric removes each returned intent from its queue, so two calls never return
     * the same one.
     */
    private static Intent tap(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Returns the fully qualified class name of the intent's target. An intent without a component
     * makes this throw NullPointerException.
     */
    private static String screenOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void rowsAndButtonsOpenTheirScreensWithTheirExtras() {
        HomeActivity home = home();

        // The Restaurants row opens search with the filter extra. It also sets the priority entity
        // type to 2 on the shared SearchContextHelper singleton.
        Intent restaurants = tapHomeRow(home, "Restaurants");
        assertEquals(SearchFragmentActivity.class.getName(), screenOf(restaurants));
        assertTrue(restaurants.getBooleanExtra("filter_fragment", false));
        assertEquals(Long.valueOf(2), SearchContextHelper.getInstance().mSearchFilter.prioritySearchEntityType);

        Intent saves = tapHomeRow(home, "My saves");
        assertEquals(SearchFragmentActivity.class.getName(), screenOf(saves));
        // My saves opens the same search screen, but without the filter extra.
        assertTrue(!saves.hasExtra("filter_fragment"));
        assertTrue(tap(home, R.id.mapButton).getBooleanExtra("show_map", false));
        assertEquals(InstantSearchActivity.class.getName(), screenOf(tap(home, R.id.searchButton)));
        assertEquals(TourListActivity.class.getName(), screenOf(tapHomeRow(home, "Tours and itineraries")));
        assertEquals(LearnAboutTheCityActivity.class.getName(), screenOf(tapHomeRow(home, "Learn about the city")));
        assertEquals(CheckInListActivity.class.getName(), screenOf(tapHomeRow(home, "My trip journal")));
        assertEquals(UserReviewsListActivity.class.getName(), screenOf(tapHomeRow(home, "My draft reviews")));
        assertEquals(SettingActivity.class.getName(), screenOf(tapHomeRow(home, "Sign in")));
        assertEquals(OtherCityGuidesActivity.class.getName(), screenOf(tap(home, R.id.headerTitleLayout)));

        // The update row opens ContentSyncActivity. The AND below is nonzero only when the
        // FLAG_ACTIVITY_CLEAR_TOP bit is set on the intent.
        Intent updates = tap(home, R.id.updateContentLayout);
        assertEquals(ContentSyncActivity.class.getName(), screenOf(updates));
        assertTrue((updates.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aSponsoredCountryShowsTheBannerThatOpensTheSponsorPage() throws Exception {
        // Clearing the cached static instance makes the helper be built again, so it reads the
        // override set on the next line rather than state left from an earlier test.
        ScreenTestSupport.clearStatic(SponsoredCountryHelper.class, "instance");
        // Sets the override country code that this test uses for a sponsored country.
        PreferenceHelper.set(mContext, "OVERRIDE_MCC", "234");
        HomeActivity home = home();
        // Drains every intent Home started while opening, so the next recorded intent comes from
        // the banner.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what Home opened by itself
        }
        View banner = home.findViewById(R.id.homeScrollViewLayout).findViewById(R.id.partnerTextImage);
        // performClick returns false when a view has no click listener, so the loop climbs the
        // parents until one of them handles the click.
        while (!banner.performClick()) {
            banner = (View) banner.getParent();
        }
        assertEquals(SponsoredBrandActivity.class.getName(), screenOf(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void aboutFaqShareRateFeedbackAndTheFooterLinks() {
        HomeActivity home = home();

        Intent about = tapHomeRow(home, "About this app");
        assertEquals("About this app", about.getStringExtra("header_title"));
        // Building OfflineWebViewActivity from the About row's intent shows the page reaching the
        // WebView through loadDataWithBaseURL with the About heading in its HTML.
        OfflineWebViewActivity page = Robolectric.buildActivity(OfflineWebViewActivity.class, about).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains("<h2>About this app</h2>"));
        assertTrue(tapHomeRow(home, "FAQ").getStringExtra("text").contains("<h2>FAQ</h2>"));

        // Share and Feedback each start a wrapping intent; the send intent under test is read from
        // its EXTRA_INTENT.
        Intent share = tapHomeRow(home, "Share this app").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The expected subject fills the share format string with the app name, a space and the
        // city-guide label.
        assertEquals(mContext.getString(R.string.vr_checkout_1ad4, mContext.getString(R.string.app_name) + " "
                + mContext.getString(R.string.TOPCONCEPT_city_guide)), share.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent rate = tapHomeRow(home, "Rate this app");
        assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());
        // Tapping Rate stores -1 in the rating start counter.
        assertEquals(-1, PreferenceHelper.get(mContext, "COUNT_APP_STARTED_FOR_RATING"));

        Intent feedback = tapHomeRow(home, "Feedback").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mContext.getString(R.string.mob_city17_ffffe1ad), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // The footer links carry fixed URLs as intent data.
        assertEquals("http://www.travelguide.example/pages/terms.html", tap(home, R.id.footerLegal).getDataString());
        assertEquals("http://www.travelguide.example/pages/privacy.html", tap(home, R.id.footerPrivacy).getDataString());
    }

    @Test
    public void theActionMenuAsksToSignInBeforeCheckingIn() {
        HomeActivity home = home();
        // The call-to-action button opens the action menu and makes check-in visible. The
        // write-review and update items open their screens directly.
        home.findViewById(R.id.callToActionButton).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.actionCheckInButton).getVisibility());
        assertEquals(HaveBeenThereActivity.class.getName(), screenOf(tap(home, R.id.actionWriteReviewButton)));
        assertEquals(ContentSyncActivity.class.getName(), screenOf(tap(home, R.id.actionUpdateButtonLayout)));

        home.findViewById(R.id.actionCheckInButton).performClick();
        // Check-in while signed out first opens CustomDialogActivity for a result. RESULT_OK from
        // it leads to LoginFacebookActivity with parent_activity set to "HomeActivity", and a
        // second RESULT_OK leads to the check-in suggestion list.
        ShadowActivity.IntentForResult popUp = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CustomDialogActivity.class.getName(), screenOf(popUp.intent));
        shadowOf(home).receiveResult(popUp.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginFacebookActivity.class.getName(), screenOf(signIn.intent));
        assertEquals("HomeActivity", signIn.intent.getStringExtra("parent_activity"));
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        assertEquals(CheckInSuggestionListActivity.class.getName(), screenOf(shadowOf(home).getNextStartedActivity()));
    }

    @Test
    public void offlineCheckInAndUpdateSayWhatIsMissing() {
        long now = System.currentTimeMillis();
        // All three content kinds are set eight days old, so each one counts as outdated.
        PreferenceHelper.set(mContext, "DB_LAST_UPDATED_TIME", now - 8 * DAY);
        PreferenceHelper.set(mContext, "MAP_DB_LAST_UPDATED_TIME", now - 8 * DAY);
        PreferenceHelper.set(mContext, "PICTURES_LAST_UPDATED_TIME", now - 8 * DAY);
        HomeActivity home = home();
        // goOffline runs after home(), so the screen opens normally and only the clicks that
        // follow find no network.
        ScreenTestSupport.goOffline();

        home.findViewById(R.id.callToActionButton).performClick();
        home.findViewById(R.id.actionCheckInButton).performClick();
        // Offline, check-in starts no activity; instead an alert shows the login-required message.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(mContext.getString(R.string.login_required_for_check_in),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Update now while offline shows the no-internet alert and does not start a sync.
        home.findViewById(R.id.updateNow).performClick();
        assertEquals(mContext.getString(R.string.no_internet_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(!ContentSyncHelper.getInstance(mContext).isSyncing());
    }

    @Test
    public void theUpdateBannerWaitsAWeekAfterLaterAndUpdateNowShowsTheProgress() throws Exception {
        long now = System.currentTimeMillis();
        PreferenceHelper.set(mContext, "DB_LAST_UPDATED_TIME", now - 8 * DAY);
        PreferenceHelper.set(mContext, "MAP_DB_LAST_UPDATED_TIME", now - 8 * DAY);
        PreferenceHelper.set(mContext, "PICTURES_LAST_UPDATED_TIME", now - 8 * DAY);
        HomeActivity home = home();
        View banner = home.findViewById(R.id.updateAvailableMessageLayout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Update later hides the banner at once, and a newly built Home keeps it hidden.
        home.findViewById(R.id.updateLater).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, home().findViewById(R.id.updateAvailableMessageLayout).getVisibility());

        // Moving the notification date eight days back takes it past the week the banner waits, so
        // the next Home shows the banner again and Update now can be tapped.
        PreferenceHelper.set(mContext, "CONTENT_UPDATE_NOTIFICATION_DATE", now - 8 * DAY);
        home = home();
        home.findViewById(R.id.updateNow).performClick();
        final View progress = home.findViewById(R.id.updateContentLayout);
        // Waits up to 30000 ms for the progress strip to appear; while the sync runs, its text
        // ends with "...".
        ScreenTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return progress.getVisibility() == View.VISIBLE;
            }
        }, 30000);
        assertTrue(((TextView) progress.findViewById(R.id.updateText)).getText().toString().endsWith("..."));
        final ContentSyncHelper sync = ContentSyncHelper.getInstance(mContext);
        // Waits up to 120000 ms for the sync to end with photos up to date. The strip must then be
        // hidden and the stored update time later than the test's start.
        ScreenTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !sync.isSyncing() && sync.mPhotoStatus == ContentSyncHelper.STATUS_UP_TO_DATE;
            }
        }, 120000);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue((Long) PreferenceHelper.get(mContext, "DB_LAST_UPDATED_TIME") > now);
    }

    @Test
    public void anUpdatesFirstStepReachesTheStripWhileTheUpdateAvailableNotificationIsShown() {
        PreferenceHelper.set(mContext, "DB_LAST_UPDATED_TIME", System.currentTimeMillis() - 8 * DAY);
        HomeActivity home = home();
        ContentSyncHelper sync = ContentSyncHelper.getInstance(mContext);
        // Asks the helper to report progress on the Home screen before the update task exists.
        sync.showProgressOnHomeScreen();
        ScreenTestSupport.runTasksInline();
        // the steps run now; their progress waits for the main thread, behind the banner's notification
        AsyncTask<Void, Integer, Void> update = sync.getDownloadContentUpdateNewInstance();
        update.execute();
        sync.showUpdateAvailableNotification();
        // Exactly one main-looper task is run, and after it the strip must already be visible with
        // progress 0, even though the notification was requested after execute.
        shadowOf(Looper.getMainLooper()).runOneTask();
        View strip = home.findViewById(R.id.updateContentLayout);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(0, ((ProgressBar) strip.findViewById(R.id.updateProgressBar)).getProgress());
    }

    @Test
    public void theFirstStartAsksToDownloadTheContent() throws Exception {
        // This extra marks Home as opened from the welcome screen, which makes it prompt for the
        // first download.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra(HomeActivity.INTENT_CALLED_FROM_WELCOME_SCREEN, true)).setup();
        HomeActivity home = controller.get();
        // The prompt starts when the window gains focus. A second focus change starts nothing, so
        // the prompt is shown once.
        controller.windowFocusChanged(true);
        ShadowActivity.IntentForResult prompt = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(9999, prompt.requestCode);
        controller.windowFocusChanged(true);
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        // The dialog is built from the prompt's intent to check its title, its download label, and
        // the drawable at index 0 of getCompoundDrawables, the left one.
        CustomDialogActivity dialog = Robolectric.buildActivity(CustomDialogActivity.class, prompt.intent).setup().get();
        assertEquals(mContext.getString(R.string.mobile_cgg21_1ad3),
                ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        Button download = (Button) dialog.findViewById(R.id.dialogPositiveButton);
        assertEquals(mContext.getString(R.string.annualreport_download_ffffea3f), download.getText().toString());
        assertTrue(download.getCompoundDrawables()[0] != null);
        // The download click finishes the dialog with RESULT_OK. Passing that result back to Home
        // below starts the full download.
        download.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

        // The name is taken before the result is delivered, so the check at the end shows the
        // download switched databases.
        String oldDbName = CGContext.getInstance().getCityGuideDbName();
        shadowOf(home).receiveResult(prompt.intent, Activity.RESULT_OK, null);
        final ContentSyncHelper sync = ContentSyncHelper.getInstance(mContext);
        ScreenTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !sync.isSyncing() && sync.mPhotoStatus == ContentSyncHelper.STATUS_UP_TO_DATE;
            }
        }, 120000);
        assertTrue(!oldDbName.equals(CGContext.getInstance().getCityGuideDbName()));
    }

    @Test
    public void theRateAndReviewPromptsComeAfterEnoughUse() {
        CGContext app = CGContext.getInstance();
        home();
        // After Home has opened once, the rate helper's start count is 1.
        assertEquals(1, app.mRateAppHelper.mAppStartedCount);

        // With the start count at 2, the page-view count at 20 and 30 review page views counted,
        // the next Home opens both prompts.
        app.mRateAppHelper.mAppStartedCount = 2;
        app.mRateAppHelper.mAppPageViewCount = 20;
        for (int i = 0; i < 30; i++) {
            app.mWriteReviewPromptHelper.countPageView();
        }
        HomeActivity home = home();
        // the latest first: the review prompt, started after the rating one
        ShadowActivity.IntentForResult review = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(66668, review.requestCode);
        ShadowActivity.IntentForResult rate = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(6666, rate.requestCode);

        // leaving the rating dialog asks again later; declining the review prompt ends it (both
        // dialogs' intents are alike, so the results go by request code)
        CustomDialogActivity dialog = Robolectric.buildActivity(CustomDialogActivity.class, rate.intent).setup().get();
        // Backing out of the rating dialog returns its result code under the rating request code,
        // which resets the start counter to 0.
        dialog.onBackPressed();
        shadowOf(home).callOnActivityResult(rate.requestCode, shadowOf(dialog).getResultCode(), null);
        assertEquals(0, PreferenceHelper.get(mContext, "COUNT_APP_STARTED_FOR_RATING"));
        dialog = Robolectric.buildActivity(CustomDialogActivity.class, review.intent).setup().get();
        // The negative button on the review prompt stores -1 in the review page-view counter.
        dialog.findViewById(R.id.dialogNegativeButton).performClick();
        shadowOf(home).callOnActivityResult(review.requestCode, shadowOf(dialog).getResultCode(), null);
        assertEquals(-1, PreferenceHelper.get(mContext, "COUNT_PAGE_VIEW_FOR_WRITE_REVIEW"));
    }
}
