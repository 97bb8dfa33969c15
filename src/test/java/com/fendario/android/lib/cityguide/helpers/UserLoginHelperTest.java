/*
 * Signs a user in through UserLoginHelper, then checks that the session is saved in preferences as
 * JSON and shows in the helper's static getters. It then signs out and checks that both are empty
 * again.
 */
package com.fendario.android.lib.cityguide.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fendario.android.lib.cityguide.CGApplication;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class UserLoginHelperTest {

    /**
     * Preference key whose value is a JSON string holding the token and the user object.
     */
    private static final String KEY = "USER_LOGGED_IN_JSON_OBJECT_V2";

    @Test
    public void loginPersistsAndLogoutClears() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        JSONObject user = new JSONObject().put("userId", "42").put("username", "sam").put("firstName", "Sam")
                .put("lastName", "Standin").put("facebookAccessToken", "fb-1");
        // The expiry is in seconds since the epoch: the current milliseconds divided by 1000, plus
        // 3600, which is one hour ahead.
        UserLoginHelper.login(activity, "token-1", System.currentTimeMillis() / 1000 + 3600, user);

        JSONObject stored = new JSONObject((String) PreferenceHelper.get(activity, KEY));
        assertEquals("token-1", stored.getString("token"));
        assertEquals("42", stored.getJSONObject("user").getString("userId"));
        assertTrue(UserLoginHelper.isUserLoggedIn());
        // Only the user JSON's Facebook access token can make this true; no other argument names
        // Facebook.
        assertTrue(UserLoginHelper.isUserLoggedInWithFacebook());
        assertEquals("token-1", UserLoginHelper.getUserToken());
        // Expected form: the first name, then the last name's initial and a full stop.
        assertEquals("Sam S.", UserLoginHelper.getFirstNameLastNameFormatted());

        UserLoginHelper.logout();
        // Logout has to both remove the stored preference and reset the values the static getters
        // return.
        assertNull(PreferenceHelper.get(activity, KEY));
        assertFalse(UserLoginHelper.isUserLoggedIn());
        assertNull(UserLoginHelper.getUserToken());
        assertNull(UserLoginHelper.getUserName());
    }
}
