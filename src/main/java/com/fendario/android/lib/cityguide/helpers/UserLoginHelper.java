/*
 * Keeps the signed-in session as one JSON object, cached in a static field and mirrored in
 * preferences. login writes both copies and logout clears both. Every getter reads the cache
 * through getLogin, which loads it from preferences on first use. The two instance methods call
 * the sign-in server through request, which parses the response body as JSON for success and error
 * codes alike. The popup methods either start CustomDialogActivity for a result or show a plain
 * alert.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.facebook.android.Facebook;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.activities.CustomDialogActivity;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user: the server token, its expiry and the user's info, kept as one JSON object
 * {"token", "expires" (seconds since the epoch), "user"} in USER_LOGGED_IN_JSON_OBJECT_V2. The
 * server calls go to the sign-in base URL of the config (SIGNIN_BASE_URL).
 */
public class UserLoginHelper {

    /**
     * Used for both connecting and each blocking read, so a slow response can take longer than 15
     * s in total.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Null until the first getLogin. After that it is never null again, because login and logout
     * also assign non-null objects.
     */
    private static JSONObject sLogin;

    /**
     * A missing or unparsable stored value becomes an empty object, so the getters then return
     * null or false instead of throwing.
     */
    private static JSONObject getLogin() {
        if (sLogin == null) {
            String stored = (String) PreferenceHelper.get(CGContext.getInstance().mContext, PreferenceConst.USER_LOGGED_IN_JSON_OBJECT);
            try {
                sLogin = stored != null ? new JSONObject(stored) : new JSONObject();
            } catch (JSONException e) {
                sLogin = new JSONObject();
            }
        }
        return sLogin;
    }

    private static String getUserField(String name) {
        JSONObject user = getLogin().optJSONObject("user");
        // isNull is true for both a missing field and a JSON null, so either one gives null. A
        // missing "user" object also gives null.
        return user != null && !user.isNull(name) ? user.optString(name, null) : null;
    }

    /**
     * expires is in seconds, and isUserLoggedIn multiplies it by 1000. The preference is written
     * first, then the cache is replaced, so later getters see the new session without reading
     * preferences again.
     */
    public static void login(Activity activity, String token, long expires, JSONObject userInfo) throws JSONException {
        JSONObject login = new JSONObject();
        login.put("token", token);
        login.put("expires", expires);
        login.put("user", userInfo);
        PreferenceHelper.set(activity.getApplicationContext(), PreferenceConst.USER_LOGGED_IN_JSON_OBJECT, login.toString());
        sLogin = login;
    }

    public static void logout() {
        // Storing null clears the saved session. The cache becomes an empty object rather than
        // null, so getLogin does not reload from preferences.
        PreferenceHelper.set(CGContext.getInstance().mContext, PreferenceConst.USER_LOGGED_IN_JSON_OBJECT, null);
        sLogin = new JSONObject();
    }

    public static boolean isUserLoggedIn() {
        // Needs a token and an expiry still in the future. For example, expires 2000 becomes
        // 2000000 ms before the comparison with the clock. A missing expires reads as 0, which
        // gives false.
        return getUserToken() != null && getLogin().optLong("expires") * 1000L > System.currentTimeMillis();
    }

    public static boolean isUserLoggedInWithFacebook() {
        return isUserLoggedIn() && getUserFBToken() != null;
    }

    public static String getUserToken() {
        // isNull covers both a missing token and a JSON null.
        return getLogin().isNull("token") ? null : getLogin().optString("token");
    }

    public static String getUserFBToken() {
        return getUserField("facebookAccessToken");
    }

    public static String getUserId() {
        return getUserField("userId");
    }

    public static String getUserName() {
        return getUserField("username");
    }

    public static String getFirstName() {
        return getUserField("firstName");
    }

    /**
     * "First L." from the user's names; null without a first name.
     */
    public static String getFirstNameLastNameFormatted() {
        String firstName = getFirstName();
        String lastName = getUserField("lastName");
        if (firstName == null || firstName.length() == 0) {
            return null;
        }
        // The last name shrinks to its first letter plus a dot, so "Ana" and "Ruiz" give "Ana R.".
        // An empty or missing last name leaves just "Ana".
        return lastName == null || lastName.length() == 0 ? firstName : firstName + " " + lastName.charAt(0) + ".";
    }

    /**
     * Puts the stored Facebook session back on the Facebook object.
     */
    public static void restore(Facebook facebook) {
        String fbToken = getUserFBToken();
        String fbExpiresIn = getUserField("facebookExpiresIn");
        // The expiry is applied only together with a token, and it may be null if only the token
        // was stored.
        if (fbToken != null) {
            facebook.setAccessToken(fbToken);
            facebook.setAccessExpiresIn(fbExpiresIn);
        }
    }

    /**
     * Exchanges a Facebook access token for the server's: {"token","expires"} or
     * {"error":{"message"}}.
     */
    public JSONObject getTAAccessTokenFromFacebookAccessToken(String facebookAccessToken) throws IOException, JSONException {
        // The token is URL-encoded because it travels in the query string; this POST sends no
        // body.
        return request("POST", "/facebook?access_token=" + URLEncoder.encode(facebookAccessToken, "UTF-8"));
    }

    /**
     * The user's info for a server token: {"userId","username","firstName","lastName"}.
     */
    public JSONObject getUserInfo(String token) throws IOException, JSONException {
        return request("GET", "/me?token=" + URLEncoder.encode(token, "UTF-8"));
    }

    private JSONObject request(String method, String path) throws IOException, JSONException {
        // The base URL is read from the app config on every call; path already carries its encoded
        // query.
        URL url = new URL(CGContext.getInstance().mConfig.getProperty("SIGNIN_BASE_URL") + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // For codes 400 and above the error stream is read, so a JSON error body comes back as
            // an ordinary JSONObject and callers must check for "error". A null stream ends in
            // FileNotFoundException naming the URL.
            InputStream input = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (input == null) {
                throw new FileNotFoundException(url.toString());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4096-byte chunks until read returns -1. The whole body is then decoded as
            // UTF-8, and a body that is not a JSON object throws JSONException.
            for (int read; (read = input.read(buffer)) != -1;) {
                body.write(buffer, 0, read);
            }
            input.close();
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Runs on success and on every exception, including timeouts thrown by getResponseCode
            // or read.
            connection.disconnect();
        }
    }

    /**
     * Asks the user to sign in; RESULT_OK comes back to the activity under requestCode.
     */
    public static void showUserLoginPopUp(Activity activity, int requestCode) {
        showSignInPopUp(activity, requestCode, R.string.login_popup_message);
    }

    /**
     * Asks the user to sign in with Facebook to share saves; RESULT_OK comes back under
     * requestCode.
     */
    public static void showShareSavesUserLoginPopUp(Activity activity, int requestCode) {
        showSignInPopUp(activity, requestCode, R.string.login_popup_share_saves_message);
    }

    /**
     * Both popups share the title and buttons and differ only in messageId. The user's answer
     * reaches the activity's onActivityResult under requestCode.
     */
    private static void showSignInPopUp(Activity activity, int requestCode, int messageId) {
        Intent intent = new Intent(activity, CustomDialogActivity.class);
        intent.putExtra("DIALOG_TITLE", activity.getString(R.string.login_popup_title));
        intent.putExtra("DIALOG_MESSAGE_1", activity.getString(messageId));
        intent.putExtra("INTENT_DIALOG_BUTTON_TITLE_POSITIVE", activity.getString(R.string.login_popup_sign_in));
        intent.putExtra("INTENT_DIALOG_BUTTON_TITLE_NEGATIVE", activity.getString(R.string.login_popup_not_now));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Tells the user, offline, that checking in needs signing in, which needs a connection.
     */
    public static void showSignInRequiredForCheckIn(Context context) {
        // A plain alert with no result; OK only dismisses it.
        new AlertDialog.Builder(context)
                .setTitle(R.string.login_popup_title)
                .setMessage(R.string.login_required_for_check_in)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
