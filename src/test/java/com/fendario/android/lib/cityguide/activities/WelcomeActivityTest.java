/*
 * Robolectric tests drive WelcomeActivity as it runs on the app's first start, with a
 * CityGuideServer started before each test and stopped after it. Each test builds a fresh activity
 * through firstStart, then presses on-screen controls and dialog buttons. It then checks which
 * layouts are visible, which activity the screen tried to start and with what extras, and whether
 * the screen is finishing. Dialog presses go through clickDialogButton, which idles the main
 * looper so that work posted by the press has run before anything is asserted.
 */
package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import cityguideserver.CityGuideServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class WelcomeActivityTest {

    /**
     * Server handle from ScreenTestSupport, replaced in setUp and handed back in tearDown so that
     * each test runs against its own server.
     */
    private CityGuideServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = ScreenTestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        ScreenTestSupport.stopServer(mServer);
    }

    /**
     * Marks the launch intent with INTENT_APP_LOADED_FIRST_TIME set to true, and lets setup()
     * drive the activity through create, start and resume so its views exist and are laid out when
     * this returns.
     */
    private WelcomeActivity firstStart() {
        Intent intent = new Intent().putExtra(WelcomeActivity.INTENT_APP_LOADED_FIRST_TIME, true);
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    /**
     * The Done control is the right button of the header, so the view with id header must be a
     * HeaderActionBarView or the cast throws.
     */
    private static void clickDone(WelcomeActivity welcome) {
        ((HeaderActionBarView) welcome.findViewById(R.id.header)).getRightButton().performClick();
    }

    /**
     * Presses the button given by which (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE) on the
     * most recently shown dialog, so the caller must have opened a dialog first.
     */
    private static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Without idling the main looper, anything the button posts, such as starting the next
        // screen, would not have run yet when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartShowsTheNewUserMessageAndDoneAsksToSignIn() {
        WelcomeActivity welcome = firstStart();
        // On a first start the new-user message and the login block are shown while the rate block
        // stays hidden.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.newUserMesgLayout).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.loginLayout).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.rateLayout).getVisibility());

        // Done, then Skip: home, marked as coming from here
        clickDone(welcome);
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // getNextStartedActivity takes the recorded intent off Robolectric's queue, so each check
        // sees the intent from the latest press.
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(HomeActivity.INTENT_CALLED_FROM_WELCOME_SCREEN, false));
        assertTrue(welcome.isFinishing());

        // Done, then Sign in: the sign-in screen, which goes home afterwards
        welcome = firstStart();
        // A new activity is built because the first one is already finishing after going home.
        clickDone(welcome);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent signIn = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginFacebookActivity.class.getName(), signIn.getComponent().getClassName());
        // The extras are read by their literal keys, so renaming a key on either side breaks this
        // check.
        assertTrue(signIn.getBooleanExtra("go_home", false));
        assertEquals("WelcomeActivity", signIn.getStringExtra("parent_activity"));
    }

    @Test
    public void facebookSignInSignsInWithTheServerAndOpensHome() throws Exception {
        final WelcomeActivity welcome = firstStart();
        // The click only queues the sign-in; idling the looper lets the exchange with the server
        // and the saving of the login finish before the user state is read.
        welcome.findViewById(R.id.facebookSignIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(UserLoginHelper.isUserLoggedInWithFacebook());
        assertEquals("traveller", UserLoginHelper.getUserName());
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message fills the success string resource with the display name that the
        // server returns, and it is compared as plain text with the dialog's message.
        assertEquals(welcome.getString(R.string.mobile_login_successful_prompt_8e0_8e0, "Alex R."),
                shadowOf(success).getMessage().toString());

        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Confirming the success dialog shows the loading view, starts home and finishes the
        // welcome screen.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.loading).getVisibility());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void offlineDoneGoesHomeAndTheSignInLinksSayThereIsNoConnection() {
        // The device goes offline before the activity is created, so the screen sees no connection
        // from its first frame.
        ScreenTestSupport.goOffline();
        WelcomeActivity welcome = firstStart();

        welcome.findViewById(R.id.tripSignIn).performClick();
        // Offline, the sign-in link starts no activity and shows a dialog titled with
        // no_internet_title instead.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertEquals(welcome.getString(R.string.no_internet_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        clickDone(welcome);
        // Offline, Done starts home straight after the click, with no sign-in dialog to answer in
        // between.
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
