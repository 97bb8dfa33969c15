/*
 * Checks which screen the app's launch activity forwards to on start and what it records in the
 * APP_VERSION preference. The cases are a new user, an upgraded user and a later start, and
 * freshProcess runs before each test.
 */
package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class LauncherActivityTest {

    private Context mContext;

    @Before
    public void setUp() throws Exception {
        ScreenTestSupport.freshProcess();
        mContext = RuntimeEnvironment.getApplication();
    }

    /** Launches the app as Android does: the package's launch intent. */
    private Intent launch() throws Exception {
        // The launcher is resolved from the package manager, so the test follows the package's
        // launch entry. asSubclass throws ClassCastException if that class is not an Activity.
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launchIntent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launchIntent).setup().get();
        // The launcher must be finishing after setup, having started the next screen.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstStartOpensTheOnboardingForANewUser() throws Exception {
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // A new user gets the first-time extra set to true, and the current app version is stored.
        assertTrue(next.getBooleanExtra(WelcomeActivity.INTENT_APP_LOADED_FIRST_TIME, false));
        assertEquals(CGContext.getInstance().mAppVersion, PreferenceHelper.get(mContext, "APP_VERSION"));
    }

    @Test
    public void afterAnUpdateTheOnboardingOpensForAnUpgradedUser() throws Exception {
        // A stored older version marks an upgrade: Welcome opens without the first-time extra, and
        // the stored value becomes "1.0".
        PreferenceHelper.set(mContext, "APP_VERSION", "0.9");
        Intent next = launch();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra(WelcomeActivity.INTENT_APP_LOADED_FIRST_TIME));
        assertEquals("1.0", PreferenceHelper.get(mContext, "APP_VERSION"));
    }

    @Test
    public void laterStartsOpenHome() throws Exception {
        // When the stored version equals the current one, the launcher opens Home.
        PreferenceHelper.set(mContext, "APP_VERSION", CGContext.getInstance().mAppVersion);
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
