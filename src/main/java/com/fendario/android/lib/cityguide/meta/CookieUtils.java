/*
 * Keeps cookies in step between the Android WebView CookieManager and the PersistentCookieStore
 * objects that android-async-http clients use, one store per cookie domain. getCookieStore creates
 * each store lazily in a shared concurrent map and, the first time, imports the WebView's cookies
 * through updatePersistentCookieStoreWithWebViewCookies. That import parses the raw Cookie header,
 * marks cookies the WebView keeps across sessions as persistent, and copies them into the store.
 * setCookiesInWebView goes the other way, writing store cookies back to the WebView with a
 * ten-year expiry. A duplicate-name pruning pass runs until it succeeds once, tracked by a
 * SharedPreferences flag, and the clear and renew helpers wipe either all cookies or only session
 * cookies.
 */
package com.fendario.android.lib.cityguide.meta;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.loopj.android.http.AsyncHttpClient;
import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.CurrencyHelper;
import com.fendario.android.lib.common.helpers.DebugHelper;
import com.fendario.android.lib.common.utils.TALog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.SetCookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.RFC2109Spec;
import org.apache.http.message.BasicHeader;

public class CookieUtils {

    /**
     * Prefix for every log call in this class, so the cookie traffic can be filtered out of the
     * log.
     */
    public static final String COOKIE_LOG_TAG = "TACOOKIE ";

    /**
     * Default SharedPreferences key that holds true once a duplicate-cookie prune has actually
     * rewritten the WebView cookies.
     */
    private static final String PREF_PRUNE_COOKIES = "prefPrunedDuplicateCookies";

    /**
     * Matches "TAUnique=enc", an optional colon, then any run of non-semicolon characters ending
     * in a semicolon; a header containing such a match is treated as invalid.
     */
    private static final Pattern BAD_TAUNIQUE_REGEXP = Pattern.compile("TAUnique=enc:?[^;]*;");

    /**
     * Appended to the internal API base and followed by a currency code to form the request URL in
     * setCurrencyInSession.
     */
    private static final String CURRENCY_PATH = "/MobileNativeSettings-a_currency.";

    /** 10 YEARS IN MILLISECONDS */
    private static final long MS_IN_10_YEARS = 10L * 365L * 24L * 60L * 60L * 1000L;

    /**
     * Persistent cookie stores, keyed by cookieDomain.
     */
    private static final ConcurrentHashMap<String, PersistentCookieStore> sCookieStores = new ConcurrentHashMap<String, PersistentCookieStore>();

    /**
     * Raw WebView Cookie headers are split only on the exact two-character sequence semicolon plus
     * space, so "a=1;b=2" would stay one piece.
     */
    private static String RAW_COOKIE_SPLIT = "; ";
    /**
     * Only the first "=" separates name from value, so a value may itself contain "=".
     */
    private static String RAW_COOKIE_NAME_VALUE_SPLIT = "=";

    /**
     * Returns the CookieStore that is to be used with android-async-http connections.
     */
    public static CookieStore getCookieStore() {
        // Allows the WebView import when this call is the one that creates the store.
        return getCookieStore(true);
    }

    /**
     * When bAllowSyncFromWebviewOnCreate is false, a newly created store is registered but left
     * without the WebView's cookies; updateCookieStoreWithWebViewCookies relies on this to avoid
     * importing twice.
     */
    public static CookieStore getCookieStore(boolean bAllowSyncFromWebviewOnCreate) {
        TALog.d(CookieUtils.COOKIE_LOG_TAG, "getCookieStore");
        CookieStore returnCookieStore = null;
        Context context = CGContext.getInstance().getContext();

        // With no context, a fresh BasicCookieStore is returned and never put in sCookieStores, so
        // cookies added to it are lost after the call.
        if (context == null) {
            TALog.d(CookieUtils.COOKIE_LOG_TAG, "Could not sync cookies due to null context");
            returnCookieStore = new BasicCookieStore();
        } else {
            String cookieDomain = getCookieDomain();
            boolean didCreateStore = false;
            PersistentCookieStore persistentStore = null;
            // The check-then-put runs under the map lock so that two threads cannot both create a
            // store for the same domain; only the creating thread sees didCreateStore as true.
            synchronized (sCookieStores) {
                persistentStore = sCookieStores.get(cookieDomain);
                if (persistentStore == null) {
                    persistentStore = new PersistentCookieStore(context, cookieDomain);
                    sCookieStores.put(cookieDomain, persistentStore);
                    didCreateStore = true;
                }
                returnCookieStore = persistentStore;
            }

            // Only when the persistent cookie store is set up for the first time
            if (didCreateStore) {
                // The setup steps run outside the lock, so another thread may already hold and use
                // the store before the WebView cookies are imported.
                WebViewUtils.setAppCookie(context, persistentStore);
                if (bAllowSyncFromWebviewOnCreate) {
                    returnCookieStore = updatePersistentCookieStoreWithWebViewCookies(persistentStore);
                }
            }
        }

        return returnCookieStore;
    }

    /**
     * Imports the WebView cookies into the domain's store, creating the store without the
     * on-create import first so the cookies are copied only once in this call.
     */
    public static CookieStore updateCookieStoreWithWebViewCookies() {
        TALog.d(CookieUtils.COOKIE_LOG_TAG, "updateCookieStoreWithWebViewCookies");
        CookieStore originalStore = getCookieStore(false);
        // A plain BasicCookieStore (the null-context case) is returned as is, without any WebView
        // import.
        if (originalStore instanceof PersistentCookieStore) {
            PersistentCookieStore store = (PersistentCookieStore) originalStore;
            store = updatePersistentCookieStoreWithWebViewCookies(store);
            TALog.d(CookieUtils.COOKIE_LOG_TAG, "updateCookieStoreWithWebViewCookies at end");
            return store;
        } else {
            return originalStore;
        }
    }

    // An empty header or one containing a malformed TAUnique cookie is not valid
    private static boolean _isValidTAUniqueCookie(String rawWebviewCookie) {
        // Example: "a=1; TAUnique=enc:xyz; b=2" contains a match and gives false, while "a=1;
        // TAUnique=abc; b=2" gives true; null or "" also gives false.
        boolean valid = false;

        if (!TextUtils.isEmpty(rawWebviewCookie)) {
            Matcher m = BAD_TAUNIQUE_REGEXP.matcher(rawWebviewCookie);
            if (!m.find()) {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Returns the same store it was given, after adding the imported cookies to it.
     */
    private static PersistentCookieStore updatePersistentCookieStoreWithWebViewCookies(PersistentCookieStore store) {
        TALog.d(CookieUtils.COOKIE_LOG_TAG, "updatePersistentCookieStoreWithWebViewCookies");
        CookieManager manager = CookieManager.getInstance();
        if (manager != null) {
            RFC2109Spec cookieSpec = new RFC2109Spec();
            String cookieDomain = getCookieDomain();

            // The order is needed: the first read returns session and persistent cookies, then
            // removeSessionCookie drops the session ones so the second read holds only persistent
            // cookies. Comparing the two tells parseCookiesFromString which names are persistent.
            // As a side effect, the WebView loses its session cookies here.
            manager.removeExpiredCookie();
            String rawCookieHeaderAll = manager.getCookie(cookieDomain);
            manager.removeSessionCookie();
            String rawCookieHeaderPersistent = manager.getCookie(cookieDomain);
            // Both the domain's header and the header for the internal API base must pass the
            // TAUnique check, or every WebView cookie is removed.
            if (_isValidTAUniqueCookie(rawCookieHeaderAll)
                    && _isValidTAUniqueCookie(manager.getCookie("https://api.cityguide.example/api/internal/1.0"))) {
                TALog.d(CookieUtils.COOKIE_LOG_TAG, "webview rawCookieHeaderAll=", rawCookieHeaderAll);
                TALog.d(CookieUtils.COOKIE_LOG_TAG, "webview rawCookieHeaderPersistent=", rawCookieHeaderPersistent);

                // Port 80, path "/" and non-secure form the origin that the RFC 2109 parser uses
                // when filling in defaults for the bare name=value pairs.
                CookieOrigin cookieOrigin = new CookieOrigin(cookieDomain, 80, "/", false);

                boolean didPruneDuplicateCookies = false;
                if (!TextUtils.isEmpty(rawCookieHeaderAll)) {
                    // Pruning is tried until one attempt finds duplicates; a run that finds none
                    // leaves the flag unset, so the check happens again on the next import.
                    if (!hasTriedPruningDuplicateCookies()) {
                        String prunedRawCookieHeaderAll = getPrunedRawCookieHeaderOrNullIfNoDuplicateCookies(rawCookieHeaderAll);
                        if (!TextUtils.isEmpty(prunedRawCookieHeaderAll)) {
                            TALog.d(CookieUtils.COOKIE_LOG_TAG, "webview using prunedRawCookieHeaderAll=", prunedRawCookieHeaderAll);
                            rawCookieHeaderAll = prunedRawCookieHeaderAll;

                            // The persistent header is pruned only when the full header had
                            // duplicates, so both lists use the same last-wins values.
                            if (!TextUtils.isEmpty(rawCookieHeaderPersistent)) {
                                String prunedRawCookieHeaderPersistent = getPrunedRawCookieHeaderOrNullIfNoDuplicateCookies(rawCookieHeaderPersistent);
                                if (!TextUtils.isEmpty(prunedRawCookieHeaderPersistent)) {
                                    rawCookieHeaderPersistent = prunedRawCookieHeaderPersistent;
                                    TALog.d(CookieUtils.COOKIE_LOG_TAG, "webview using prunedRawCookieHeaderPersistent=",
                                            prunedRawCookieHeaderPersistent);
                                }
                            }

                            didPruneDuplicateCookies = true;

                            // The flag is written before the cookies are rewritten in the WebView
                            // further down, so the prune is never tried again even if that rewrite
                            // does not finish.
                            setHasPrunedDuplicateCookies();
                        }
                    }
                }

                List<Cookie> appCookies = parseCookiesFromString(cookieSpec, cookieOrigin, rawCookieHeaderAll, rawCookieHeaderPersistent);

                // Skip webview cookies that are session cookies in the store
                List<Cookie> finalAppCookies = new ArrayList<Cookie>();

                // Names of cookies the store already holds without an expiry; a WebView cookie
                // with one of these names is not copied, so the store's session version stays in
                // place.
                Set<String> sessionCookieNames = getSessionCookieNames(store);
                for (Cookie cookie : appCookies) {
                    if (cookie != null) {
                        String name = cookie.getName();
                        if (!TextUtils.isEmpty(name)) {
                            if (sessionCookieNames.contains(name)) {
                                TALog.d(CookieUtils.COOKIE_LOG_TAG,
                                        "Not setting cookie from webview because it is a session cookie in the store but persistent in the webview:",
                                        cookie);
                            } else {
                                finalAppCookies.add(cookie);
                                store.addCookie(cookie);
                            }
                        }
                    }
                }

                // The per-cookie details are logged only in debuggable builds.
                if (DebugHelper.isApplicationDebuggable(CGContext.getInstance().getContext())) {
                    Date date = new Date();
                    for (Cookie cookie : finalAppCookies) {
                        TALog.d(CookieUtils.COOKIE_LOG_TAG, "Setting cookie from webview=", cookie.getName(), ":", cookie.getDomain(), ":",
                                cookie.getValue(), ":ispers=", Boolean.valueOf(cookie.isPersistent()), ":issec=",
                                Boolean.valueOf(cookie.isSecure()), ":isexp=", Boolean.valueOf(cookie.isExpired(date)));
                    }
                }

                // The WebView still holds the duplicates, so it is wiped and refilled from the
                // store, which now carries one value per name. setCookiesInWebView finds this
                // store because getCookieStore put it in sCookieStores before the import began.
                if (didPruneDuplicateCookies) {
                    // now remove all the webview cookies and add them back in
                    clearAllWebViewCookies();
                    setCookiesInWebView();
                    TALog.d(CookieUtils.COOKIE_LOG_TAG, "Done pruning out duplicate cookies in CookieManager");
                } else {
                    TALog.d(CookieUtils.COOKIE_LOG_TAG, "No duplicate cookies found in CookieManager to prune out");
                }
            } else {
                TALog.d(CookieUtils.COOKIE_LOG_TAG, "Invalid webview cookie found=", rawCookieHeaderAll);
                // The store is left untouched and still returned; only the WebView side is
                // cleared.
                manager.removeAllCookie();
            }

        }

        return store;
    }

    // Step through cookie string splitting into name/value pairs but make sure we keep only the final value (if multiple).
    // The result is sorted by cookie name; returns null if no duplicates were found.
    private static String getPrunedRawCookieHeaderOrNullIfNoDuplicateCookies(String cookieHeaderIn) {
        String cookieHeaderNoDupes = null;

        if (TextUtils.isEmpty(cookieHeaderIn)) {
            cookieHeaderNoDupes = null;
        } else {
            // Example: "b=2; a=1; b=3" splits into three pairs; "b" is seen twice, the TreeMap
            // ends as {a=1, b=3}, and the result is "a=1; b=3".
            String[] rawCookies = cookieHeaderIn.split(RAW_COOKIE_SPLIT);
            if (rawCookies == null || rawCookies.length == 0) {
                cookieHeaderNoDupes = null;
            } else {
                Set<String> duplicatesFound = new HashSet<String>();
                Map<String, String> prunedCookies = new TreeMap<String, String>();
                for (String rawCookie : rawCookies) {
                    int equalsInd = rawCookie.indexOf(RAW_COOKIE_NAME_VALUE_SPLIT);
                    // Pieces without "=" and pieces with an empty name are dropped from the
                    // rebuilt header.
                    if (equalsInd >= 0) {
                        String name = rawCookie.substring(0, equalsInd);
                        String value = rawCookie.substring(equalsInd + 1);
                        if (!TextUtils.isEmpty(name)) {
                            if (prunedCookies.containsKey(name)) {
                                duplicatesFound.add(name);
                            }
                            TALog.d(CookieUtils.COOKIE_LOG_TAG, "Putting cookie during prune step: name=", name, " value=", value);
                            prunedCookies.put(name, value); // If more than 1 , use the last one only
                        }
                    }
                }

                // Returns null when no name repeats, even though pieces may have been dropped or
                // reordered, so the caller keeps the original header in that case.
                if (duplicatesFound.size() == 0) {
                    cookieHeaderNoDupes = null;
                } else {
                    TALog.d(CookieUtils.COOKIE_LOG_TAG, "Found duplicate cookies in CookieManager, pruning them out:", duplicatesFound);
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> entry : prunedCookies.entrySet()) {
                        sb.append(entry.getKey()).append(RAW_COOKIE_NAME_VALUE_SPLIT).append(entry.getValue()).append(RAW_COOKIE_SPLIT);
                    }

                    // Strips the trailing separator that the loop appends after the last pair.
                    if (sb.length() > RAW_COOKIE_SPLIT.length()) {
                        cookieHeaderNoDupes = sb.substring(0, sb.length() - RAW_COOKIE_SPLIT.length());
                    } else {
                        cookieHeaderNoDupes = null;
                        TALog.d(CookieUtils.COOKIE_LOG_TAG, "Error pruning cookies, just using original raw cookie string ", cookieHeaderIn);
                    }
                }
            }
        }

        return cookieHeaderNoDupes;
    }

    /**
     * Looks for the current cookieStore and sets it in the webview's CookieManager, also calls
     * sync.
     */
    public static void setCookiesInWebView() {
        // The store is looked up but never created here, so nothing is written until
        // getCookieStore has run for this domain.
        TALog.d(CookieUtils.COOKIE_LOG_TAG, "Calling setCookiesInWebView");
        String cookieDomain = getCookieDomain();
        PersistentCookieStore store = null;
        synchronized (sCookieStores) {
            store = sCookieStores.get(cookieDomain);
        }

        if (store == null) {
            TALog.d(CookieUtils.COOKIE_LOG_TAG, "No store for cookieDomain=", cookieDomain, " not setting cookies in web view");
        } else {
            dumpAllCookies(store);
            List<Cookie> cookies = store.getCookies();
            // An empty store writes nothing and skips the sync.
            if (cookies.size() >= 1) {
                CookieSyncManager syncManager = CookieSyncManager.getInstance();
                CookieManager appCookieManager = CookieManager.getInstance();
                if (appCookieManager != null) {
                    Date now = new Date();

                    // "HH" gives hours 0–23 and Locale.US keeps day and month names in English, as
                    // the Expires attribute needs.
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                    // One expiry, ten years from now, is used for every cookie in this call,
                    // whatever the cookie's own expiry in the store.
                    String expireString = "; Expires=" + sdf.format(getPersistentCookieExpireTime());
                    for (Cookie cookie : cookies) {
                        if (cookie == null) {
                            continue;
                        }
                        String name = cookie.getName();
                        // Cookies already expired at the start of this call are not copied to the
                        // WebView.
                        if (TextUtils.isEmpty(name) || cookie.isExpired(now)) {
                            continue;
                        }
                        if (name.equals("$Version")) {
                            // Don't set any further cookies once this cookie shows up
                            break;
                        }

                        // always make a persistent cookie
                        String setCookieHeader = cookie.getName() + "=" + cookie.getValue() + expireString;

                        // Strip a leading dot from the domain for the WebView
                        appCookieManager.setCookie(cookieDomain.startsWith(".") ? cookieDomain.substring(1) : cookieDomain, setCookieHeader);
                        // Each cookie is set under the configured cookie domain rather than the
                        // cookie's own domain and path.
                        TALog.d(CookieUtils.COOKIE_LOG_TAG, "setCookiesInWebView domain=", cookieDomain, " header=", setCookieHeader);
                    }
                    // Runs once after the loop, so every setCookie of this call is flushed
                    // together.
                    syncManager.sync();
                }
            }
        }
    }

    /**
     * Clears all the PersistentCookieStores and webview cookiemanager cookies.
     */
    public static void clearAllCookies() {
        // Clears the stores under the same lock that getCookieStore uses when creating them, so no
        // store is added partway through the loop.
        TALog.d(CookieUtils.COOKIE_LOG_TAG, "clearAllCookies");
        synchronized (sCookieStores) {
            for (Map.Entry<String, PersistentCookieStore> entry : sCookieStores.entrySet()) {
                PersistentCookieStore store = entry.getValue();
                if (store != null) {
                    store.clear();
                }
            }
        }

        clearAllWebViewCookies();
        // Also calls MCID.clearTempMCID after the cookies are gone.
        MCID.clearTempMCID();
    }

    /**
     * Does nothing without a context; otherwise it makes sure a CookieSyncManager exists before
     * syncing, then removes every WebView cookie and flushes the change.
     */
    private static void clearAllWebViewCookies() {
        Context ctx = CGContext.getInstance().getContext();
        if (ctx != null) {
            CookieSyncManager.createInstance(ctx);
            CookieSyncManager.getInstance();
            CookieManager appCookieManager = CookieManager.getInstance();
            if (appCookieManager != null) {
                appCookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
        }
    }

    /**
     * Set currency in session.
     */
    public static void setCurrencyInSession() {
        // The currency code comes from the user's preferred currency held by CurrencyHelper.
        String url = "https://api.cityguide.example/api/internal/1.0" + CURRENCY_PATH + CurrencyHelper.getInstance(CGContext.getInstance().mContext).getUserPrefCurrency().currencyCode;

        AsyncHttpClient client = new AsyncHttpClient();
        // The response's cookies go into the shared persistent store; no response handler is
        // given, so the reply body is not used.
        client.setCookieStore(CookieUtils.getCookieStore());
        // Uses the same user agent as the WebView, so both clients present one identity.
        client.setUserAgent(WebViewUtils.getWebViewUserAgent(null, CGContext.getInstance().getContext()));
        client.get(url, null);
    }

    /**
     * Renew the temporary session cookies for the app
     */
    public static void renewSessionCookies() {
        // Session cookies are cleared before the request, so the cookies set by the currency
        // request are the ones that stay afterwards.
        clearSessionCookies();
        setCurrencyInSession();
    }

    /**
     * Clear the temporary session cookies for the app
     */
    public static void clearSessionCookies() {
        Date date = new Date();
        synchronized (CookieUtils.sCookieStores) {
            for (Map.Entry<String, PersistentCookieStore> entry : CookieUtils.sCookieStores.entrySet()) {
                PersistentCookieStore store = entry.getValue();
            }
        }

        // The WebView cleanup and the clearTempMCID call happen only when a context is available.
        Context ctx = CGContext.getInstance().getContext();
        if (ctx != null) {
            CookieSyncManager.createInstance(ctx);
            CookieSyncManager.getInstance();
            CookieManager appCookieManager = CookieManager.getInstance();
            // Persistent WebView cookies survive; only session cookies and those already expired
            // are removed, then synced.
            appCookieManager.removeSessionCookie();

            appCookieManager.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
            MCID.clearTempMCID();
        }
    }

    /**
     * Logs name, value and domain of each cookie in the store; a null store or null list logs
     * nothing.
     */
    private static void dumpAllCookies(CookieStore store) {
        if (store != null) {
            List<Cookie> cookies = store.getCookies();
            if (cookies != null) {
                TALog.d(CookieUtils.COOKIE_LOG_TAG, "  Dumping all cookies");
                for (Cookie cookie : cookies) {
                    TALog.d(CookieUtils.COOKIE_LOG_TAG, "    Cookie name=" + cookie.getName() + " value=" + cookie.getValue() + " domain="
                            + cookie.getDomain());
                }
            }
        }
    }

    /**
     * The domain comes from the COOKIE_DOMAIN string resource and is also the key into
     * sCookieStores.
     */
    public static String getCookieDomain() {
        Context context = CGContext.getInstance().getContext();
        return context.getString(R.string.COOKIE_DOMAIN);
    }

    /**
     * Reads false until setHasPrunedDuplicateCookies has run on this install.
     */
    private static boolean hasTriedPruningDuplicateCookies() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CGContext.getInstance().getContext());
        return preferences.getBoolean(PREF_PRUNE_COOKIES, false);
    }

    private static void setHasPrunedDuplicateCookies() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CGContext.getInstance().getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_PRUNE_COOKIES, true);
        // commit writes synchronously, so the flag is stored before the WebView cookies are
        // cleared and rewritten.
        editor.commit();
    }

    /**
     * Example: 10 × 365 × 24 × 60 × 60 × 1000 = 315,360,000,000 ms, computed with long literals
     * because the product is far above the int limit of 2,147,483,647; leap days are not counted.
     */
    public static Date getPersistentCookieExpireTime() {
        Date expdate = new Date();
        expdate.setTime(expdate.getTime() + MS_IN_10_YEARS);
        return expdate;
    }

    public static String getPersistentCookieExpireString() {
        // Expire time 10 years from now, so the cookie is always persistent
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        // Produces the same "; Expires=..." suffix that setCookiesInWebView builds for each
        // cookie.
        return "; Expires=" + sdf.format(getPersistentCookieExpireTime());
    }

    // Put all the boilerplate code for parsing the cookies in one place so the proper settings
    // only have to be set once
    private static List<Cookie> parseCookiesFromString(RFC2109Spec cookieSpec, CookieOrigin cookieOrigin, String allCookiesString,
            String persistentCookiesOnlyString) {
        // Returns an empty list when the spec, the origin or the full header is missing.
        List<Cookie> cookies = new ArrayList<Cookie>();

        if (cookieSpec != null && cookieOrigin != null && !TextUtils.isEmpty(allCookiesString)) {
            String[] rawCookiesAll = allCookiesString.split(RAW_COOKIE_SPLIT);
            String[] rawCookiesPersistent = null;

            // With no persistent header, every parsed cookie keeps the expiry the parser gave it,
            // which for a bare name=value is none, making it a session cookie.
            if (TextUtils.isEmpty(persistentCookiesOnlyString)) {
                rawCookiesPersistent = new String[] {};
            } else {
                rawCookiesPersistent = persistentCookiesOnlyString.split(RAW_COOKIE_SPLIT);
            }

            if (rawCookiesAll == null || rawCookiesAll.length == 0) {
                cookies = null;
            } else {
                Set<String> persistentCookieNames = new HashSet<String>();
                if (rawCookiesPersistent != null) {
                    // First pass: only the names in the persistent header are gathered, so a later
                    // cookie can be matched by name.
                    for (String rawCookie : rawCookiesPersistent) {
                        try {
                            TALog.d(CookieUtils.COOKIE_LOG_TAG, "Parsing raw persistent cookie:", rawCookie);
                            List<Cookie> parsedCookies = cookieSpec.parse(new BasicHeader("set-cookie", rawCookie), cookieOrigin);
                            if (parsedCookies != null) {
                                for (Cookie cookie : parsedCookies) {
                                    if (cookie != null) {
                                        String name = cookie.getName();
                                        if (!TextUtils.isEmpty(name)) {
                                            persistentCookieNames.add(name);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            TALog.d(CookieUtils.COOKIE_LOG_TAG, "Unable to parse raw persistent cookie:", rawCookie);
                        }
                    }
                }

                // If a cookie is persistent in the webview, give the parsed cookie the persistent
                // expire time so it doesn't end up as a session cookie
                Date expdate = getPersistentCookieExpireTime();
                // Second pass: every cookie from the full header is parsed and, if its name
                // appeared in the persistent header, given the ten-year expiry. Example: all "a=1;
                // b=2" with persistent "b=2" yields a as a session cookie and b expiring ten years
                // from now.
                for (String rawCookie : rawCookiesAll) {
                    try {
                        TALog.d(CookieUtils.COOKIE_LOG_TAG, "Parsing raw cookie:", rawCookie);
                        List<Cookie> parsedCookies = cookieSpec.parse(new BasicHeader("set-cookie", rawCookie), cookieOrigin);
                        if (parsedCookies != null && parsedCookies.size() > 0) {
                            for (Cookie cookie : parsedCookies) {
                                if (cookie != null) {
                                    String name = cookie.getName();
                                    // Only SetCookie implementations can take a new expiry; other
                                    // Cookie types are added unchanged.
                                    if (!TextUtils.isEmpty(name) && persistentCookieNames.contains(name) && cookie instanceof SetCookie) {
                                        SetCookie setCookie = (SetCookie) cookie;
                                        setCookie.setExpiryDate(expdate);
                                    }
                                }
                            }

                            cookies.addAll(parsedCookies);
                        }
                    } catch (Exception ex) {
                        TALog.d(CookieUtils.COOKIE_LOG_TAG, "Unable to parse raw cookie:", rawCookie);
                    }
                }
            }
        }

        return cookies;
    }

    /*
     * Retrieve the names of all the session cookies for the given store
     */
    private static Set<String> getSessionCookieNames(PersistentCookieStore store) {
        // A cookie counts as a session cookie here when isPersistent is false, which for the
        // library's basic cookie means no expiry date is set.
        Set<String> sessionCookies = new HashSet<String>();
        List<Cookie> allCookies = store.getCookies();
        if (allCookies != null) {
            for (Cookie cookie : allCookies) {
                if (cookie != null && !cookie.isPersistent()) {
                    String name = cookie.getName();
                    if (!TextUtils.isEmpty(name)) {
                        sessionCookies.add(name);
                    }
                }
            }
        }
        return sessionCookies;
    }

    public static void setTripAdvisorCookie(String cookieName, String cookieString) {
        // Passes a null expiry, so the cookie is stored as a session cookie.
        setTripAdvisorCookie(cookieName, cookieString, null);
    }

    /**
     * The cookie takes the configured cookie domain and no path, then goes into the shared store
     * through setCookies; a null expires makes it a session cookie.
     */
    public static void setTripAdvisorCookie(String cookieName, String value, Date expires) {
        BasicClientCookie newCookie = new BasicClientCookie(cookieName, value);
        newCookie.setDomain(getCookieDomain());
        newCookie.setExpiryDate(expires);
        setCookies(newCookie);

    }

    private static void setCookies(ClientCookie newCookie) {
        // Uses the one-argument getCookieStore, so if no store exists yet this call creates it and
        // imports the WebView cookies before the new cookie is added.
        CookieStore store = getCookieStore();
        if (store != null) {
            store.addCookie(newCookie);
        }
    }
}
