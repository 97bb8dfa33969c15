/*
 * Drives sign-in and sign-up through the login screen and its web view against a local
 * CityGuideServer that setUp starts and tearDown stops around every test. Robolectric's WebView
 * loads no pages, so submitForm posts the form over HTTP itself. pageStarted then hands the
 * redirect it gets back to the activity's WebViewClient, as a real page load would. signInOnTheWeb
 * chains the Sign in tap, the form and the returned result. The tests then check who is signed in,
 * the result codes and which screen comes next, and that a forged token leaves nobody signed in.
 */
package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;
import com.fendario.android.lib.cityguide.views.HeaderActionBarView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cityguideserver.CityGuideServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class LoginFacebookActivityTest {

    private CityGuideServer mServer;
    private String mSignInUrl;

    @Before
    public void setUp() throws Exception {
        mServer = ScreenTestSupport.startServer();
        // Read from the app's own config, so the URLs posted to here and the URLs the web view is
        // expected to load share one base.
        mSignInUrl = CGContext.getInstance().mConfig.getProperty("SIGNIN_BASE_URL");
    }

    @After
    public void tearDown() throws Exception {
        // Being in @After, this runs even after a failed assertion, so the next test's setUp can
        // start its server again.
        ScreenTestSupport.stopServer(mServer);
    }

    /** What the web form does when it is sent: the server's answer is a redirect to its done page. */
    private String submitForm(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(mSignInUrl + path).openConnection();
        // Without this the connection would follow the 302 to the done page, and the Location
        // header carrying the sign-in result would be lost.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        // The body is sent as given, so callers pass fields already in form-encoded shape, as
        // "username=islander&password=harbour".
        out.write(form.getBytes("UTF-8"));
        out.close();
        // Any other status fails here instead of passing a null Location on to pageStarted.
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private static void pageStarted(Activity webActivity, String url) {
        WebView webView = (WebView) webActivity.findViewById(R.id.webView);
        // Relies on the activity having set its WebViewClient on R.id.webView during setup; the
        // favicon argument is null.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    @Test
    public void webSignInSignsTheUserInAndEndsTheSignInScreen() throws Exception {
        // With SettingActivity as parent, the screen is expected to hand back RESULT_OK and start
        // nothing after sign-in.
        LoginFacebookActivity login = Robolectric.buildActivity(LoginFacebookActivity.class,
                new Intent().putExtra("parent_activity", "SettingActivity")).setup().get();
        signInOnTheWeb(login);
        assertTrue(UserLoginHelper.isUserLoggedIn());
        assertEquals("Mira S.", LoginWebViewActivity.getFormattedUsername());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void webSignInFromWelcomesDoneDialogEndsOnHome() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra(WelcomeActivity.INTENT_APP_LOADED_FIRST_TIME, true)).setup().get();
        ((HeaderActionBarView) welcome.findViewById(R.id.header)).getRightButton().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreenTestSupport.idle();
        // Reached from the welcome dialog, the screen has no Settings parent, and after sign-in it
        // is expected to start HomeActivity.
        LoginFacebookActivity login = ScreenTestSupport.next(welcome, LoginFacebookActivity.class);
        signInOnTheWeb(login);
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** The sign-in screen's Sign in link, the web form sent, and the form's result handed back. */
    private void signInOnTheWeb(LoginFacebookActivity login) throws Exception {
        login.findViewById(R.id.signIn).performClick();
        ShadowActivity.IntentForResult form = shadowOf(login).getNextStartedActivityForResult();
        // Robolectric records startActivityForResult in both lists; leaving this entry would make
        // the null check in the first test and the Home check in the second read the web-view
        // start instead.
        shadowOf(login).getNextStartedActivity(); // the same start, also in the plain list
        assertEquals(LoginWebViewActivity.class.getName(), form.intent.getComponent().getClassName());
        assertTrue(form.intent.getBooleanExtra("sign_in", false));

        // Robolectric launches nothing by itself, so the web screen is built from the very intent
        // the login screen sent.
        final LoginWebViewActivity web = Robolectric.buildActivity(LoginWebViewActivity.class, form.intent).setup().get();
        WebView webView = (WebView) web.findViewById(R.id.webView);
        assertEquals(mSignInUrl + "/signin", shadowOf(webView).getLastLoadedUrl());

        pageStarted(web, submitForm("/signin", "username=islander&password=harbour"));
        // The token check finishes the web screen after pageStarted returns, so the loop waits for
        // isFinishing, with 10000 as its limit.
        ScreenTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return web.isFinishing();
            }
        }, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // Passing the recorded request intent lets Robolectric find the request code the login
        // screen used, so its result handling runs as after a real return.
        shadowOf(login).receiveResult(form.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void signUpLinkOpensTheSignUpForm() {
        LoginFacebookActivity login = Robolectric.buildActivity(LoginFacebookActivity.class).setup().get();
        login.findViewById(R.id.signUp).performClick();
        Intent form = shadowOf(login).getNextStartedActivity();
        assertTrue(form.getBooleanExtra("sign_up", false));

        LoginWebViewActivity web = Robolectric.buildActivity(LoginWebViewActivity.class, form).setup().get();
        assertEquals(mSignInUrl + "/signup",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aTokenTheServerRefusesSignsNobodyIn() throws Exception {
        final LoginWebViewActivity web = Robolectric.buildActivity(LoginWebViewActivity.class,
                new Intent().putExtra("sign_in", true)).setup().get();
        // The server never issued this token, so checking it fails and no user is stored.
        pageStarted(web, mSignInUrl + "/done?token=forged&expires=4102444800");
        ScreenTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A refused token does not finish the screen, so the wait is on the toast instead.
                return ShadowToast.getLatestToast() != null;
            }
        }, 10000);
        assertEquals(web.getString(R.string.mobile_cg_my11_1ad3), ShadowToast.getTextOfLatestToast());
        assertFalse(UserLoginHelper.isUserLoggedIn());
        assertFalse(web.isFinishing());
    }
}
