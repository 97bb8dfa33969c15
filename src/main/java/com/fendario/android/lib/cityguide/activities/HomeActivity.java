/*
 * Builds and runs the guide's home screen. onCreate builds a scrollable menu of rows from
 * BasicListItemIO items, and each row carries its item as a tag, so rowClicked routes taps by
 * object identity. Between onResume and onPause the activity is registered as listener of the
 * shared ContentSyncHelper and the location client. Sync callbacks drive the progress strip, the
 * update badges and the My Places row. onStart refreshes per-visit state: the floating action
 * menu, the login label, the draft count and a check-in popup computed on a background task. Taps
 * fill the shared SearchContextHelper filter before launching search or map screens, and sign-in
 * chains continue through onActivityResult.
 */
package com.fendario.android.lib.cityguide.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.helpers.ContentSyncHelper;
import com.fendario.android.lib.cityguide.helpers.GoogleAnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.OnlineAccessHelper;
import com.fendario.android.lib.cityguide.helpers.RateApplicationHelper;
import com.fendario.android.lib.cityguide.helpers.SearchContextHelper;
import com.fendario.android.lib.cityguide.helpers.SponsoredCountryHelper;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;
import com.fendario.android.lib.cityguide.helpers.WriteReviewPromptHelper;
import com.fendario.android.lib.cityguide.io.BasicListItemIO;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MRecent;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.cityguide.models.MUserReview;
import com.fendario.android.lib.cityguide.services.thrift.gen.DestinationGeographyClass;
import com.fendario.android.lib.cityguide.services.thrift.gen.ReviewStatusType;
import com.fendario.android.lib.cityguide.services.thrift.gen.SortType;
import com.fendario.android.lib.cityguide.views.HomeHeaderView;
import com.fendario.android.lib.common.helpers.DebugHelper;
import com.fendario.android.lib.common.helpers.DistanceHelper;
import com.fendario.android.lib.common.helpers.PreferenceHelper;
import com.fendario.android.lib.common.location.TALocationClient;
import com.fendario.android.lib.common.utils.DateUtil;
import com.fendario.android.lib.common.utils.DisplayUtil;
import com.fendario.android.lib.common.utils.DrawUtils;
import com.fendario.android.lib.common.utils.FileUtils;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;
import com.fendario.android.lib.common.utils.StorageUtil;
import com.fendario.android.lib.common.utils.TAAnimationUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * ContentSyncHelper reports progress, completion and errors through the listener methods below
 * while this activity is registered. The location client calls onNewLocation, which is empty, so
 * location is only read through getLastKnownLocation.
 */
public class HomeActivity extends CGActivity implements ContentSyncHelper.IContentSyncListener,
        TALocationClient.TALocationListener {

    /**
     * Boolean extra read in onActivityResult. When it is true and a sync is already running, an
     * accepted download is deferred to contentUpdateComplete.
     */
    public static final String INTENT_CALLED_FROM_WELCOME_SCREEN = "INTENT_CALLED_FROM_WELCOME_SCREEN";
    /**
     * Boolean extra read only while the static dialog flag is still null. So only the first
     * HomeActivity created in the process honours it, and true suppresses the first-download
     * dialog.
     */
    public static final String INTENT_HIDE_CONTENT_UPDATE_POPUP = "INTENT_HIDE_CONTENT_UPDATE_POPUP";

    /**
     * Request codes for activities started for a result. onActivityResult compares them in one
     * chain with the rate-app and review-prompt helper codes, so every code must stay distinct.
     */
    private static final int RESULT_SIGNIN_POPUP_REQUEST_CODE = 2003;
    private static final int RESULT_SIGNIN_CHECKIN_POPUP_REQUEST_CODE = 2004;
    private static final int LOGIN_REQUEST_CODE = 2002;
    private static final int LOGIN_CHECK_IN_REQUEST_CODE = 2005;
    private static final int DOWNLOAD_UPDATE_DIALOG_REQUEST_CODE = 9999;

    /**
     * Minimum score passed to MRecent.getHaveBeenThereByLocation when ShowCheckInPopup collects
     * check-in candidates.
     */
    public static final int HAVE_BEEN_THERE_MIN_SCORE = 3;
    /**
     * ShowCheckInPopup converts this to 20 * 60 * 1000 = 1,200,000 ms before comparing it with the
     * time since the popup was last hidden.
     */
    private static final int CHECK_IN_POPUP_INTERVAL_MIN = 20; // So check in popup will show after every X mins
    /**
     * The bound is inclusive: the test is !(distance > 152), so a place exactly 152 m away still
     * qualifies.
     */
    private static final float MAX_DISTANCE_FOR_CHECKIN_METERS = 152; // Meters

    // Menu buttons Animation
    private static final int CALL_TO_ACTION_ANIMATION_TIME = 210;

    /**
     * Items of the last section. rowClicked scans this list before anything else and tells its
     * items apart by title, so an item added here needs a matching title branch there, or tapping
     * it just returns.
     */
    private List<BasicListItemIO> mAboutThisAppList;
    /**
     * These items are compared by reference in rowClicked and looked up with findViewWithTag. They
     * must be the same instances that were stored as row tags when the rows were inflated.
     */
    private BasicListItemIO mRestaurants;
    private BasicListItemIO mHotels;
    private BasicListItemIO mTours;
    private BasicListItemIO mAttractions;
    private BasicListItemIO mShopping;
    private BasicListItemIO mNightlife;
    private BasicListItemIO mExploreMap;
    private BasicListItemIO mSettings;

    private BasicListItemIO mBackgroundInformation;

    /**
     * Created only when city stats report transit lines or ATMs. Otherwise they stay null and
     * never match a row tag.
     */
    private BasicListItemIO mMetroNearby;
    private BasicListItemIO mAtms;
    private BasicListItemIO mTicketTour;

    private BasicListItemIO mMySaves;
    /**
     * Created by ShowMyPlacesButtonAsync once user places exist, and null until then.
     */
    private BasicListItemIO mMyPlaces;
    private BasicListItemIO mMyTripJournal;
    private BasicListItemIO mMyDraftReviews;

    /**
     * Process-wide helper obtained through getInstance. This activity holds its listener slot only
     * between onResume and onPause.
     */
    private ContentSyncHelper mContentSyncService = null;

    private HomeHeaderView mHomeHeaderView;
    private LinearLayout mUpdateContentLayout;
    private LinearLayout mUpdateAvailableLayout;

    /**
     * Set in onStart from UserLoginHelper. null means not logged in; an empty string means logged
     * in without a display name.
     */
    private String mUserNameLoggedIn;
    /**
     * Static tri-state flag. It is null until the first onCreate in the process seeds it from the
     * hide extra, and true once the download dialog has been launched or answered. Because it is
     * static, it outlives activity recreation, so the dialog is not offered again in the same
     * process.
     */
    private static Boolean mContentUpdateDialogShowed = null;
    private AlertDialog mContentUpdateDialog;

    /**
     * The check-in banner view and the place it currently offers. They are set in
     * ShowCheckInPopup.onPostExecute, and mCheckInPoi is read again when a login for a check-in
     * returns OK.
     */
    private RelativeLayout mCheckInPopup;
    private MPointOfInterest mCheckInPoi;

    private LinearLayout mLinearLayout;

    private ImageView mCallToActionUpdateBadge;
    private ImageView mActionUpdateButtonBadge;

    private View mMenuPlusSign;
    private View mWriteReviewButton;
    private View mCheckInButton;
    private ViewGroup mUpdateButton;

    private View mWriteReviewText;
    private View mCheckInText;
    private View mUpdateText;

    private View mMapAndSearchButtonLayout;
    private View mCallToActionButton;

    /**
     * Menu state flipped by callButtonToActionClicked. false means the three action buttons are
     * hidden and the map/search bar is shown.
     */
    private boolean mCallToActionViewIsShowed = false;
    private String mMapButtonName;

    // Animations
    private Animation mMenuAnimationText;
    /**
     * Set when the user accepts the download while a sync started from the welcome screen is still
     * running. It is consumed once in contentUpdateComplete.
     */
    private boolean mStartContentDownloadAgain = false;
    /**
     * Created in initSponsoredCountry. onCreate runs that before initView because initView and
     * insertRowToMainView both query it.
     */
    private SponsoredCountryHelper mSponsoredCountry;


    /**
     * Order matters here. The static flag is seeded before anything reads it, and the sponsor
     * helper exists before initView uses it. The views are built before the sync status is set.
     * When online, only user content is uploaded here; a full download starts from the dialog or
     * the update buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        mContentSyncService = ContentSyncHelper.getInstance(this.getApplicationContext());

        // Only the first creation in the process seeds the flag. Later instances keep the value
        // earlier ones left, whatever their own intent says.
        if (mContentUpdateDialogShowed == null) {
            mContentUpdateDialogShowed = this.getIntent().getBooleanExtra(
                    INTENT_HIDE_CONTENT_UPDATE_POPUP, false);
        }

        initSponsoredCountry();
        initHeader();
        initView();

        mContentSyncService.setStatusForSync();

        if (NetworkInfoUtils.isNetworkConnectivityAvailable(this)) {
            mContentSyncService.uploadUserContentOnly();
        }
    }

    /**
     * Runs on every return to the screen. It closes the floating menu and rereads the login name
     * before updateUserLoginStatus uses it. It restarts the draft-count and My Places tasks. The
     * check-in task starts only for a logged-in user located in the city.
     */
    @Override
    public void onStart() {
        super.onStart();

        resetMenuToDefaultState();

        // Must run before updateUserLoginStatus, which reads this field.
        mUserNameLoggedIn = UserLoginHelper.getUserName();

        // Show Download DB message fragment
        showContentUpdateNotification();

        // Rate application
        mAppContext.mRateAppHelper.showRateAppDialogIfNeeded(this);

        // Write a review prompt
        mAppContext.mWriteReviewPromptHelper.showWriteReviewPromptDialogIfNeeded(this);

        updateUserLoginStatus();
        // Both tasks query local data off the main thread and edit their rows in onPostExecute.
        new ShowDraftReviewCountAsync().execute();
        new ShowMyPlacesButtonAsync().execute();

        if (CityLocationHelper.isUserLocationInCity()) {

            // Show Check in POP UP
            if (UserLoginHelper.isUserLoggedIn()) {
                new ShowCheckInPopup().execute();
            }
        }

        // Any exception from the analytics or badge code is printed and swallowed, so onStart
        // always finishes.
        try {
            if (NetworkInfoUtils.isNetworkConnectivityAvailable(this)) {
                AnalyticsHelper.uploadAnalytics();
            } else {
                // The badge is refreshed here only when offline; online, it waits for a sync
                // callback.
                updateBadgeForContentUpdate();
                // Offline events record whether a last known location exists, with the device
                // model after '#', for example "LocationAvailable#" followed by Build.MODEL.
                if (mAppContext.mLocationListener.getLastKnownLocation() != null) {

                    AnalyticsHelper.trackEvent(
                                    this,
                                    "Offline Mode",
                                    "LocationAvailable#" + Build.MODEL);

                } else {
                    AnalyticsHelper.trackEvent(
                                    this,
                                    "Offline Mode",
                                    "LocationUnAvailable#" + Build.MODEL);
                }
            }


        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Listener registration pairs with onPause, so the shared sync helper and location client only
     * call back into a resumed instance. refreshUpdateContent then restores the progress strip for
     * a sync that kept running while the screen was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        mContentSyncService.setListener(this);

        // Location Client
        mAppContext.mLocationListener.requestLocationUpdates();
        mAppContext.mLocationListener.addLocationListener(this);

        // Refresh update content
        refreshUpdateContent();
    }

    /**
     * Undoes onResume: the sync listener first, then the location listener, then location updates.
     */
    @Override
    public void onPause() {
        super.onPause();

        mContentSyncService.removeListener();

        // Stop updating location
        mAppContext.mLocationListener.removeLocationListener(this);
        mAppContext.mLocationListener.stopLocationUpdates();
    }

    /**
     * Saves the review-prompt counter before the activity stops.
     */
    @Override
    protected void onStop() {
        // Write a review prompt
        mAppContext.mWriteReviewPromptHelper.saveCount(this);

        super.onStop();
    }

    /**
     * Reports the analytics database size in whole kilobytes; for example, 5,120 bytes / 1024.0 =
     * 5.0, which is cast to 5. A missing file sends nothing. Any failure is printed and never
     * blocks super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (mContentUpdateDialog != null && mContentUpdateDialog.isShowing()) {
            mContentUpdateDialog.dismiss();
        }
        try {

            File googleAnalyticsDbFile = this.getDatabasePath(
                    "google_analytics.db")
                    .getAbsoluteFile();

            if (googleAnalyticsDbFile.exists()) {

                double kilobytes = googleAnalyticsDbFile.length() / 1024.0;

                AnalyticsHelper.trackEvent(
                        "ContentSyncHelper",
                        "Stats",
                        NetworkInfoUtils.isNetworkConnectivityAvailable(this) + "#"
                                + DebugHelper.getMemoryUsed(), null, (int) kilobytes);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Each time the window gains focus the first-download check runs again. Once the dialog has
     * been launched, the static flag stops any repeat.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            showContentUpdateDialogIfNeeded();
        }
    }

    /**
     * The title tap is wired only for the ANDROID market, compared case-insensitively; other
     * markets hide the other-cities icon. The orientation at tap time picks the list screen or the
     * cover-flow screen. A failed launch shows a toast instead of crashing.
     */
    private void initHeader() {
        mHomeHeaderView = (HomeHeaderView) findViewById(R.id.homeHeader);
        mHomeHeaderView.setTitle(getString(R.string.app_name));

        final ViewGroup headerTitleLayout = (ViewGroup) findViewById(R.id.headerTitleLayout);

        if (mAppContext.mMarket.equalsIgnoreCase("ANDROID")) {
            headerTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent;

                        if (getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_PORTRAIT) {
                            intent = new Intent(HomeActivity.this,
                                    OtherCityGuidesActivity.class);
                        } else {
                            intent = new Intent(HomeActivity.this,
                                    OtherCityGuidesCoverFlowActivity.class);
                        }

                        startActivity(intent);
                        AnalyticsHelper.trackEvent(HomeActivity.this,
                                        "OtherCityGuides",
                                        "HomeIconClicked");
                    } catch (Exception e) {
                        Toast.makeText(HomeActivity.this,
                                getString(R.string.mobile_no_app_can_perform_this_action_8e0),
                                Toast.LENGTH_LONG).show();

                        e.printStackTrace();
                    }
                }
            });
        } else {
            mHomeHeaderView.hideOtherCitiesIcon();
        }
    }

    /**
     * Builds the scroll content from top to bottom: menu bar handlers, category rows, an optional
     * sponsor banner, the My trip section, the learn-about section, then the footer and the about
     * section. Rows appear in the order they are added to each list. Some rows appear only when
     * city stats exist and report a nonzero count.
     */
    private void initView() {
        mMapButtonName = getString(R.string.mobile_cgGK_28_fffff8e2);
        // Any geography class other than City switches to the generic map label.
        if (CityLocationHelper.getGeographyClass() != DestinationGeographyClass.City.getValue()) {
            mMapButtonName = getString(R.string.iphone_map_type_map_52);
        }

        mUpdateContentLayout = (LinearLayout) findViewById(R.id.updateContentLayout);
        mUpdateAvailableLayout = (LinearLayout) findViewById(R.id.updateAvailableMessageLayout);

        // ScrollView
        mLinearLayout = (LinearLayout) findViewById(R.id.homeScrollViewLayout);

        // Menu Views (Hidden Initially)
        mMenuPlusSign = findViewById(R.id.callToActionButtonPlusSign);
        mWriteReviewButton = findViewById(R.id.actionWriteReviewButton);
        mCheckInButton = findViewById(R.id.actionCheckInButton);
        mUpdateButton = (ViewGroup) findViewById(R.id.actionUpdateButtonLayout);

        mMapAndSearchButtonLayout = findViewById(R.id.mapAndSearchButtonLayout);

        mWriteReviewText = findViewById(R.id.actionWriteReviewButtonText);
        mCheckInText = findViewById(R.id.actionCheckInButtonText);
        mUpdateText = findViewById(R.id.actionUpdateButtonText);

        mCallToActionUpdateBadge = (ImageView) findViewById(R.id.callToActionUpdateBadge);
        mActionUpdateButtonBadge = (ImageView) findViewById(R.id.actionUpdateButtonBadge);

        List<BasicListItemIO> poiItems = new ArrayList<BasicListItemIO>();

        /*
         * POINTS OF INTEREST
         */
        Resources res = getResources();

        mRestaurants = new BasicListItemIO(
                getString(R.string.mobile_cg2_138_fffff8e2),
                res.getDrawable(R.drawable.icon_restaurant));

        mHotels = new BasicListItemIO(
                getString(R.string.SAT_ta_hotels_tab_ffffffe6),
                res.getDrawable(R.drawable.icon_hotel));

        mTours = new BasicListItemIO(
                getString(R.string.local_guides_suggested_itineraries_fffff266),
                res.getDrawable(R.drawable.icon_tour));

        mAttractions = new BasicListItemIO(
                getString(R.string.mobile_attractions_8e0),
                res.getDrawable(R.drawable.icon_attraction));

        mShopping = new BasicListItemIO(
                getString(R.string.prodp13n_war_shopping_341),
                res.getDrawable(R.drawable.icon_home_screen_shopping));

        mNightlife = new BasicListItemIO(
                getString(R.string.Mobile_CGEm3_ffffe1ad),
                res.getDrawable(R.drawable.icon_home_screen_nightlife));

        mExploreMap = new BasicListItemIO(
                mMapButtonName,
                res.getDrawable(R.drawable.icon_map_home_screen));     // MAP

        /*
         * ABOUT CITY
         */

        mBackgroundInformation = new BasicListItemIO(
                getString(R.string.mobile_cgg180_1ad3),
                res.getDrawable(R.drawable.icon_homescreen_learn_about_city));

        /*
         * MY CITY
         */
        mMyTripJournal = new BasicListItemIO(
                getString(R.string.mobile_cgg165_1ad3),
                res.getDrawable(R.drawable.icon_home_screen_checkin));

        mMySaves = new BasicListItemIO(
                getString(R.string.mw_mysaves_ffffdfce),
                res.getDrawable(R.drawable.icon_home_screen_my_save));

        mMyDraftReviews = new BasicListItemIO(
                getString(R.string.mobile_cg36_1ad3),
                res.getDrawable(R.drawable.icon_home_screen_my_review));

        /*
         * TICKET TOUR
         */
        mTicketTour = new BasicListItemIO(
                getString(R.string.mobile_cgg56_1ad3),
                res.getDrawable(R.drawable.icon_home_screen_tickets));

        // adding item in main list
        poiItems.add(mRestaurants);
        poiItems.add(mHotels);
        poiItems.add(mAttractions);

        // Tours need an English default locale and at least one trip idea or self-guided tour.
        // Nightlife needs nightlife entries. Example: English locale, numTripIdeas 0,
        // numSelfGuidedTours 2, numNightlife 0 and numBookableGuidedTours 3 give Restaurants,
        // Hotels, Attractions, Tours, Shopping, Tickets. With null stats the list is only
        // Restaurants, Hotels, Attractions, Shopping.
        if (mAppContext.mCityStats != null) {
            if (Locale.ENGLISH.getLanguage().equals(
                    Locale.getDefault().getLanguage())) {
                if (mAppContext.mCityStats.numTripIdeas > 0
                        || mAppContext.mCityStats.numSelfGuidedTours > 0) {
                    poiItems.add(mTours);
                }
            }
            if (mAppContext.mCityStats.numNightlife > 0) {
                poiItems.add(mNightlife);
            }
        }

        poiItems.add(mShopping);

        if (mAppContext.mCityStats != null && mAppContext.mCityStats.numBookableGuidedTours > 0) {
            poiItems.add(mTicketTour);
        }

        // The bar handlers are bound before any rows are inserted; initHomeMenuView does not touch
        // the layout it receives.
        initHomeMenuView(mLinearLayout);
        insertRowToMainView(mLinearLayout, poiItems, R.layout.home_main_list_item);

        // Add Banner
        if (mSponsoredCountry.shouldShowSponsor()) {
            View sponsoredBrandView = getSponsoredBrandView();
            if (sponsoredBrandView != null) {
                mLinearLayout.addView(sponsoredBrandView);
            }
        }

        List<BasicListItemIO> myTripItems = new ArrayList<BasicListItemIO>();
        // The separator joins three strings with single spaces, with the app name in the middle.
        String myTripListSeparator = getString(R.string.mobile_cg_my15_1ad3) + " "
                + getString(R.string.app_name) + " "
                + getString(R.string.mobile_cg2_22_fffff8e2);
        insertSeparatorView(mLinearLayout,
                myTripListSeparator,
                R.layout.home_list_separator);
        myTripItems.add(mMySaves);
        myTripItems.add(mMyTripJournal);
        myTripItems.add(mMyDraftReviews);
        // My Places is not in this list; ShowMyPlacesButtonAsync inserts it after the My Saves row
        // once user places exist.
        insertRowToMainView(mLinearLayout, myTripItems, R.layout.home_main_list_item);

        // LEARN ABOUT CITY
        String learnAboutTheCity = getString(R.string.mobile_cg15_1ad3);
        if (CityLocationHelper.getGeographyClass()
                != DestinationGeographyClass.City.getValue()) {
            learnAboutTheCity = getString(R.string.mobile_cg14_1ad3) + " "
                    + getString(R.string.app_name);
        }
        // separator
        insertSeparatorView(mLinearLayout,
                learnAboutTheCity,
                R.layout.home_list_separator);

        List<BasicListItemIO> aboutItems = new ArrayList<BasicListItemIO>();
        // Background information is offered only for an English default locale, like tours.
        if (Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage())) {
            aboutItems.add(mBackgroundInformation);
        }

        if (mAppContext.mCityStats != null) {
            if (mAppContext.mCityStats.numTransitLines > 0) {
                mMetroNearby = new BasicListItemIO(
                        getString(R.string.mobile_cg7_1ad3),
                        null);
                mMetroNearby.mImage = res
                        .getDrawable(R.drawable.icon_metro_station);

                aboutItems.add(mMetroNearby);
            }

            if (mAppContext.mCityStats.numAtms > 0) {
                mAtms = new BasicListItemIO(
                        getString(R.string.mobile_cg2_80_fffff8e2),
                        res.getDrawable(R.drawable.icon_home_screen_atm));

                aboutItems.add(mAtms);
            }
        }

        // Rows are skipped when the list is empty, but the separator above has already been added.
        if (aboutItems.size() > 0) {
            insertRowToMainView(mLinearLayout, aboutItems, R.layout.home_main_list_item);
        }

        // Update content Button
        mUpdateContentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent contentUpdateIntent = new Intent(HomeActivity.this,
                        ContentSyncActivity.class);

                contentUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(contentUpdateIntent);
            }
        });

        // The footer views come from the static layout. The about section is appended to the
        // scroll list after all other rows.
        showFooter();

        showAboutThisApp();
    }

    /**
     * The empty separator text gives a blank header. Share, rate and other-guides are added only
     * for the ANDROID market. The settings title depends on a non-empty login name;
     * updateUserLoginStatus later rewrites it in place by finding the row tagged mSettings.
     */
    private void showAboutThisApp() {

        final String space = "";

        // about this app
        insertSeparatorView(mLinearLayout,
                space,
                R.layout.home_list_separator);

        mAboutThisAppList = new ArrayList<BasicListItemIO>();

        BasicListItemIO aboutCityGuides = new BasicListItemIO(
                getString(R.string.mobile_cgg14_1ad3),
                getResources().getDrawable(
                        R.drawable.icon_home_screen_about_section_about_this_app));
        mAboutThisAppList.add(aboutCityGuides);

        // Only in Android Market
        if (mAppContext.mMarket.equalsIgnoreCase("ANDROID")) {
            BasicListItemIO shareApp = new BasicListItemIO(
                    getString(R.string.mobile_cg_my14_1ad3),
                    getResources().getDrawable(
                            R.drawable.icon_home_screen_about_section_share));
            mAboutThisAppList.add(shareApp);

            BasicListItemIO rateApp = new BasicListItemIO(
                    getString(R.string.mobile_cgg160_1ad3),
                    getResources().getDrawable(
                            R.drawable.icon_home_screen_about_section_rate));
            mAboutThisAppList.add(rateApp);

            BasicListItemIO otherCityGuides = new BasicListItemIO(
                    getString(R.string.mobile_cg28_1ad3),
                    getResources().getDrawable(R.drawable.btn_home_screen_city_list));
            mAboutThisAppList.add(otherCityGuides);
        }

        BasicListItemIO faq = new BasicListItemIO(
                getString(R.string.MC_FAQs),
                getResources().getDrawable(R.drawable.icon_home_screen_about_section_faq));
        mAboutThisAppList.add(faq);

        BasicListItemIO feedback = new BasicListItemIO(
                getString(R.string.mobile_cgg15_1ad3),
                getResources().getDrawable(
                        R.drawable.icon_home_screen_about_section_feedback));
        mAboutThisAppList.add(feedback);

        String settings;
        if (mUserNameLoggedIn != null && mUserNameLoggedIn.length() > 0) {
            settings = getString(R.string.mobile_settings_8e0);
        } else {
            settings = getString(R.string.mobile_CG_my6_1ad3);
        }

        mSettings = new BasicListItemIO(
                settings,
                getResources().getDrawable(
                        R.drawable.icon_home_screen_about_section_account_settings));
        mAboutThisAppList.add(mSettings);
        // The about-row layout must provide image and title views like the main row, and
        // updateUserLoginStatus also expects a textRight view in it.
        insertRowToMainView(mLinearLayout, mAboutThisAppList, R.layout.home_about_list_item);
    }

    /**
     * The layout must contain homeListSeperatorTextView. With a null parent, the inflated root's
     * layout_* attributes are dropped and the LinearLayout defaults apply.
     */
    private void insertSeparatorView(LinearLayout linearLayout, String text, int resourceId) {

        View child = getLayoutInflater().inflate(resourceId, null);

        TextView separatorTextView = (TextView) child
                .findViewById(R.id.homeListSeperatorTextView);
        separatorTextView.setText(text);

        linearLayout.addView(child);
    }

    /**
     * Wires the fixed bar. The map and search buttons each launch a screen and log an event, and
     * the round button toggles the floating menu. The linearLayout argument is not read.
     */
    private void initHomeMenuView(LinearLayout linearLayout) {

        View mapButton = findViewById(R.id.mapButton);
        View searchButton = findViewById(R.id.searchButton);
        mCallToActionButton = findViewById(R.id.callToActionButton);

        mapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForCityMap();
                AnalyticsHelper.trackEvent(HomeActivity.this,
                                "City Map",
                                "BUTTON");
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,
                        InstantSearchActivity.class);

                startActivity(intent);
                AnalyticsHelper.trackEvent(HomeActivity.this,
                                "InstantSearch",
                                "BUTTON");
            }
        });

        mCallToActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callButtonToActionClicked();
            }
        });
    }

    /**
     * Closes the menu without animation. It clears the rotated plus sign and the faded map/search
     * bar that fill-after animations leave behind, hides the buttons and labels, and resets the
     * flag so the next tap opens the menu.
     */
    private void resetMenuToDefaultState() {

        mMenuPlusSign.clearAnimation();
        mMapAndSearchButtonLayout.clearAnimation();

        mWriteReviewButton.setVisibility(View.GONE);
        mCheckInButton.setVisibility(View.GONE);
        mUpdateButton.setVisibility(View.GONE);

        mWriteReviewText.setVisibility(View.GONE);
        mUpdateText.setVisibility(View.GONE);
        mCheckInText.setVisibility(View.GONE);

        mCallToActionViewIsShowed = false;
    }

    /**
     * Toggles the floating menu and rebinds the three action handlers on every tap. Every
     * animation is built from the state before the toggle. Then the flag flips, and only then do
     * the animations start, so listeners given the old value know which direction they ran.
     */
    private void callButtonToActionClicked() {
        // Both opening and closing clear this badge. The end listener of the closing label fade
        // recomputes it through updateBadgeForContentUpdate.
        mCallToActionUpdateBadge.setVisibility(View.GONE);

        mCheckInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logged-in users go straight to suggestions. Others get an offline notice, or the
                // sign-in popup whose OK continues in onActivityResult: popup, then login, then
                // suggestions.
                if (UserLoginHelper.isUserLoggedIn()) {
                    Intent intent = new Intent(HomeActivity.this,
                            CheckInSuggestionListActivity.class);

                    startActivity(intent);
                } else {

                    boolean isNetworkAvailable = NetworkInfoUtils
                            .isNetworkConnectivityAvailable(HomeActivity.this
                                    .getApplicationContext());
                    if (!isNetworkAvailable) {
                        // Show message to user that Do you want to check in?
                        // -> No Internet connection
                        UserLoginHelper.showSignInRequiredForCheckIn(HomeActivity.this);
                    } else {

                        // Show Facebook login screen
                        UserLoginHelper.showUserLoginPopUp(HomeActivity.this,
                                RESULT_SIGNIN_POPUP_REQUEST_CODE);
                    }
                }

                AnalyticsHelper.trackEvent(HomeActivity.this,
                                "ActionButtonClicked",
                                "CheckInBtnClicked");
            }
        });

        mWriteReviewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,
                        HaveBeenThereActivity.class);

                startActivity(intent);

                AnalyticsHelper.trackEvent("WriteReviewEvent",
                        "ReviewButtonClick", "HomePage");
            }
        });

        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contentUpdateIntent = new Intent(HomeActivity.this,
                        ContentSyncActivity.class);

                contentUpdateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(contentUpdateIntent);
                AnalyticsHelper.trackEvent(HomeActivity.this,
                        "ActionButtonClicked",
                        "HomeSyncButtonClicked");
            }
        });

        // Animation for Plus icon to rotate
        Animation plusSignRotation;
        // Opening rotates the plus sign from 0 to -45 degrees around its centre, and closing
        // rotates it back. Fill-after holds the end angle once the 210 ms run is over.
        if (!mCallToActionViewIsShowed) {
            plusSignRotation = new RotateAnimation(0, -45,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else {
            plusSignRotation = new RotateAnimation(-45, 0,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }

        plusSignRotation.setDuration(CALL_TO_ACTION_ANIMATION_TIME);
        plusSignRotation.setFillAfter(true);
        plusSignRotation.setFillEnabled(true);
        mMenuPlusSign.startAnimation(plusSignRotation);

        // Animation for Menu Text
        if (!mCallToActionViewIsShowed) {
            mMenuAnimationText = new AlphaAnimation(0, 1);
        } else {
            mMenuAnimationText = new AlphaAnimation(1, 0);
        }

        // The labels fade over 100 ms in either direction.
        mMenuAnimationText.setDuration(100);
        mMenuAnimationText.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // By the time this runs the flag has already flipped, so false means the menu was
                // just closed: the labels are hidden and the badge is recomputed.
                if (!mCallToActionViewIsShowed) {
                    mWriteReviewText.setVisibility(View.GONE);
                    mCheckInText.setVisibility(View.GONE);
                    mUpdateText.setVisibility(View.GONE);
                    updateBadgeForContentUpdate();
                }
            }
        });

        // Slide offsets in pixels. If these calls return 160 px for 80 dp and 128 px for 64 dp,
        // the three buttons travel 288, 448 and 608 px, so each button farther along travels one
        // button width more.
        int buttonWidth = (int) (DrawUtils.getPixelsFromDip(80, getResources()));
        int plusSignWidth = (int) (DrawUtils.getPixelsFromDip(64, getResources()));

        TranslateAnimation animationButton1;
        TranslateAnimation animationButton2;
        TranslateAnimation animationButton3;

        // Opening slides each button from its offset to its laid-out position; closing slides it
        // back out to the offset.
        if (!mCallToActionViewIsShowed) {

            // (From currentX to toX, from currentY to toY)
            animationButton1 = new TranslateAnimation(
                    buttonWidth + plusSignWidth, 0, 0, 0);

            animationButton2 = new TranslateAnimation(
                    (buttonWidth * 2) + plusSignWidth, 0, 0, 0);

            animationButton3 = new TranslateAnimation(
                    (buttonWidth * 3) + plusSignWidth, 0, 0, 0);
        } else {

            animationButton1 = new TranslateAnimation(0,
                    buttonWidth + plusSignWidth, 0, 0);

            animationButton2 = new TranslateAnimation(0,
                    (buttonWidth * 2) + plusSignWidth, 0, 0);

            animationButton3 = new TranslateAnimation(0,
                    (buttonWidth * 3) + plusSignWidth, 0, 0);
        }

        // Animation for Map and Search Button fade out
        Animation animationMapSearchButton;
        // The map/search bar fades out in 150 ms when opening and back in over 200 ms when
        // closing. Fill-after holds the final alpha until resetMenuToDefaultState clears it.
        if (!mCallToActionViewIsShowed) {
            animationMapSearchButton = new AlphaAnimation(1, 0);
            animationMapSearchButton.setDuration(150);
        } else {
            animationMapSearchButton = new AlphaAnimation(0, 1);
            animationMapSearchButton.setDuration(200);
        }

        animationMapSearchButton.setFillAfter(true);
        animationMapSearchButton.setFillEnabled(true);
        mMapAndSearchButtonLayout.startAnimation(animationMapSearchButton);

        // Each listener gets the value from before the flip. true means this run is closing, so
        // the button is hidden when its slide ends.
        animationButton1.setAnimationListener(new CallToActionButtonAnimationListener(
                mCheckInButton,
                mCallToActionViewIsShowed));

        animationButton2.setAnimationListener(new CallToActionButtonAnimationListener(
                mWriteReviewButton,
                mCallToActionViewIsShowed));

        animationButton3.setAnimationListener(new CallToActionButtonAnimationListener(
                mUpdateButton,
                mCallToActionViewIsShowed));

        animationButton1.setDuration(CALL_TO_ACTION_ANIMATION_TIME);
        animationButton2.setDuration(CALL_TO_ACTION_ANIMATION_TIME);
        animationButton3.setDuration(CALL_TO_ACTION_ANIMATION_TIME);

        // Only opening overshoots; closing uses the default interpolator.
        if (!mCallToActionViewIsShowed) {
            animationButton1.setInterpolator(new OvershootInterpolator(0.6F));
            animationButton2.setInterpolator(new OvershootInterpolator(0.6F));
            animationButton3.setInterpolator(new OvershootInterpolator(0.6F));
        }

        // The buttons are made visible in both directions so the closing slide is drawn. The end
        // listener hides them afterwards.
        mWriteReviewButton.setVisibility(View.VISIBLE);
        mCheckInButton.setVisibility(View.VISIBLE);
        mUpdateButton.setVisibility(View.VISIBLE);

        if (!mCallToActionViewIsShowed) {
            mCallToActionViewIsShowed = true;
        } else {
            mCallToActionViewIsShowed = false;
        }

        mCheckInButton.startAnimation(animationButton1);
        mWriteReviewButton.startAnimation(animationButton2);
        mUpdateButton.startAnimation(animationButton3);

        if (mCallToActionViewIsShowed) {

            // Show the button labels after a short delay
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {

                    mWriteReviewText.startAnimation(mMenuAnimationText);
                    mUpdateText.startAnimation(mMenuAnimationText);
                    mCheckInText.startAnimation(mMenuAnimationText);

                    mWriteReviewText.setVisibility(View.VISIBLE);
                    mUpdateText.setVisibility(View.VISIBLE);
                    mCheckInText.setVisibility(View.VISIBLE);

                }
            }, 100);

        } else {
            // When closing, the fade-out starts at once. The labels stay visible until the fade's
            // end listener sets them GONE.
            mWriteReviewText.startAnimation(mMenuAnimationText);
            mUpdateText.startAnimation(mMenuAnimationText);
            mCheckInText.startAnimation(mMenuAnimationText);
        }
    }

    /*
     * Animation for Call to action buttons
     */

    private class CallToActionButtonAnimationListener implements
            Animation.AnimationListener {

        /**
         * The state is captured at construction instead of read from the activity field, because
         * the field flips before the animation ends.
         */
        View view;
        boolean callToActionViewIsShowed;

        public CallToActionButtonAnimationListener(View view,
                                                   boolean callToActionViewIsShowed) {

            this.view = view;
            this.callToActionViewIsShowed = callToActionViewIsShowed;
        }

        public void onAnimationEnd(Animation animation) {

            // Hide the button once it has slid back
            if (callToActionViewIsShowed && view != null) {
                view.setVisibility(View.GONE);
            }
        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Inflates one row per item in list order, tags it with the item instance and routes taps to
     * rowClicked. Each row layout must provide image and title views. With sponsorship on, a
     * banner follows the draft-reviews row, which is the last row of the My trip section in
     * initView.
     */
    private void insertRowToMainView(LinearLayout linearLayout, List<BasicListItemIO> items,
                                     int resourceId) {
        // add rows
        for (int i = 0; i < items.size(); i++) {

            View row = getLayoutInflater().inflate(resourceId, null);

            BasicListItemIO item = items.get(i);

            ImageView imageView = (ImageView) row.findViewById(R.id.image);
            TextView titleView = (TextView) row.findViewById(R.id.title);

            imageView.setImageDrawable(item.mImage);
            titleView.setText(item.mTitle);

            // The tag is the lookup key for rowClicked, updateUserLoginStatus and the two count
            // tasks, and all of them match by instance.
            row.setTag(item);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rowClicked(v);
                }
            });

            linearLayout.addView(row);

            if (mSponsoredCountry.shouldShowSponsor()) {
                // add banner after Write a Review
                if (item == mMyDraftReviews) {
                    View sponsoredBrandView = getSponsoredBrandView();
                    if (sponsoredBrandView != null) {
                        linearLayout.addView(sponsoredBrandView);
                    }
                }
            }
        }
    }

    /**
     * Returns null under a Portuguese locale, and callers then add nothing. inflate with a root
     * attaches to that root and returns it, so the view returned here is the new LinearLayout
     * wrapping the banner. The click listener on that wrapper opens the sponsor screen.
     */
    private View getSponsoredBrandView() {
        View sponsoredBrandView;

        if (isPortuguese()) {
            sponsoredBrandView = null;
        } else {
            sponsoredBrandView = getLayoutInflater().inflate(R.layout.sponsored_brand_home_item,
                    new LinearLayout(this));
            ImageView partnerText = (ImageView) sponsoredBrandView
                    .findViewById(R.id.partnerTextImage);
            partnerText.setImageResource(mSponsoredCountry.getMidBannerDrawable());
            ImageView partnerLogo = (ImageView) sponsoredBrandView.findViewById(R.id.partnerLogo);

            sponsoredBrandView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeActivity.this,
                            SponsoredBrandActivity.class);
                    startActivity(intent);
                }
            });
            partnerLogo.setImageResource(mSponsoredCountry.getSponsorLogo());
            sponsoredBrandView.setBackgroundColor(mSponsoredCountry
                    .getBackgroundColor(getResources()));
        }
        return sponsoredBrandView;
    }

    private void showFooter() {
        // Footer Legal
        TextView legalTextView = (TextView) findViewById(R.id.footerLegal);
        legalTextView.setText(Html.fromHtml("<u>" + getString(R.string.mobile_cgg36_1ad3)
                + "</u>"));
        legalTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.travelguide.example/pages/terms.html"));
                startActivity(i);
            }
        });

        // Footer Privacy
        TextView privacyTextView = (TextView) findViewById(R.id.footerPrivacy);
        privacyTextView.setText(Html.fromHtml("<u>" + getString(R.string.support_general_privacy)
                + "</u>"));
        privacyTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.travelguide.example/pages/privacy.html"));
                startActivity(i);
            }
        });

        // Footer Copyright Text
        TextView copyrightText = (TextView) findViewById(R.id.copyrightText);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            Calendar calendar = Calendar.getInstance();
            copyrightText.setText(" \u00A9 " + sdf.format(calendar.getTime()));
        } catch (Exception e) {
            // If formatting throws, a fixed year is shown instead.
            e.printStackTrace();
            copyrightText.setText(" \u00A9 2013");
        }
    }

    /**
     * Dispatches a tapped row through its tagged item. About-section items are found by instance,
     * then told apart by comparing their titles, case-insensitively, with the string resources
     * used to build them. A matched about item always returns before the search context is
     * touched. All other items reset the shared filter and are matched by instance.
     */
    private void rowClicked(View v) {

        BasicListItemIO item = (BasicListItemIO) v.getTag();

        for (final BasicListItemIO aboutThisAppItem : mAboutThisAppList) {
            if (item == aboutThisAppItem) {

                if (item.mTitle.equalsIgnoreCase(getString(R.string.mobile_cgg14_1ad3))) {

                    Intent intent = new Intent(this, OfflineWebViewActivity.class);
                    intent.putExtra("header_title", item.mTitle);

                    // If the asset cannot be read, the screen still starts, just without the text
                    // extra.
                    try {

                        InputStream htmlInputStream = getResources()
                                .getAssets().open("html/about.html");

                        String html = FileUtils
                                .getStringFromHtmlFile(htmlInputStream);

                        // For the THIRDPARTY market, an exact, case-sensitive match unlike the
                        // ANDROID checks, a script is appended that hides the page element with id
                        // 'ad'.
                        if ("THIRDPARTY".equals(mAppContext.mMarket)) {
                            html += "<script language='javascript'>"
                                    + "document.getElementById('ad')"
                                    + ".style.visibility='hidden';"
                                    + "</script>";
                        }

                        intent.putExtra("text", html);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    startActivity(intent);

                } else if (item.mTitle.equalsIgnoreCase(getString(R.string.MC_FAQs))) {

                    Intent intent = new Intent(this, OfflineWebViewActivity.class);
                    intent.putExtra("header_title", item.mTitle);

                    try {
                        intent.putExtra("text", FileUtils
                                .getStringFromHtmlFile(getResources()
                                        .getAssets().open(
                                                "html/help.html")));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    startActivity(intent);

                } else if (item.mTitle.equalsIgnoreCase(getString(R.string.mobile_cg28_1ad3))) {
                    Intent intent = new Intent(this, OtherCityGuidesActivity.class);
                    startActivity(intent);

                    AnalyticsHelper.trackEvent(this,
                                    "OtherCityGuides",
                                    "Menu");
                } else if (item.mTitle.equalsIgnoreCase(getString(R.string.mobile_cgg15_1ad3))) {

                    // Feedback mail: the recipient comes from a string resource, the subject
                    // carries the app name and version, and the body comes from
                    // getDeviceInformation. If any of that throws, the subject is rebuilt without
                    // the version and the body is left out.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);

                    emailIntent.putExtra(Intent.EXTRA_EMAIL,
                            new String[] {getString(R.string.mob_city17_ffffe1ad)});

                    emailIntent.setType("vnd.android.cursor.dir/email");

                    try {

                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Wayfarer CityGuide "
                                + getString(R.string.mobile_cgg15_1ad3) + " ["
                                + (getString(R.string.app_name)
                                + " v" + mAppContext.mAppVersion) + " "
                                + "Android]");

                        emailIntent.putExtra(Intent.EXTRA_TEXT,
                                getDeviceInformation().toString());

                    } catch (Exception e) {
                        e.printStackTrace();

                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Wayfarer CityGuide "
                                + getString(R.string.mobile_cgg15_1ad3) + " ["
                                + getString(R.string.app_name) + " Android]");

                    }

                    AnalyticsHelper.trackEvent(this, "Feedback", "");
                    // A chooser with an empty title lets the user pick the sending app.
                    startActivity(Intent.createChooser(emailIntent, ""));

                } else if (item
                        .mTitle.equalsIgnoreCase(getString(R.string.mobile_cg_my14_1ad3))) {

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("vnd.android.cursor.dir/email");
                    // The subject fills a format string with the app name plus a suffix chosen by
                    // geography class. On failure the exception is printed and the chooser still
                    // opens.
                    try {

                        String suffix;
                        if (CityLocationHelper.getGeographyClass()
                                != DestinationGeographyClass.City.getValue()) {
                            suffix = getString(R.string.search_nexus_d99);
                        } else {
                            suffix = getString(R.string.TOPCONCEPT_city_guide);
                        }
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                getString(R.string.vr_checkout_1ad4, getString(R.string.app_name)
                                        + " "
                                        + suffix
                                )
                        );

                        emailIntent.putExtra(Intent.EXTRA_TEXT,
                                getString(R.string.mobile_cg40_1ad3)
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AnalyticsHelper.trackEvent(this, "ShareApp", "");
                    startActivity(Intent.createChooser(emailIntent, ""));

                } else if (item.mTitle.equalsIgnoreCase(getString(R.string.mobile_cgg160_1ad3))) {
                    mAppContext.mRateAppHelper.rateIt(this);
                    AnalyticsHelper.trackEvent(this,
                            "RateThisApplication",
                            "");
                } else if (item.mTitle.equalsIgnoreCase(mSettings.mTitle)) {
                    Intent intent = new Intent(this, SettingActivity.class);
                    startActivity(intent);
                }

                return;
            }
        }

        // The reset happens before the branches, so the tours and learn-about branches also start
        // from default filter values. startActivityForSearchEntity resets again.
        final SearchContextHelper searchContext = SearchContextHelper.getInstance();
        searchContext.setSearchToDefaultValues();

        if (item == mRestaurants) {
            // Each category passes its own long type value. startActivityForSearchEntity gives
            // five of these values a direct launch without the filter panel.
            startActivityForSearchEntity(2L);
            AnalyticsHelper.trackEvent(this,
                            "Restaurants",
                            "");
        } else if (item == mHotels) {
            startActivityForSearchEntity(1L);
            AnalyticsHelper.trackEvent(this,
                            "Hotels",
                            "");
        } else if (item == mExploreMap) {
            startActivityForCityMap();
            AnalyticsHelper.trackEvent(this,
                            "City Map",
                            "MENU");
        } else if (item == mAttractions) {
            startActivityForSearchEntity(4L);
            AnalyticsHelper.trackEvent(this,
                            "Attractions",
                            "");
        } else if (item == mNightlife) {
            startActivityForSearchEntity(8192L);
            AnalyticsHelper.trackEvent(this,
                            "Nightlife",
                            "");
        } else if (item == mShopping) {
            startActivityForSearchEntity(4096L);
            AnalyticsHelper.trackEvent(this,
                            "Shopping",
                            "");
        } else if (item == mTours) {
            // Tours skip the search screen: the type is set on the filter and the neighbourhood
            // cleared before the tour list opens.
            searchContext.mSearchFilter.setSearchEntityType(128L);
            searchContext.mSearchFilter.mNeighbourhood = null;

            Intent intent = new Intent(this, TourListActivity.class);
            startActivity(intent);
            AnalyticsHelper.trackEvent(this,
                            "Free Self-Guided Tours",
                            "");
        } else if (item == mBackgroundInformation) {
            Intent intent = new Intent(this,
                    LearnAboutTheCityActivity.class);
            startActivity(intent);
        } else if (item == mMetroNearby) {

            startActivityForSearchEntity(256L);
            AnalyticsHelper.trackEvent(this,
                            "Transit",
                            "");
        } else if (item == mTicketTour) {
            startActivityForSearchEntity(2048L);
            AnalyticsHelper.trackEvent(this,
                            "Tickets / Tour",
                            "");
        } else if (item == mMySaves) {
            startActivityForSearchEntity(32768L);
            AnalyticsHelper.trackEvent(this,
                            "MyCity",
                            "BUTTON");
        } else if (item == mMyTripJournal) {
            startActivity(new Intent(this,
                    CheckInListActivity.class));
            AnalyticsHelper.trackEvent(this,
                            "MyTripJournal",
                            "");
        } else if (item == mMyDraftReviews) {
            startActivity(new Intent(this,
                    UserReviewsListActivity.class));
            AnalyticsHelper.trackEvent(this,
                            "DraftReviews",
                            "");
        } else if (item == mMyPlaces) {
            startActivityForSearchEntity(131072L);
            AnalyticsHelper.trackEvent(this,
                            "MyPlaces",
                            "");
        } else if (item == mAtms) {
            startActivityForSearchEntity(2097152L);
            AnalyticsHelper.trackEvent(this,
                            "ATMs",
                            "");
        }
    }

    // Launch SearchFragmentActivity
    private void startActivityForSearchEntity(Long searchEntityType) {

        // After a reset, the type is stored as the priority type and ORed into the filter's type
        // mask. The values 2048, 32768, 256, 2097152 and 131072 clear the neighbourhood and open
        // the search screen directly. Other values, such as 4096 from the shopping row, open it
        // with the filter panel and a bottom-up transition.
        final SearchContextHelper searchContext = SearchContextHelper.getInstance();

        // A null type skips the reset. The current filter is kept and only its priority type
        // becomes null below.
        if (searchEntityType != null) {

            searchContext.setSearchToDefaultValues();
            searchContext.mSearchFilter.prioritySearchEntityType = searchEntityType;
            searchContext.mSearchFilter.setSearchEntityType(
                    searchContext.mSearchFilter.getSearchEntityType()
                            | searchEntityType);

            if (searchEntityType.longValue() == 2048L) {
                SearchContextHelper.getInstance().mSearchFilter.mNeighbourhood = null;

                Intent intent = new Intent(this, SearchFragmentActivity.class);
                startActivity(intent);
                return;
            } else if (searchEntityType.longValue() == 32768L) {
                SearchContextHelper.getInstance().mSearchFilter.mNeighbourhood = null;

                Intent intent = new Intent(this, SearchFragmentActivity.class);
                startActivity(intent);
                return;
            } else if (searchEntityType.longValue()
                    == 256L) {
                SearchContextHelper.getInstance().mSearchFilter.mNeighbourhood = null;

                Intent intent = new Intent(this, SearchFragmentActivity.class);
                startActivity(intent);
                return;
            } else if (searchEntityType.longValue() == 2097152L) {
                SearchContextHelper.getInstance().mSearchFilter.mNeighbourhood = null;

                Intent intent = new Intent(this, SearchFragmentActivity.class);
                startActivity(intent);
                return;
            } else if (searchEntityType.longValue()
                    == 131072L) {
                SearchContextHelper.getInstance().mSearchFilter.mNeighbourhood = null;

                Intent intent = new Intent(this, SearchFragmentActivity.class);
                startActivity(intent);
                return;
            }
        }

        // Reached with null, or with a non-null value outside the five above, in which case it
        // repeats the earlier assignment.
        searchContext.mSearchFilter.prioritySearchEntityType = searchEntityType;

        Intent intent = new Intent(this, SearchFragmentActivity.class);
        intent.putExtra(SearchFragmentActivity.INTENT_FILTER_FRAGMENT, true);

        startActivity(intent);
        overridePendingTransition(R.anim.bottom_up, R.anim.no_anim);
    }

    // Launch MapView on SearchFragmentActivity
    private void startActivityForCityMap() {

        // The entity type from before the reset is carried across it. Sorting uses BEST_FIT when
        // the user is in the city and RANKING otherwise, and the home base is cleared. The
        // priority type falls back to the utilities type when no place categories are selected.
        final SearchContextHelper searchContext = SearchContextHelper.getInstance();

        long savedSearchEntityType = searchContext.mSearchFilter.searchEntityType;

        searchContext.setSearchToDefaultValues();

        if (savedSearchEntityType == 0) {
            // Hotels, restaurants and attractions (1 | 2 | 4)
            searchContext.mSearchFilter.searchEntityType = 7L;
        } else {
            searchContext.mSearchFilter.searchEntityType = savedSearchEntityType;
        }

        if (CityLocationHelper.isUserLocationInCity()) {

            searchContext.mSearchFilter.sortDescriptor.type = SortType.BEST_FIT;
        } else {
            searchContext.mSearchFilter.sortDescriptor.type = SortType.RANKING;
        }

        searchContext.mUserSelectedHomeBase = null;

        if (searchContext.mSearchFilter.getPOISelectedCount() == 0) {

            searchContext.mSearchFilter.prioritySearchEntityType =
                    searchContext.mSearchFilter.getSearchEntityTypeUtilities();
        } else {
            searchContext.mSearchFilter.prioritySearchEntityType =
                    searchContext.mSearchFilter.getSearchEntityTypePOISelected();
        }

        Intent intent = new Intent(this, SearchFragmentActivity.class);
        intent.putExtra(SearchFragmentActivity.INTENT_SHOW_MAP, true);

        startActivity(intent);
    }

    /**
     * Finds the settings row by its tag and rewrites its title and right-hand text. Logged in: the
     * formatted full name, else the login name, else a placeholder icon with empty text; names get
     * a trailing space. Logged out: the sign-in title and hidden right text. A missing row changes
     * nothing; other failures are printed.
     */
    private void updateUserLoginStatus() {
        try {

            ViewGroup row = (ViewGroup) mLinearLayout.findViewWithTag(mSettings);

            if (row != null) {
                TextView textRightView = (TextView) row.findViewById(R.id.textRight);
                TextView title = (TextView) row.findViewById(R.id.title);

                // Clears any icon left by an earlier call before choosing what to show.
                textRightView.setCompoundDrawables(null, null, null, null);

                if (mUserNameLoggedIn != null) {

                    String firstNameLastNameFormatted =
                            UserLoginHelper.getFirstNameLastNameFormatted();

                    if (firstNameLastNameFormatted != null
                            && firstNameLastNameFormatted.length() > 0) {
                        textRightView.setText(firstNameLastNameFormatted + " ");
                    } else if (mUserNameLoggedIn.length() > 0) {
                        textRightView.setText(mUserNameLoggedIn + " ");
                    } else {
                        Drawable fbLogin =
                                getResources().getDrawable(R.drawable.fb_account_placeholder);
                        textRightView.setCompoundDrawablesWithIntrinsicBounds(null, null, fbLogin,
                                null);
                        textRightView.setText("");
                    }

                    title.setText(R.string.mobile_settings_8e0);
                    textRightView.setVisibility(View.VISIBLE);
                } else {
                    title.setText(R.string.mobile_CG_my6_1ad3);
                    textRightView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers the first download only when the flag is false, the device is online and none of the
     * three last-updated times exists in preferences. The dialog is an activity started for a
     * result, answered in onActivityResult. The flag turns true as soon as it is launched, so
     * later focus gains never stack another.
     */
    private void showContentUpdateDialogIfNeeded() {

        // Unboxing relies on onCreate having seeded the static flag.
        if (!mContentUpdateDialogShowed) {

            // Each time is read as a Long; null means that part has never been stored.
            Long dbUpdatedDate = (Long) PreferenceHelper.get(getApplicationContext(),
                    PreferenceConst.DB_LAST_UPDATED_TIME);

            Long mapDbUpdatedDate = (Long) PreferenceHelper.get(getApplicationContext(),
                    PreferenceConst.MAP_DB_LAST_UPDATED_TIME);

            Long picturesUpdatedDate = (Long) PreferenceHelper.get(getApplicationContext(),
                    PreferenceConst.PICTURES_LAST_UPDATED_TIME);

            if (NetworkInfoUtils
                    .isNetworkConnectivityAvailable(this.getApplicationContext())) {

                if (dbUpdatedDate == null && mapDbUpdatedDate == null
                        && picturesUpdatedDate == null) {

                    Intent intent = new Intent(this, CustomDialogActivity.class);
                    intent.putExtra("DIALOG_TITLE",
                            getString(R.string.mobile_cgg21_1ad3));

                    intent.putExtra("DIALOG_MESSAGE_1",
                            getString(R.string.mobile_cgmy2_1ad3));

                    intent.putExtra(
                            "INTENT_DIALOG_BUTTON_TITLE_POSITIVE",
                            getString(R.string.annualreport_download_ffffea3f));
                    intent.putExtra(
                            "INTENT_DIALOG_BUTTON_TITLE_NEGATIVE",
                            getString(R.string.mobile_cgg23_1ad3)
                    );

                    intent.putExtra(
                            "INTENT_DIALOG_BUTTON_ICON_POSITIVE",
                            R.drawable.btn_left_download_now);

                    intent.putExtra(
                            "INTENT_DIALOG_BUTTON_ICON_NEGATIVE",
                            R.drawable.btn_left_download_later);

                    intent.putExtra(
                            "INTENT_DIALOG_BUTTON_STACKABLE_IN_PORTRAIT_MODE",
                            true
                    );

                    // The no-animation flag plus the fade_in transition make the dialog fade in
                    // over the home screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    startActivityForResult(intent, DOWNLOAD_UPDATE_DIALOG_REQUEST_CODE);
                    overridePendingTransition(R.anim.fade_in, 0);

                    mContentUpdateDialogShowed = true;
                }
            }
        }
    }

    /**
     * Dispatches by request code. For the download dialog, both OK and cancel set the flag, and OK
     * also starts a sync unless the welcome-screen case defers it. Rate and review-prompt codes go
     * to their helpers. Two sign-in chains end in check-in suggestions or a check-in for
     * mCheckInPoi. A non-OK result ends either chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == DOWNLOAD_UPDATE_DIALOG_REQUEST_CODE) {

            switch (resultCode) {
                case RESULT_OK:
                    mContentUpdateDialogShowed = true;

                    // Read from this activity's own launch intent, not from the dialog's result
                    // data.
                    boolean isActivityHasBeenCalledFromWelcomeScreen = this.getIntent()
                            .getBooleanExtra(
                                    INTENT_CALLED_FROM_WELCOME_SCREEN,
                                    false);

                    // Launched from the welcome screen while syncing, the download is
                    // deferred to contentUpdateComplete through mStartContentDownloadAgain.
                    // Otherwise sync starts immediately.
                    if (isActivityHasBeenCalledFromWelcomeScreen
                            && mContentSyncService.mSyncStatus == ContentSyncHelper.STATUS_SYNCING) {
                        mStartContentDownloadAgain = true;
                    } else {
                        mContentSyncService.syncContent();
                    }

                    break;

                case RESULT_CANCELED:
                    mContentUpdateDialogShowed = true;
                    break;
            }

        } else if (requestCode == RateApplicationHelper.INTENT_REQUEST_CODE) {
            mAppContext.mRateAppHelper.handleActivityResult(this, requestCode, resultCode);
        }

        else if (requestCode == WriteReviewPromptHelper.INTENT_REQUEST_CODE) {
            mAppContext.mWriteReviewPromptHelper.handleActivityResult(this, requestCode, resultCode);
        }

        else if (requestCode == RESULT_SIGNIN_POPUP_REQUEST_CODE) {
            // Only OK continues to the login screen, which receives this activity's name as its
            // parent.
            if (resultCode == RESULT_OK) {
                // Continue to login via Facebook
                Intent intent = new Intent(HomeActivity.this,
                        LoginFacebookActivity.class);

                intent.putExtra(LoginFacebookActivity.INTENT_PARENT_ACTIVITY,
                        GoogleAnalyticsHelper.getActivityName(this));

                startActivityForResult(intent, LOGIN_REQUEST_CODE);
            }

        } else if (requestCode == RESULT_SIGNIN_CHECKIN_POPUP_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(HomeActivity.this, LoginFacebookActivity.class);
                intent.putExtra(LoginFacebookActivity.INTENT_PARENT_ACTIVITY,
                    GoogleAnalyticsHelper.getActivityName(this));
                startActivityForResult(intent, LOGIN_CHECK_IN_REQUEST_CODE);
            }

        } else if (requestCode == LOGIN_CHECK_IN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(HomeActivity.this, CheckInActivity.class);
                intent.putExtra(CheckInActivity.INTENT_POI_ID,
                        mCheckInPoi.pointOfInterestServerId);
                startActivity(intent);
            }

        } else if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(HomeActivity.this,
                        CheckInSuggestionListActivity.class);

                startActivity(intent);
            }
        }
    }

    /**
     * Runs from onStart. It does nothing while syncing, before the first database update, or
     * offline. Otherwise it compares the DateUtil cycle versions of the last database update and
     * of now. A newer current cycle shows the update banner; otherwise the banner and its
     * notification are hidden.
     */
    private void showContentUpdateNotification() {
        if (!mContentSyncService.isSyncing()) {
            Long dbUpdateDate = (Long) PreferenceHelper.get(getApplicationContext(),
                    PreferenceConst.DB_LAST_UPDATED_TIME);

            if (dbUpdateDate != null) {
                boolean isNetworkAvailable = NetworkInfoUtils
                        .isNetworkConnectivityAvailable(this.getApplicationContext());

                if (isNetworkAvailable) {
                    int lstDbUpdateDateCycleVersion = DateUtil.getCycleVersion(dbUpdateDate);

                    int currentCycleVersion = DateUtil.getCycleVersion(System
                            .currentTimeMillis());

                    // Strictly greater: an update made in the current cycle keeps the banner
                    // hidden.
                    if (currentCycleVersion > lstDbUpdateDateCycleVersion) {
                        showUpdateAvailableMessage();
                    } else {
                        hideUpdateAvailableMessage(true);
                    }

                }
            }
        }
    }

    /**
     * While a sync runs and the helper says its progress is shown, the update banner is hidden
     * without cancelling its notification, and the strip is redrawn from the helper's stored
     * progress. Otherwise the strip is hidden.
     */
    private void refreshUpdateContent() {
        if (mContentSyncService.isSyncing() && mContentSyncService.isToBeShown()) {
            hideUpdateAvailableMessage(false);
            contentUpdateProgress(mContentSyncService.mCurrentProgress,
                    mContentSyncService.mTotalSize);
        } else {
            mUpdateContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the sync helper while this activity is the listener, and by refreshUpdateContent.
     * Nothing changes unless isToBeShown is true. The progress value goes straight to the bar;
     * totalSize is not used.
     */
    @Override
    public void contentUpdateProgress(int progress, int totalSize) {
        if (mContentSyncService.isToBeShown()) {
            mUpdateContentLayout.setVisibility(View.VISIBLE);

            TextView updateText = (TextView) mUpdateContentLayout
                    .findViewById(R.id.updateText);

            ProgressBar progressBar = (ProgressBar) mUpdateContentLayout
                    .findViewById(R.id.updateProgressBar);

            // Syncing takes precedence over the per-part statuses; the first part downloading
            // chooses the label in the order map, reviews, photos.
            if (ContentSyncHelper.STATUS_SYNCING == mContentSyncService.mSyncStatus) {
                updateText.setText(getString(R.string.mobile_cg2_24_fffff8e2) + "...");

            } else if (ContentSyncHelper.STATUS_DOWNLOADING == mContentSyncService.mMapStatus) {
                updateText.setText(getString(R.string.mobile_cgem13_ffffe1ad) + " "
                        + getString(R.string.common_Maps)
                        + "...");
            } else if (ContentSyncHelper.STATUS_DOWNLOADING == mContentSyncService.mDbStatus) {
                updateText.setText(getString(R.string.mobile_cgem13_ffffe1ad) + " "
                        + getString(R.string.mobile_reviews_2643)
                        + "...");
            } else if (ContentSyncHelper.STATUS_DOWNLOADING == mContentSyncService.mPhotoStatus) {
                updateText.setText(getString(R.string.mobile_cgem13_ffffe1ad) + " "
                        + getString(R.string.BLDASH_photos)
                        + "...");
            } else {
                updateText.setText(getString(R.string.mobile_cg2_24_fffff8e2) + "...");
            }

            progressBar.setProgress(progress);
        }
    }

    /**
     * Hides the strip and refreshes the badge. A download deferred in onActivityResult starts
     * here, with the flag cleared first so a second completion does not restart it. My Places is
     * then checked again.
     */
    @Override
    public void contentUpdateComplete() {
        try {
            mUpdateContentLayout.setVisibility(View.GONE);
            updateBadgeForContentUpdate();

            if (mStartContentDownloadAgain) {
                mStartContentDownloadAgain = false;
                mContentSyncService.downloadContentUpdate();
            }

            new ShowMyPlacesButtonAsync().execute();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onContentUpdateError() {

    }

    /**
     * Shows the banner unless "Later" was pressed in the current cycle: the stored dismissal date
     * becomes a cycle version, and only a newer current cycle, or no dismissal at all, shows the
     * banner again. Showing it also posts the helper's notification and anchors the scroll list
     * below the banner with a BELOW rule.
     */
    public void showUpdateAvailableMessage() {
        Long notificationDismissedDate = (Long) PreferenceHelper.get(getApplicationContext(),
                PreferenceConst.CONTENT_UPDATE_NOTIFICATION_DATE);

        Integer notificationVersionDismissed = null;
        if (notificationDismissedDate != null) {
            notificationVersionDismissed = DateUtil.getCycleVersion(notificationDismissedDate);
        }

        int currentCycleVersion = DateUtil.getCycleVersion(System.currentTimeMillis());

        if (notificationVersionDismissed == null
                || currentCycleVersion > notificationVersionDismissed) {

            mContentSyncService.showUpdateAvailableNotification();

            mUpdateAvailableLayout.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) (mLinearLayout.getLayoutParams());

            params.addRule(RelativeLayout.BELOW, R.id.updateAvailableMessageLayout);

            // "Later" button
            Button updateLater = (Button) mUpdateAvailableLayout.findViewById(R.id.updateLater);
            updateLater.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TAAnimationUtil.fadeout(mUpdateAvailableLayout);

                    hideUpdateAvailableMessage(true);

                    // Storing now as the dismissal date silences the banner for the rest of this
                    // cycle.
                    PreferenceHelper.set(getApplicationContext(),
                            PreferenceConst.CONTENT_UPDATE_NOTIFICATION_DATE,
                            System.currentTimeMillis());
                    AnalyticsHelper.trackEvent(HomeActivity.this,
                                    "Update Data",
                                    "Update Later");
                }
            });

            // "Update now" button
            Button updateNow = (Button) mUpdateAvailableLayout.findViewById(R.id.updateNow);
            updateNow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // When offline, the banner stays up and an alert reports that there is no
                    // connection.
                    if (NetworkInfoUtils
                            .isNetworkConnectivityAvailable(getApplicationContext())) {
                        // Update Now
                        mContentSyncService.syncContent();

                        mContentSyncService.showProgressOnHomeScreen();
                        TAAnimationUtil.fadeout(mUpdateAvailableLayout);

                        hideUpdateAvailableMessage(true);
                    } else {
                        OnlineAccessHelper.showAlertDialogNoInternetConnection(
                                HomeActivity.this);
                    }

                    AnalyticsHelper.trackEvent(HomeActivity.this,
                                    "Update Now",
                                    "Update Now");
                }
            });
        }
    }

    /**
     * Hides the banner and re-anchors the list below the progress strip; addRule replaces the
     * earlier BELOW anchor. Passing false keeps the notification, as refreshUpdateContent does
     * during a running sync.
     */
    public void hideUpdateAvailableMessage(boolean cancelNotificationToo) {
        mUpdateAvailableLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) (mLinearLayout.getLayoutParams());
        params.addRule(RelativeLayout.BELOW, R.id.updateContentLayout);

        if (cancelNotificationToo && mContentSyncService != null) {
            mContentSyncService.cancelUpdateAvailableNotification();
        }
    }

    /**
     * Both badges start hidden. A failed sync shows the error badge on both the round button and
     * the update action. Otherwise, when content is not fully up to date, only the update action
     * shows the update badge.
     */
    private void updateBadgeForContentUpdate() {
        mCallToActionUpdateBadge.setVisibility(View.GONE);
        mActionUpdateButtonBadge.setVisibility(View.GONE);

        if (mContentSyncService.isAtLeastOneContentSyncHasFailed()) {
            mActionUpdateButtonBadge.setImageResource(R.drawable.badge_error);
            mCallToActionUpdateBadge.setImageResource(R.drawable.badge_error);

            mCallToActionUpdateBadge.setVisibility(View.VISIBLE);
            mActionUpdateButtonBadge.setVisibility(View.VISIBLE);

        } else if (mContentSyncService.isAllContentUpToDate()) {
            mActionUpdateButtonBadge.setVisibility(View.GONE);
        } else {
            mActionUpdateButtonBadge
                    .setImageResource(R.drawable.icon_home_screen_badge_update);
            mActionUpdateButtonBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the feedback body: ten blank lines leave room for the user's text, followed by a
     * system block with memory, free storage, model, OS release, data directory, version code and
     * last database update. It throws if the package lookup fails, and rowClicked then sends the
     * mail without a body.
     */
    public StringBuffer getDeviceInformation() throws Exception {
        StringBuffer infoBuffer = new StringBuffer();

        final PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);

        infoBuffer
                .append("\n\n\n\n\n"
                        + "\n\n\n\n\n"
                        + "----------------------------"
                        + "\nSystem Information:"
                        + "\n----------------------------\n");

        infoBuffer.append(String.format("\nMemory used=%d MB",
                DebugHelper.getMemoryUsed()));

        infoBuffer.append(String.format("\nSD Card available space=%d MB",
                StorageUtil.getSDCardAvailableSpace()));

        infoBuffer.append(String.format("\nInternal memory available space=%d MB",
                StorageUtil.getFreeSpaceOnInternalStorage(this.getApplicationContext())));

        infoBuffer.append("\nModel=" + Build.MODEL);
        infoBuffer.append("\nOS Version=" + Build.VERSION.RELEASE);
        infoBuffer.append("\nApplication Data Location=" + getApplicationInfo().dataDir);

        infoBuffer.append("\nVersion Code=" + pinfo.versionCode);

        Long dbLastUpdateTime = (Long) PreferenceHelper.get(getApplicationContext(),
                PreferenceConst.DB_LAST_UPDATED_TIME);

        // A null time means the database has never been updated.
        if (dbLastUpdateTime == null) {
            infoBuffer.append("\nApplication last update date=NOT UPDATED YET");
        } else {
            infoBuffer.append("\nApplication last update date="
                    + DateUtil.longToSqlDateFormat(dbLastUpdateTime));
        }

        return infoBuffer;
    }

    // City/Country Sponsor
    private void initSponsoredCountry() {

        mSponsoredCountry = SponsoredCountryHelper.getInstance(this);
        if (mSponsoredCountry.shouldShowSponsor()) {
            View partnerBanner = findViewById(R.id.partnerBanner);
            partnerBanner.setVisibility(View.VISIBLE);

            ImageView partnerImageFooter = (ImageView) findViewById(R.id.partnerImageFooter);
            partnerImageFooter.setVisibility(View.VISIBLE);
            initSponsoredFooterImage(partnerImageFooter);
            initPartnerLogo();
        }
    }

    /**
     * Keeps the layout's own image when the helper returns no logo.
     */
    private void initPartnerLogo() {
        ImageView partnerLogo = (ImageView) findViewById(R.id.partnerLogo);
        Drawable logo = mSponsoredCountry.getLogo(getResources());
        if (logo != null) {
            partnerLogo.setImageDrawable(logo);
        }
    }

    /**
     * In portrait (width < height) the footer image takes the full screen width and 0.625 of it as
     * height; for example, 720 px wide gives 450 px tall. In landscape the layout's size is kept.
     */
    private void initSponsoredFooterImage(ImageView partnerImageFooter) {
        int screenWidth = DisplayUtil.getWidth(this);
        int screenHeight = DisplayUtil.getHeight(this);

        partnerImageFooter.setBackgroundColor(mSponsoredCountry.getBackgroundColor(getResources()));
        partnerImageFooter.setImageResource(mSponsoredCountry.getImageResource());

        ViewGroup.LayoutParams params = partnerImageFooter.getLayoutParams();

        if (screenWidth < screenHeight) {
            params.width = screenWidth;
            params.height = Math.round(screenWidth * 0.625f);
        }

        partnerImageFooter.setLayoutParams(params);
        partnerImageFooter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,
                        SponsoredBrandActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Updates are requested in onResume but ignored here; the check-in task reads the last known
     * location instead.
     */
    @Override
    public void onNewLocation(Location location) {
    }

    @Override
    public void onAppConfigDownloaded() {

    }

    @Override
    public void onStepCompleteSuccessfully(int step) {

    }

    /**
     * Sync errors only refresh the badge; the progress strip is left as it is.
     */
    @Override
    public void onContentSyncError(String serverErrorMessage, int resolution) {
        updateBadgeForContentUpdate();
    }

    /**
     * Offers a check-in for the nearest place the user has been to. doInBackground returns null
     * when no last location is known. Otherwise it returns the places within range that have no
     * recent check-in, nearest first. onPostExecute shows the popup subject to the interval.
     */
    private class ShowCheckInPopup extends AsyncTask<Void, Void, List<MPointOfInterest>> {

        @Override
        protected List<MPointOfInterest> doInBackground(Void... params) {
            List<MPointOfInterest> pois = MRecent.getHaveBeenThereByLocation(HAVE_BEEN_THERE_MIN_SCORE);
            Location location = mAppContext.mLocationListener.getLastKnownLocation();
            List<MPointOfInterest> list = null;

            // Sorting first makes the first surviving place the nearest one, which onPostExecute
            // picks.
            if (location != null) {
                SearchContextHelper.sortPOIsByDistance(pois, location.getLatitude(),
                        location.getLongitude());

                list = new ArrayList<MPointOfInterest>();

                for (final MPointOfInterest poi : pois) {
                    final float distance = DistanceHelper.getDistanceBetween(
                            location.getLatitude(), location.getLongitude(), poi.latitude,
                            poi.longitude);

                    if (!(distance > HomeActivity.MAX_DISTANCE_FOR_CHECKIN_METERS)) {
                        // Loads the place's latest check-in into mRecentCheckIn; this runs once
                        // for each place within range.
                        poi.fetchRecentCheckIn();

                        // Removed POIs that has already been checked in
                        if (poi.mRecentCheckIn == null) {
                            list.add(poi);
                        }
                    }
                }
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<MPointOfInterest> result) {
            super.onPostExecute(result);

            mCheckInPopup = (RelativeLayout) findViewById(R.id.checkInPopupButtonLayout);

            Long checkInPopupLastShownTime = (Long) PreferenceHelper.get(
                    HomeActivity.this,
                    PreferenceConst.CHECK_IN_POPUP_LAST_SHOWN_TIME
            );

            // diff stays 0 when the popup has never been hidden, and the condition below allows
            // that case. Hidden 25 minutes ago gives 1,500,000 ms, more than 1,200,000, so the
            // popup shows; 10 minutes ago gives 600,000, so it stays hidden.
            long diff = 0;
            if (checkInPopupLastShownTime != null) {
                diff = System.currentTimeMillis() - checkInPopupLastShownTime.longValue();
            }

            if (result != null && result.size() > 0
                    && (diff > CHECK_IN_POPUP_INTERVAL_MIN * 60 * 1000L
                    || diff == 0
            )
                    ) {
                // Stored on the activity so the check-in login result can use it.
                mCheckInPoi = result.get(0);
                mCheckInPopup.setVisibility(View.VISIBLE);

                TextView checkInPopupText = (TextView) findViewById(R.id.checkInPopupText);
                checkInPopupText.setText(getString(R.string.mobile_cg2_110_fffff8e2,
                        mCheckInPoi.name));

                View closeButton = findViewById(R.id.closeButton);

                closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closing also resets the recent-action mark for the place before
                        // recording the hide time.
                        MRecent.resetRecentActionIndicatorForPOI(mCheckInPoi.pointOfInterestServerId);

                        AnalyticsHelper.trackEvent(HomeActivity.this,
                                        "CheckInPopUpBtnClicked",
                                        "Close");
                        hide();
                    }
                });

                // When logged in, tapping checks in directly. Otherwise it starts the check-in
                // sign-in chain in onActivityResult. Either way the popup hides, and the hide time
                // restarts the 20-minute interval.
                mCheckInPopup.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (UserLoginHelper.isUserLoggedIn()) {
                            Intent intent = new Intent(HomeActivity.this,
                                    CheckInActivity.class);

                            intent.putExtra(CheckInActivity.INTENT_POI_ID,
                                    mCheckInPoi.pointOfInterestServerId);

                            startActivity(intent);
                            AnalyticsHelper.trackEvent(HomeActivity.this,
                                            "CheckInPopUpBtnClicked",
                                            "Open");

                        } else {
                            boolean isNetworkAvailable = NetworkInfoUtils
                                    .isNetworkConnectivityAvailable(getApplicationContext());

                            if (!isNetworkAvailable) {
                                // Show message to user that Do you want to check
                                // in?
                                // -> No Internet connection
                                UserLoginHelper.showSignInRequiredForCheckIn(HomeActivity.this);
                            } else {

                                // Show Facebook login screen
                                UserLoginHelper.showUserLoginPopUp(HomeActivity.this,
                                        RESULT_SIGNIN_CHECKIN_POPUP_REQUEST_CODE);
                            }
                        }

                        hide();
                    }
                });

                AnalyticsHelper.trackEvent(HomeActivity.this,
                                "CheckInPopUpBtnClicked",
                                "Shown");
            } else {
                mCheckInPopup.setVisibility(View.GONE);
            }
        }

        /**
         * The time stored here is what the interval check measures from, so only a close or a tap
         * starts the wait. Being shown alone does not.
         */
        private void hide() {
            mCheckInPopup.setVisibility(View.GONE);

            PreferenceHelper.set(
                    HomeActivity.this,
                    PreferenceConst.CHECK_IN_POPUP_LAST_SHOWN_TIME,
                    System.currentTimeMillis()
            );
        }
    }

    /**
     * Counts user-created places off the main thread. A count of zero or less removes the My
     * Places row if present. A positive count adds the row right after My Saves when no row is
     * tagged with the current item, so repeated runs do not duplicate it. Errors are printed.
     */
    private class ShowMyPlacesButtonAsync extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            return new MUserPointOfInterest().countOf();
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            try {
                View myPlacesButtonView = mLinearLayout.findViewWithTag(mMyPlaces);

                if (result <= 0) {
                    if (myPlacesButtonView != null) {
                        mLinearLayout.removeView(myPlacesButtonView);
                    }
                } else if (mMyPlaces == null || myPlacesButtonView == null) {
                    mMyPlaces = new BasicListItemIO(getString(R.string.mobile_cg2_85_fffff8e2),
                            getResources().getDrawable(R.drawable.icon_type_ahead_custom));

                    View row = getLayoutInflater().inflate(R.layout.home_main_list_item, null);

                    ImageView imageView = (ImageView) row.findViewById(R.id.image);
                    TextView titleView = (TextView) row.findViewById(R.id.title);

                    imageView.setImageDrawable(mMyPlaces.mImage);
                    titleView.setText(mMyPlaces.mTitle);

                    row.setTag(mMyPlaces);

                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rowClicked(v);
                        }
                    });

                    View mySaveView = mLinearLayout.findViewWithTag(mMySaves);
                    // indexOfChild returns -1 when My Saves is missing, which makes the insert
                    // index 0.
                    int indexSavePosition = mLinearLayout.indexOfChild(mySaveView);

                    mLinearLayout.addView(row, indexSavePosition + 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts draft reviews off the main thread. A positive count is shown in the draft row's right
     * text in bold white at 19 sp, centred on a badge background with 20 dp side and 1 dp vertical
     * padding. Zero hides the text. Errors, including a missing row, are printed.
     */
    private class ShowDraftReviewCountAsync extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            return MUserReview.countOf(ReviewStatusType.DRAFT.getValue());
        }

        @Override
        protected void onPostExecute(Long draftReviewCount) {
            super.onPostExecute(draftReviewCount);

            try {
                ViewGroup draftReviewLayout = (ViewGroup) mLinearLayout
                        .findViewWithTag(mMyDraftReviews);

                TextView rightText = (TextView) draftReviewLayout
                        .findViewById(R.id.textRight);

                if (draftReviewCount <= 0) {
                    rightText.setVisibility(View.GONE);
                } else {
                    int paddingLeftRight = (int) (DrawUtils.getPixelsFromDip(20, getResources()));
                    int paddingTopBottom = (int) (DrawUtils.getPixelsFromDip(1, getResources()));

                    rightText.setVisibility(View.VISIBLE);
                    rightText.setText(draftReviewCount.toString());
                    rightText.setBackgroundResource(R.drawable.home_draft_review_count_bg);
                    rightText.setTextColor(Color.WHITE);
                    rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    rightText.setGravity(Gravity.CENTER);
                    rightText.setTypeface(null, Typeface.BOLD);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            rightText.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    rightText.setPadding(paddingLeftRight, paddingTopBottom,
                            paddingLeftRight, paddingTopBottom);

                    rightText.setLayoutParams(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares the default locale's language code; the result decides whether sponsor banners are
     * added inside the list.
     */
    private boolean isPortuguese() {
        return Locale.getDefault().getLanguage().equals("pt");
    }

    @SuppressWarnings("unused")
    private boolean isEnglish() {
        return Locale.getDefault().getLanguage().equals("en");
    }
}
