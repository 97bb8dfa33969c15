package com.fendario.android.lib.cityguide.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

/**
 * The app's entry point: the onboarding on the first start (and, without the first-time extra,
 * after an update of the app), otherwise the home screen. It remembers the version that ran.
 */
public class LauncherActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String appVersion = CGContext.getInstance().mAppVersion;
        String lastVersion = (String) PreferenceHelper.get(this, PreferenceConst.APP_VERSION);

        Intent intent;
        // No stored version means the first run, so onboarding opens with the first-time flag.
        if (lastVersion == null) {
            intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra(WelcomeActivity.INTENT_APP_LOADED_FIRST_TIME, true);
        } else if (!lastVersion.equals(appVersion)) {
            intent = new Intent(this, WelcomeActivity.class);
        } else {
            intent = new Intent(this, HomeActivity.class);
        }
        // The version is stored on every start, so onboarding shows once per version.
        PreferenceHelper.set(this, PreferenceConst.APP_VERSION, appVersion);

        startActivity(intent);
        // Finishing here means back from the next screen leaves the app instead of returning to
        // this empty screen.
        finish();
    }
}
