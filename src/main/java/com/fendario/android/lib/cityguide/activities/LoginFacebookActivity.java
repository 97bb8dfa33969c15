/*
 * Presents a login screen with a Facebook sign-in button, web sign-in and sign-up links, and an
 * optional skip link; intent extras read in onCreate decide which parts are shown. The two web
 * links start LoginWebViewActivity for a result. Every result is forwarded to LoginHelper together
 * with the FacebookHelper and the go-home flag. Facebook success and the skip link both end in
 * LoginHelper.onLoginSuccessful, and analytics calls are wrapped so a tracking failure is only
 * printed. Back navigation opens HomeActivity when the go-home extra is set.
 */
package com.fendario.android.lib.cityguide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.AnalyticsHelper;
import com.fendario.android.lib.cityguide.helpers.FacebookHelper;
import com.fendario.android.lib.cityguide.helpers.LoginHelper;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;

public class LoginFacebookActivity extends CGActivity {
    /**
     * Request code used for both the sign-in and the sign-up launch; LoginHelper receives it
     * unchanged in onActivityResult.
     */
    private static final int RESULT_TA_LOGIN = 40001;

    /**
     * Extra keys read in onCreate; the boolean ones default to false when absent, and the parent
     * name is null then.
     */
    public static final String INTENT_HIDE_HEADER = "hide_header";
    public static final String INTENT_HIDE_FOOTER = "hide_footer";
    public static final String INTENT_PARENT_ACTIVITY = "parent_activity";
    public static final String INTENT_GO_HOME = "go_home";

    private LoginHelper mLoginHelper;
    private boolean mHideHeader;
    private boolean mHideFooter;
    private boolean mGoHome;
    private String mParentActivityName;
    private FacebookHelper mFacebookHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_facebook);

        mFacebookHelper = new FacebookHelper();
        mLoginHelper = new LoginHelper(this);

        mHideHeader = getIntent().getBooleanExtra(INTENT_HIDE_HEADER, false);
        mHideFooter = getIntent().getBooleanExtra(INTENT_HIDE_FOOTER, false);
        // The parent name is used only as the analytics label and as the third argument to
        // FacebookHelper's login call.
        mParentActivityName = getIntent().getStringExtra(INTENT_PARENT_ACTIVITY);
        mGoHome = getIntent().getBooleanExtra(INTENT_GO_HOME, false);

        initHeader(getString(R.string.forums_alt_003));
        initView();
    }

    private void initHeader(String title) {
        HeaderActionBarView header = (HeaderActionBarView) findViewById(R.id.header);
        // Hiding the header also removes the close button, the only place in this screen that sets
        // RESULT_CANCELED.
        if (mHideHeader) {
            header.setVisibility(View.GONE);
        } else {
            header.setTitle(title);
            header.showRightButton();
            Button rightButton = header.getRightButton();
            rightButton.setText(getString(R.string.mob_close_header_button_147b));
            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    private void initView() {
        final TextView skipNowLink = (TextView) findViewById(R.id.skip);

        // Trace of the two flags: header hidden with footer shown gives an underlined skip link
        // and removes the login footer. Header shown hides skip and keeps the footer. A hidden
        // footer removes skip whatever the header flag says.
        if (mHideHeader) {
            skipNowLink.setText(Html.fromHtml("<u>" + getString(R.string.mob_skip_for_now_ffffff85) + "</u>"));
            ViewGroup footer = (ViewGroup) findViewById(R.id.loginFooter);
            footer.setVisibility(View.GONE);
        } else {
            skipNowLink.setVisibility(View.GONE);
        }

        if (mHideFooter) {
            skipNowLink.setVisibility(View.GONE);
        }

        final TextView signInLink = (TextView) findViewById(R.id.signIn);
        // The opening parenthesis is part of the sign-in text and the closing one part of the
        // sign-up text, so the two links read as one bracketed pair; Html.fromHtml renders the
        // underline.
        signInLink.setText(Html.fromHtml("(<u>" + getString(R.string.mob_report_sign_in_fffff8e2) + "</u>"));

        final TextView signUpLink = (TextView) findViewById(R.id.signUp);
        signUpLink.setText(Html.fromHtml("<u>" + getString(R.string.common_Signup) + "</u>)"));

        final Button facebookSignIn = (Button) findViewById(R.id.facebookSignIn);

        signInLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(LoginFacebookActivity.this, LoginWebViewActivity.class);
                intent.putExtra("sign_in", true);
                // The login screen is launched before tracking, so an analytics failure, caught
                // and printed below, cannot stop it from opening.
                startActivityForResult(intent, RESULT_TA_LOGIN);

                try {
                    AnalyticsHelper.trackEvent(LoginFacebookActivity.this, "SignInUsingTripAdvisor",
                            mParentActivityName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        signUpLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(LoginFacebookActivity.this, LoginWebViewActivity.class);
                // Same request code as sign-in; only the boolean extra key differs.
                intent.putExtra("sign_up", true);
                startActivityForResult(intent, RESULT_TA_LOGIN);

                try {
                    AnalyticsHelper.trackEvent(LoginFacebookActivity.this, "SignUpUsingTripAdvisor",
                            mParentActivityName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        facebookSignIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Success comes back through MyFacebookLoginProcessListener, which hands mGoHome
                // on to LoginHelper.
                mFacebookHelper.loginToFacebook(LoginFacebookActivity.this,
                        new MyFacebookLoginProcessListener(),
                        mParentActivityName);
            }
        });

        skipNowLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Skipping passes false rather than mGoHome, unlike the Facebook success path.
                mLoginHelper.onLoginSuccessful(false);

                try {
                    AnalyticsHelper.trackEvent(LoginFacebookActivity.this, "SkipSignIn", mParentActivityName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request or result code, with FacebookHelper and
        // mGoHome, so LoginHelper decides what to do with it.
        mLoginHelper.onActivityResult(mFacebookHelper, requestCode, resultCode, data, mGoHome);
    }

    @Override
    public void onBackPressed() {
        // With mGoHome set, back finishes this screen and starts HomeActivity instead of using the
        // default back behaviour.
        if (mGoHome) {
            finish();

            final Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    private class MyFacebookLoginProcessListener implements
            FacebookHelper.FacebookLoginProcessListener {

        @Override
        public void onFacebookLoginSuccess() {
            // Exceptions from the post-login step are caught and printed, so they do not propagate
            // back into FacebookHelper's callback.
            try {
                mLoginHelper.onLoginSuccessful(mGoHome);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
