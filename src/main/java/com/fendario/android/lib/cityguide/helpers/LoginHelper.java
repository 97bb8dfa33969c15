package com.fendario.android.lib.cityguide.helpers;

import android.app.Activity;
import android.content.Intent;

import com.fendario.android.lib.cityguide.activities.HomeActivity;
import com.fendario.android.lib.cityguide.activities.LoginWebViewActivity;

/**
 * The sign-in steps a sign-in screen shares: the web sign-in and sign-up, the results coming back
 * to the screen, and leaving the screen once signed in.
 */
public class LoginHelper {

    /**
     * This request code tells the web sign-in result apart from the Facebook codes in
     * onActivityResult.
     */
    public static final int RESULT_TA_LOGIN = 40001;

    private final Activity mActivity;

    public LoginHelper(Activity activity) {
        mActivity = activity;
    }

    public void startTripAdvisorSignIn(String callerName) {
        startWebLogin("sign_in");
    }

    public void startTripAdvisorSignUp(String callerName) {
        startWebLogin("sign_up");
    }

    private void startWebLogin(String mode) {
        Intent intent = new Intent(mActivity, LoginWebViewActivity.class);
        // The mode travels as a boolean extra named "sign_in" or "sign_up".
        intent.putExtra(mode, true);
        mActivity.startActivityForResult(intent, RESULT_TA_LOGIN);
    }

    /**
     * A web sign-in that succeeded ends the screen; any other result belongs to the Facebook
     * authorisation.
     */
    public void onActivityResult(FacebookHelper facebookHelper, int requestCode, int resultCode, Intent data, boolean goHome) {
        if (requestCode == RESULT_TA_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                // A cancelled or failed web sign-in leaves the sign-in screen open.
                onLoginSuccessful(goHome);
            }
        } else if (facebookHelper != null) {
            // Every other request code goes to the Facebook authorisation, but only when a helper
            // is given.
            facebookHelper.mFacebook.authorizeCallback(requestCode, resultCode, data);
        }
    }

    /**
     * Closes the sign-in screen with RESULT_OK, opening the home screen first when goHome is set.
     */
    public void onLoginSuccessful(boolean goHome) {
        if (goHome) {
            // The home screen is started before finish, so it appears as the sign-in screen
            // closes.
            mActivity.startActivity(new Intent(mActivity, HomeActivity.class));
        }
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }
}
