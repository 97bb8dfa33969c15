// Stand-in for the old Facebook SDK's Facebook object. It reaches no network: authorize issues a
// stand-in access token, request answers for a stand-in user, and dialogs complete. Listeners are
// called on the main thread after the call returns, as when a real dialog closes.
package com.facebook.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Facebook {
    /** Lifetime, in seconds, of an access token the stand-in issues (60 days). */
    private static final long TOKEN_EXPIRES_IN = 60L * 24 * 3600;
    private static final String USER_ID = "100000000000001";
    private final String mAppId;
    private String mAccessToken;
    /** When the token expires, in milliseconds since the epoch; 0 for never. */
    private long mAccessExpires;
    private int mPostCount;

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
        mAppId = appId;
    }

    /** Completes with a new access_token and its expires_in (seconds), whatever the permissions. */
    public void authorize(Context context, String[] permissions, DialogListener listener) {
        setAccessToken("standin-" + mAppId + "-" + UUID.randomUUID());
        setAccessExpiresIn(String.valueOf(TOKEN_EXPIRES_IN));
        Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        values.putString("expires_in", String.valueOf(TOKEN_EXPIRES_IN));
        complete(listener, values);
    }

    /** The stand-in's authorize completes without opening an activity, so no result comes here. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    /** Seconds from now, "0" for never; null changes nothing. */
    public void setAccessExpiresIn(String expiresIn) {
        if (expiresIn != null) {
            mAccessExpires = "0".equals(expiresIn) ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        }
    }

    /**
     * Neither overload declares checked exceptions; the SDK's throw IOException and
     * MalformedURLException.
     */
    public String request(String graphPath) {
        return request(graphPath, new Bundle(), "GET");
    }

    /** "me" answers the stand-in user, a POST to "me/feed" a new post id; anything else "false". */
    public String request(String graphPath, Bundle parameters, String httpMethod) {
        if ("me".equals(graphPath)) {
            return "{\"id\":\"" + USER_ID + "\",\"name\":\"Sam Standin\",\"first_name\":\"Sam\","
                    + "\"last_name\":\"Standin\",\"email\":\"sam.standin@example.com\"}";
        }
        if ("me/feed".equals(graphPath) && "POST".equals(httpMethod)) {
            return "{\"id\":\"" + newPostId() + "\"}";
        }
        return "false";
    }

    /** Completes with the post_id of what the dialog published. */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        Bundle values = new Bundle();
        values.putString("post_id", newPostId());
        complete(listener, values);
    }

    private synchronized String newPostId() {
        return USER_ID + "_" + (++mPostCount);
    }

    private static void complete(final DialogListener listener, final Bundle values) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }
}
