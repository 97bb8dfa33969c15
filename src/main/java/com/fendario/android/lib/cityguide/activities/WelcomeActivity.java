/*
 * Runs the welcome screen shown before the home screen and picks its panels from two inputs:
 * whether a user is logged in and the first-time flag read from the launching intent. Each panel's
 * click handlers lead to one of four places: the home screen, sign-in or sign-up through the login
 * helper, Facebook login, or this app's store page. The first-time flag is fixed in onCreate and
 * decides whether analytics events go under "NewUserOnboarding" or "UpgradeUserOnboarding". The
 * helpers and the loading view are set up during onCreate, so the handlers can use them later.
 * Activity results are passed on to the login helper.
 */
package com.fendario.android.lib.cityguide.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.FacebookHelper;
import com.fendario.android.lib.cityguide.helpers.GoogleAnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.LoginHelper;
import com.fendario.android.lib.cityguide.helpers.MarketHelper;
import com.fendario.android.lib.cityguide.helpers.OnlineAccessHelper;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;
import com.fendario.android.lib.common.helpers.PreferenceHelper;
import com.fendario.android.lib.common.utils.FileUtils;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class WelcomeActivity extends CGActivity {

    /**
     * Intent extra key for a boolean; if the extra is missing, the screen treats the launch as an
     * upgrade user's, not a first run.
     */
    public static final String INTENT_APP_LOADED_FIRST_TIME = "INTENT_APP_LOADED_FIRST_TIME";

    /**
     * Set once in onCreate and only read after that; it picks the panel combination in initView
     * and the analytics category in every handler.
     */
    private boolean mIsAppLoadedFirstTime;

    /**
     * Loading indicator that startHomeActivity and a successful Facebook login make visible; it is
     * looked up at the end of initView, which runs inside onCreate before any click can happen.
     */
    private View mLoading;

    private HeaderActionBarView mHeader;

    /**
     * Request code passed to startActivityForResult when the pop-up's sign-in button opens the
     * Facebook login activity.
     */
    private static final int RESULT_LOGIN = 1;

    private LoginHelper mLoginHelper;

    private FacebookHelper mFacebookHelper;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome_screen);

        // Both helpers are created before initView because the sign-in handlers registered there
        // use them; the flag is read before initView because its branches depend on it.
        mFacebookHelper = new FacebookHelper();

        mIsAppLoadedFirstTime = getIntent().getBooleanExtra(INTENT_APP_LOADED_FIRST_TIME, false);

        mLoginHelper = new LoginHelper(this);
        initHeader();
        initView();
    }

    private void initHeader() {
        mHeader = (HeaderActionBarView)findViewById(R.id.header);
        mHeader.setTitle(getString(R.string.mobile_cgg212_1ad3));
        mHeader.showRightButton();
        Button rightButton = mHeader.getRightButton();
        rightButton.setText(getString(R.string.mobile_done_8e0));
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Onboarding: prompt users who aren't logged in
                if (!UserLoginHelper.isUserLoggedIn()) {
                    // showPopUp shows the sign-in dialog when online, and otherwise goes straight
                    // to the home screen.
                    showPopUp();
                } else {
                    // startHomeActivity already finishes this activity, so the finish below has no
                    // further effect.
                    startHomeActivity();
                    finish();
                }
            }
        });
    }

    private void initView() {

        // The three branches cover every case: a logged-out first run gets the new-user message
        // and sign-in; a logged-in user gets the feature message and rating prompt, whatever the
        // flag; a logged-out upgrade user gets the feature message and sign-in.
        if (!UserLoginHelper.isUserLoggedIn() && mIsAppLoadedFirstTime) {
            initNewUserMessageLayout();
            initSignInLayout();
        } else if (UserLoginHelper.isUserLoggedIn()) {
            initNewFeatureMessageLayout();
            initRatingLayout();
        } else if (!UserLoginHelper.isUserLoggedIn()) {
            initNewFeatureMessageLayout();
            initSignInLayout();
        }

        mLoading = findViewById(R.id.loading);
    }

    private int getNewFeatureVisibility() {
        // Only language codes are compared, so both en_US and en_GB give VISIBLE, while fr_FR
        // gives GONE.
        return Locale.ENGLISH.getLanguage().equals(Locale.getDefault().getLanguage()) ? View.VISIBLE : View.GONE;
    }

    private void initNewUserMessageLayout() {
        ViewGroup newUserMsgLayout = (ViewGroup)findViewById(R.id.newUserMesgLayout);
        // The new-user message shows only when the device language is English.
        newUserMsgLayout.setVisibility(getNewFeatureVisibility());
    }

    private void initNewFeatureMessageLayout() {
        ViewGroup newFeatureMesgLayout = (ViewGroup)findViewById(R.id.newFeatureMesgLayout);
        newFeatureMesgLayout.setVisibility(View.VISIBLE);

        View listOfFeatureText = newFeatureMesgLayout.findViewById(R.id.listOfFeatureText);
        // INVISIBLE hides the link but keeps its space in the layout, unlike GONE.
        listOfFeatureText.setVisibility(View.INVISIBLE);
        listOfFeatureText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, OfflineWebViewActivity.class);
                intent.putExtra("header_title", getString(R.string.mobile_cg2_57_fffff8e2));
                intent.putExtra("hide_home_button", true);
                try {
                    // If the bundled HTML asset can't be read, the stack trace is printed, no
                    // "text" extra is added, and the activity is still started.
                    InputStream htmlInputStream = getResources().getAssets()
                            .open("html/newfeatures.html");
                    String html = FileUtils.getStringFromHtmlFile(htmlInputStream);

                    intent.putExtra("text", html);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                startActivity(intent);

            }
        });

        TextView rateText = (TextView)findViewById(R.id.rateText);
        // The format string's placeholder is filled with the app name.
        rateText.setText(getString(R.string.mobile_cg2_141_fffff8e2, getString(R.string.app_name)));
    }

    private void initRatingLayout() {
        ViewGroup rateLayout = (ViewGroup)findViewById(R.id.rateLayout);
        rateLayout.setVisibility(View.VISIBLE);

        ViewGroup noThanks = (ViewGroup)findViewById(R.id.noThanksLayout);
        ViewGroup rateIt = (ViewGroup)findViewById(R.id.rateItLayout);

        // Logged each time the rating panel is set up, which happens only for logged-in users.
        AnalyticsHelper.trackEvent(this, "UpgradeUserRateItScreen","UpgradeUserOnboarding",null,0);
        rateIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception thrown in this block, for example when no installed app can
                    // open the store link, is caught and shown as a toast.
                    boolean isNetworkAvailable = NetworkInfoUtils.isNetworkConnectivityAvailable(WelcomeActivity.this);

                    if (!isNetworkAvailable) {
                        OnlineAccessHelper.showAlertDialogNoInternetConnection(WelcomeActivity.this);
                    } else {
                        // Open this app's store page
                        startHomeActivity();
                        // The home screen is started first and the store page second, so the store
                        // page is launched last.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketHelper.getApplicationLink(getPackageName()))));
                    }

                } catch (Exception e) {
                    Toast.makeText(WelcomeActivity.this, getString(R.string.mobile_no_app_can_perform_this_action_8e0), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

                // Reset counter
                PreferenceHelper.set(getApplicationContext(), PreferenceConst.COUNT_APP_STARTED_FOR_RATING, -1);
                // The rating counter is reset to -1 before this event is logged, and both happen
                // on every tap, even when the device is offline or the store page fails to open.
                AnalyticsHelper.trackEvent(WelcomeActivity.this, "Rate It", "UpgradeUserOnboarding",null,0);
                finish();
            }
        });

        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decline is logged before leaving for the home screen.
                AnalyticsHelper.trackEvent(WelcomeActivity.this, "No Thanks", "UpgradeUserOnboarding",null,0);
                startHomeActivity();
                finish();
            }
        });

    }

    private void initSignInLayout() {

        ViewGroup loginLayout = (ViewGroup)findViewById(R.id.loginLayout);
        loginLayout.setVisibility(View.VISIBLE);

        TextView tripSignIn = (TextView)findViewById(R.id.tripSignIn);
        // The sign-in label opens with "(" and the sign-up label closes with ")", so the two views
        // read as one bracketed pair; only the label words are underlined.
        tripSignIn.setText(Html.fromHtml("(<u>" + getString(R.string.mob_report_sign_in_fffff8e2) + "</u>"));

        TextView tripSignUp = (TextView)findViewById(R.id.tripSignUp);
        tripSignUp.setText(Html.fromHtml("<u>" + getString(R.string.common_Signup) + "</u>)"));

        // Onboarding: trackEvent for upgrade users
        if(!mIsAppLoadedFirstTime) {
            // Only upgrade users get this screen-view event here; a first run has no matching
            // event.
            AnalyticsHelper.trackEvent(this, "UpgradeUserSignInScreen", "UpgradeUserOnboarding",null,0);
        }
        Button facebookSignIn = (Button)findViewById(R.id.facebookSignIn);
        facebookSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called back on a successful Facebook login, and the activity
                // name is passed so the helper knows where the login began; the click is logged
                // straight after, without waiting for the outcome.
                mFacebookHelper.loginToFacebook(WelcomeActivity.this,
                        new MyFacebookLoginProcessListener(), GoogleAnalyticsHelper.getActivityName(WelcomeActivity.this));
                // Onboarding: trackEvent for first time and upgrade users
                if (mIsAppLoadedFirstTime) {
                    AnalyticsHelper.trackEvent(WelcomeActivity.this, "FacebookSignIn", "NewUserOnboarding");
                } else {
                    AnalyticsHelper.trackEvent(WelcomeActivity.this, "FacebookSignIn", "UpgradeUserOnboarding");
                }

            }
        });

        tripSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, the no-connection dialog is shown instead of sign-in, and the
                // click is still logged below.
                boolean isNetworkAvailable = NetworkInfoUtils.isNetworkConnectivityAvailable(WelcomeActivity.this);

                if (!isNetworkAvailable) {
                    OnlineAccessHelper.showAlertDialogNoInternetConnection(WelcomeActivity.this);
                } else {
                    // The simple class name tells the login helper which screen started the
                    // sign-in.
                    mLoginHelper.startTripAdvisorSignIn(WelcomeActivity.class.getSimpleName());
                }
                // Onboarding: trackEvent for first time and upgrade users
                if (mIsAppLoadedFirstTime) {
                    AnalyticsHelper.trackEvent(WelcomeActivity.this, "SignInUsingTripAdvisor", "NewUserOnboarding");
                } else {
                    AnalyticsHelper.trackEvent(WelcomeActivity.this, "SignInUsingTripAdvisor", "UpgradeUserOnboarding");
                }

            }
        });

        tripSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isNetworkAvailable = NetworkInfoUtils.isNetworkConnectivityAvailable(WelcomeActivity.this);

                if (!isNetworkAvailable) {
                    OnlineAccessHelper.showAlertDialogNoInternetConnection(WelcomeActivity.this);
                } else {
                    // Sign-up has the same offline check and logging as sign-in, but goes through
                    // the helper's sign-up path.
                    mLoginHelper.startTripAdvisorSignUp(WelcomeActivity.class.getSimpleName());
                }
                // Onboarding: trackEvent for first time and upgrade users
                if (mIsAppLoadedFirstTime) {
                    AnalyticsHelper.trackEvent(WelcomeActivity.this, "SignUpUsingTripAdvisor", "NewUserOnboarding");
                } else {
                    AnalyticsHelper.trackEvent(WelcomeActivity.this, "SignUpUsingTripAdvisor", "UpgradeUserOnboarding");
                }
            }
        });
    }

    // Onboarding: sign-in pop up
    private void showPopUp() {
        // Without a connection the dialog is skipped, so a logged-out user who taps Done while
        // offline goes straight home.
        boolean isNetworkAvailable = NetworkInfoUtils.isNetworkConnectivityAvailable(this);
        // Without internet connection go straight to the home screen
        if (isNetworkAvailable) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.mob_report_sign_in_fffff8e2);
            builder.setMessage(R.string.mobile_cg2_63_fffff8e2);
            // Onboarding: On clicking sign-in button in Pop up
            builder.setPositiveButton(R.string.mob_report_sign_in_fffff8e2,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Redirecting to facebook login activity
                            Intent intent = new Intent(WelcomeActivity.this,
                                    LoginFacebookActivity.class);
                            // Besides the origin name, the intent tells the login activity to go
                            // to the home screen afterwards.
                            intent.putExtra(LoginFacebookActivity.INTENT_PARENT_ACTIVITY,
                                    GoogleAnalyticsHelper
                                            .getActivityName(WelcomeActivity.this));
                            intent.putExtra(LoginFacebookActivity.INTENT_GO_HOME, true);
                            startActivityForResult(intent, RESULT_LOGIN);
                            // Onboarding: trackEvent for first time and upgrade users
                            if (mIsAppLoadedFirstTime) {
                                AnalyticsHelper.trackEvent(WelcomeActivity.this,
                                        "OnboardingScreenPopUpLoginButton", "NewUserOnboarding");
                            } else {
                                AnalyticsHelper.trackEvent(WelcomeActivity.this,
                                        "OnboardingScreenPopUpLoginButton", "UpgradeUserOnboarding");
                            }
                            // This activity finishes right after starting the login activity, once
                            // the event has been logged.
                            finish();

                        }
                    });
            // On clicking skip button, start home screen and kill welcome screen
            builder.setNegativeButton(R.string.tags_skip_c8c,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            startHomeActivity();
                            // Onboarding: trackEvent for first time and upgrade users
                            if (mIsAppLoadedFirstTime) {
                                AnalyticsHelper.trackEvent(WelcomeActivity.this,
                                        "OnboardingScreenPopUpSkipNowButton", "NewUserOnboarding");
                            } else {
                                AnalyticsHelper.trackEvent(WelcomeActivity.this,
                                        "OnboardingScreenPopUpSkipNowButton", "UpgradeUserOnboarding");
                            }
                            finish();
                        }
                    });
            // On displaying pop message, below track event call for first time
            // and upgrade users
            AlertDialog dialog = builder.create();
            dialog.show();
            // The pop-up view is logged after the dialog is shown, under the category for
            // first-run or upgrade users.
            if (mIsAppLoadedFirstTime) {
                AnalyticsHelper.trackEvent(this, "OnboardingScreenPopUp", "NewUserOnboarding");
            } else {
                AnalyticsHelper.trackEvent(this, "OnboardingScreenPopUp", "UpgradeUserOnboarding");
            }
        } else {
            startHomeActivity();
            finish();
        }
    }

    private void startHomeActivity() {
        // This needs mLoading to have been assigned by initView; the indicator stays visible while
        // the activity finishes.
        mLoading.setVisibility(View.VISIBLE);
        Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
        // Marks the launch so HomeActivity can tell it came from this screen.
        intent.putExtra(HomeActivity.INTENT_CALLED_FROM_WELCOME_SCREEN, true);
        startActivity(intent);

        // Reports RESULT_OK to a caller that started this screen for a result, just before it
        // closes.
        setResult(RESULT_OK);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed to the login helper together with the
        // Facebook helper.
        mLoginHelper.onActivityResult(mFacebookHelper, requestCode, resultCode, data, true);
    }

    /**
     * Callback given to loginToFacebook by the Facebook button; on success it shows the loading
     * view and hands control to the login helper, and any exception is only printed.
     */
    private class MyFacebookLoginProcessListener implements FacebookHelper.FacebookLoginProcessListener {

        @Override
        @SuppressWarnings("unused")
        public void onFacebookLoginSuccess() {
            try {
                mLoading.setVisibility(View.VISIBLE);
                mLoginHelper.onLoginSuccessful(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Contract with one method that receives the clicked view of a Facebook login button.
     */
    public interface FacebookLoginButtonListener {
        public void onFacebookLoginButtonClicked(View v);
    }

}
