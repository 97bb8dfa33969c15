/*
 * Keeps HTTP client cookies in a map in memory and mirrors each change to a SharedPreferences file
 * named after the cookie domain, one JSON string per cookie under the key name|domain|path. The
 * constructor loads and decodes every stored entry, then drops the expired ones; afterwards
 * addCookie, clearExpired and clear write through to preferences with commit. Public methods are
 * synchronized on the store, so the map and the file change together.
 */
package com.fendario.android.lib.cityguide.meta;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A cookie store for one cookie domain that keeps its cookies in the app's preferences, so they
 * outlive the process. Session cookies are kept too; the app clears them itself.
 */
public class PersistentCookieStore implements CookieStore {

    private final SharedPreferences mPreferences;
    /**
     * Sorted by key, so getCookies returns cookies in key order, e.g. "a|x.com|/" before
     * "b|x.com|/".
     */
    private final Map<String, Cookie> mCookies = new TreeMap<String, Cookie>();

    public PersistentCookieStore(Context context, String cookieDomain) {
        mPreferences = context.getSharedPreferences("CookiePrefsFile_" + cookieDomain, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : mPreferences.getAll().entrySet()) {
            try {
                // An entry that is not valid JSON is logged and skipped; the others still load.
                mCookies.put(entry.getKey(), decode(new JSONObject((String) entry.getValue())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        clearExpired(new Date());
    }

    private static String key(Cookie cookie) {
        // Name, domain and path together identify a cookie, so two cookies with the same name on
        // different paths are kept apart.
        return cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
    }

    public synchronized void addCookie(Cookie cookie) {
        String key = key(cookie);
        // An already expired cookie is how a server deletes one, so it removes any stored cookie
        // with the same key instead of being kept.
        if (cookie.isExpired(new Date())) {
            mCookies.remove(key);
            mPreferences.edit().remove(key).commit();
        } else {
            mCookies.put(key, cookie);
            mPreferences.edit().putString(key, encode(cookie).toString()).commit();
        }
    }

    public synchronized List<Cookie> getCookies() {
        return new ArrayList<Cookie>(mCookies.values());
    }

    public synchronized boolean clearExpired(Date date) {
        boolean cleared = false;
        SharedPreferences.Editor editor = mPreferences.edit();
        // Loops over a copy of the keys so entries can be removed from the map during the loop.
        for (String key : new ArrayList<String>(mCookies.keySet())) {
            if (mCookies.get(key).isExpired(date)) {
                mCookies.remove(key);
                editor.remove(key);
                cleared = true;
            }
        }
        // One commit covers all removals; when nothing has expired the editor commits no changes.
        editor.commit();
        return cleared;
    }

    public synchronized void clear() {
        mCookies.clear();
        mPreferences.edit().clear().commit();
    }

    private static JSONObject encode(Cookie cookie) {
        JSONObject json = new JSONObject();
        try {
            json.put("name", cookie.getName()).put("value", cookie.getValue()).put("domain", cookie.getDomain())
                    .put("path", cookie.getPath()).put("secure", cookie.isSecure()).put("version", cookie.getVersion());
            // Session cookies have no expiry and are stored without one, so after decoding they
            // still never count as expired.
            if (cookie.getExpiryDate() != null) {
                json.put("expiry", cookie.getExpiryDate().getTime());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static Cookie decode(JSONObject json) {
        // A missing value decodes as null; a missing name as an empty string, secure as false and
        // version as 0.
        BasicClientCookie cookie = new BasicClientCookie(json.optString("name"), json.optString("value", null));
        cookie.setDomain(json.optString("domain", null));
        cookie.setPath(json.optString("path", null));
        cookie.setSecure(json.optBoolean("secure"));
        cookie.setVersion(json.optInt("version"));
        if (json.has("expiry")) {
            cookie.setExpiryDate(new Date(json.optLong("expiry")));
        }
        return cookie;
    }
}
