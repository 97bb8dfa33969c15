/*
 * Robolectric tests of SettingActivity. They cover the distance unit toggle, signing in through
 * the Facebook screen, choosing a currency and a home base, turning on sharing of saves (which
 * first needs a sign-in), signing out, and the debug settings shown after three taps on the
 * header. Child screens are built from the intents SettingActivity starts, and their results are
 * fed back with receiveResult, as Android would. A CityGuideServer runs for each test, and the
 * application context is used to read strings and stored preferences.
 */
package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.CityLocationHelper;
import com.fendario.android.lib.cityguide.helpers.UserLoginHelper;
import com.fendario.android.lib.cityguide.models.MBookmark;
import com.fendario.android.lib.cityguide.models.MUserPointOfInterest;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import org.json.JSONObject;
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
public class SettingActivityTest {

    /**
     * Started before each test and stopped after it.
     */
    private CityGuideServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = ScreenTestSupport.startServer();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs even when a test fails, so the server is not left running.
     */
    @After
    public void tearDown() throws Exception {
        ScreenTestSupport.stopServer(mServer);
    }

    /**
     * A new SettingActivity taken through create, start and resume. Opening a second one is how
     * the tests check that a value was stored.
     */
    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theDistanceUnitIsMetricUntilChosenAndThenKept() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        // The unit toggle starts unchecked.
        ToggleButton unit = (ToggleButton) controller.get().findViewById(R.id.unitToggleButton);
        assertFalse(unit.isChecked());

        unit.performClick();
        // After a click and a full teardown, the preference holds 0, and a new screen shows the
        // toggle checked.
        controller.pause().stop().destroy();
        assertEquals(0, PreferenceHelper.get(mContext, "DISTANCE_UNIT"));
        assertTrue(((ToggleButton) open().findViewById(R.id.unitToggleButton)).isChecked());
    }

    @Test
    public void signingInWithFacebookFromSettingsShowsTheUsersName() {
        // While offline, tapping the account row starts no activity.
        ScreenTestSupport.goOffline();
        SettingActivity settings = open();
        assertEquals(mContext.getString(R.string.forums_alt_003), text(settings, R.id.username));
        settings.findViewById(R.id.accountLayout).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity());

        ScreenTestSupport.goOnline();
        settings.findViewById(R.id.accountLayout).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LoginFacebookActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // Once online, the same tap starts the Facebook sign-in screen for a result, with the
        // extra "parent_activity" naming the settings screen.
        assertEquals("SettingActivity", signIn.intent.getStringExtra("parent_activity"));

        LoginFacebookActivity login = Robolectric.buildActivity(LoginFacebookActivity.class, signIn.intent).setup().get();
        login.findViewById(R.id.facebookSignIn).performClick();
        // Idle runs the sign-in work. The confirming dialog's positive button then makes the login
        // screen finish with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        shadowOf(settings).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        // Once the result is handed back, the user's name shows in place of the signed-out text,
        // along with the Facebook icon.
        assertEquals("Alex R.", text(settings, R.id.username).trim());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.fbIcon).getVisibility());
    }

    @Test
    public void theChosenCurrencyAndHomeBaseAreShownAndKept() {
        SettingActivity settings = open();
        assertEquals("US Dollar", text(settings, R.id.selectedCurrency));

        settings.findViewById(R.id.currencyLayout).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        // The picker is told the current currency and checks its row.
        assertEquals("US Dollar", pick.getStringExtra("selected_currency"));
        CurrencySelectorActivity selector = Robolectric.buildActivity(CurrencySelectorActivity.class, pick).setup().get();
        ListView list = selector.getListView();
        assertEquals("US Dollar (USD)", list.getItemAtPosition(list.getCheckedItemPosition()));
        int euro = 0;
        // Steps through the list until it reaches the Euro row.
        while (!"Euro (EUR)".equals(list.getItemAtPosition(euro))) {
            euro++;
        }
        list.performItemClick(null, euro, euro);
        assertEquals("Euro", shadowOf(selector).getResultIntent().getStringExtra("select_currency_name"));
        // Picking a row stores the currency code straight away, and the result intent carries its
        // name for the settings screen.
        assertEquals("EUR", PreferenceHelper.get(mContext, "CURRENCY_SELECT_PREFERENCE"));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("Euro", text(settings, R.id.selectedCurrency));

        assertEquals("None", text(settings, R.id.selectedHomeBase));
        settings.findViewById(R.id.homebaseLayout).performClick();
        Intent homeBase = shadowOf(settings).getNextStartedActivity();
        // The home base screen is told which screen started it.
        assertEquals(SettingActivity.class.getName(), homeBase.getStringExtra("intent_parent"));
        HomeBaseSuggestionListActivity suggestions = Robolectric.buildActivity(HomeBaseSuggestionListActivity.class,
                homeBase).setup().get();
        ((EditText) suggestions.findViewById(R.id.homeBaseSearchText)).setText("Grand");
        assertEquals("Grand Valmora Hotel", suggestions.getListView().getItemAtPosition(0));
        suggestions.getListView().performItemClick(null, 0, 0);
        assertTrue(suggestions.isFinishing());
        // The result comes back with no data, yet the chosen home base shows.
        shadowOf(settings).receiveResult(homeBase, Activity.RESULT_OK, null);
        assertEquals("Grand Valmora Hotel", text(settings, R.id.selectedHomeBase));

        // a new screen reads both back
        settings = open();
        assertEquals("Euro", text(settings, R.id.selectedCurrency));
        assertEquals("Grand Valmora Hotel", text(settings, R.id.selectedHomeBase));
    }

    @Test
    public void sharingSavesNeedsAFacebookSignIn() throws Exception {
        SettingActivity settings = open();
        ToggleButton share = (ToggleButton) settings.findViewById(R.id.fbSaveShare);
        share.performClick();
        ShadowActivity.IntentForResult popUp = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CustomDialogActivity.class.getName(), popUp.intent.getComponent().getClassName());

        shadowOf(settings).receiveResult(popUp.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult signIn = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LoginFacebookActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertTrue(signIn.intent.getBooleanExtra("hide_header", false));

        // Stands in for the sign-in, with a token that expires one hour from now in seconds,
        // before the result reaches the settings screen.
        UserLoginHelper.login(settings, "token", System.currentTimeMillis() / 1000 + 3600,
                new JSONObject().put("username", "traveller").put("facebookAccessToken", "fb"));
        shadowOf(settings).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        // The toggle ends up checked and the preference holds TRUE, while the currency shown stays
        // the default.
        assertTrue(share.isChecked());
        assertEquals(Boolean.TRUE, PreferenceHelper.get(mContext, "FACEBOOK_SAVE_SHARE_PREFERENCE"));
        assertEquals("US Dollar", text(settings, R.id.selectedCurrency));
    }

    @Test
    public void signingOutDeletesTheUsersDataOnThePhone() throws Exception {
        // Signs in through a bare Activity with a token that expires one hour ahead, so the
        // settings screen opens signed in.
        UserLoginHelper.login(Robolectric.buildActivity(Activity.class).get(), "token",
                System.currentTimeMillis() / 1000 + 3600, new JSONObject().put("username", "traveller"));
        // A bookmark and one of my places are stored so that sign-out has data to delete.
        MBookmark save = new MBookmark();
        save.bookmarkEntityType = 1;
        save.bookmarkEntityTypeId = 20001;
        save.save();
        MUserPointOfInterest place = new MUserPointOfInterest();
        place.name = "Our flat";
        place.save();

        SettingActivity settings = open();
        assertEquals("traveller", text(settings, R.id.username).trim());
        settings.findViewById(R.id.accountLayout).performClick();
        // Confirms sign-out in the dialog the account row opens.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button1).performClick();

        // The user is signed out, both tables are empty and the username field shows the
        // signed-out text again.
        assertFalse(UserLoginHelper.isUserLoggedIn());
        assertEquals(0, new MBookmark().countOf());
        assertEquals(0, new MUserPointOfInterest().countOf());
        assertEquals(mContext.getString(R.string.forums_alt_003), text(settings, R.id.username));
    }

    @Test
    public void threeTapsOnTheTitleShowTheDebugSettings() {
        SettingActivity settings = open();
        View header = settings.findViewById(R.id.header_layout);
        // Two taps on the header leave the debug settings hidden, and the third tap shows them.
        header.performClick();
        header.performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.spoofLocationLayout).getVisibility());
        header.performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.spoofLocationLayout).getVisibility());
        assertEquals("No location set", text(settings, R.id.spoofLocation));

        settings.findViewById(R.id.setSpoofLocationButton).performClick();
        Intent spoofer = shadowOf(settings).getNextStartedActivity();
        LocationSpooferMapActivity map = Robolectric.buildActivity(LocationSpooferMapActivity.class, spoofer).setup().get();
        map.findViewById(R.id.setSpoofedLocationButton).performClick();
        Location spoofed = CGContext.getInstance().mLocationListener.getLastKnownLocation();
        // The spoofed position lies between the city's minimum and maximum latitude.
        assertTrue(CityLocationHelper.CITY_MIN_LAT < spoofed.getLatitude() && spoofed.getLatitude() < CityLocationHelper.CITY_MAX_LAT);
        shadowOf(settings).receiveResult(spoofer, Activity.RESULT_OK, null);
        // Once the result is handed back, the position shows as "latitude, longitude".
        assertEquals(spoofed.getLatitude() + ", " + spoofed.getLongitude(), text(settings, R.id.spoofLocation));

        ((RadioGroup) settings.findViewById(R.id.abTestingRadioGroup)).check(R.id.abTestingGroup2);
        // Checking a radio button stores the choice at once. The country code, by contrast, is
        // stored only when its save button is pressed.
        assertEquals(2, PreferenceHelper.get(mContext, "AB_TESTING_GROUP"));
        ((RadioGroup) settings.findViewById(R.id.mealtypeRadioGroup)).check(R.id.mealtypeOn);
        assertEquals("1", PreferenceHelper.get(mContext, "SHOW_MEALTYPES_FILTER"));
        ((EditText) settings.findViewById(R.id.mobileCountryCode)).setText("234");
        settings.findViewById(R.id.saveMobileCountryCode).performClick();
        assertEquals("234", PreferenceHelper.get(mContext, "OVERRIDE_MCC"));
    }
}
