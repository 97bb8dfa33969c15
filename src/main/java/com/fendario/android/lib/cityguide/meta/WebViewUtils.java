package com.fendario.android.lib.cityguide.meta;

import android.content.Context;
import android.webkit.WebSettings;

import com.fendario.android.lib.cityguide.CGContext;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * What the app's web requests say about the app: the user agent and the app cookie.
 */
public class WebViewUtils {

    private static final String APP_COOKIE_NAME = "CGApp";

    /**
     * The given user agent (the system WebView's when null) followed by the app's name and version.
     */
    public static String getWebViewUserAgent(String userAgent, Context context) {
        if (userAgent == null) {
            userAgent = WebSettings.getDefaultUserAgent(context);
        }
        // The agent, a space, then package/version, e.g. "A a.b/2.0".
        return userAgent + " " + context.getPackageName() + "/" + CGContext.getInstance().mAppVersion;
    }

    /**
     * Puts the cookie that names the app and its version into the store, for the cookie domain.
     */
    public static void setAppCookie(Context context, PersistentCookieStore store) {
        // The value is the package and version joined by "_", e.g. "a.b_2.0".
        BasicClientCookie cookie = new BasicClientCookie(APP_COOKIE_NAME,
                context.getPackageName() + "_" + CGContext.getInstance().mAppVersion);
        cookie.setDomain(CookieUtils.getCookieDomain());
        // Path "/" sends the cookie with every request to the domain. With no expiry it is a
        // session cookie, which the store still keeps.
        cookie.setPath("/");
        store.addCookie(cookie);
    }
}
