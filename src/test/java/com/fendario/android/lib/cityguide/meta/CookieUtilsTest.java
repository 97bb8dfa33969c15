/*
 * Sets two cookies in the WebView CookieManager, one plain and one ending in the expiry suffix
 * that CookieUtils supplies. It then copies them into the cookie store and checks that both values
 * survive and that only the second is persistent.
 */
package com.fendario.android.lib.cityguide.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import com.fendario.android.lib.cityguide.CGApplication;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class)
public class CookieUtilsTest {

    @Test
    public void theWebViewCookiesAreImportedIntoTheStore() {
        CookieManager manager = CookieManager.getInstance();
        manager.setCookie("https://api.cityguide.example/", "TASession=abc");
        manager.setCookie("https://api.cityguide.example/", "TAUnique=xyz" + CookieUtils.getPersistentCookieExpireString());

        Map<String, Cookie> cookies = new HashMap<String, Cookie>();
        // Cookies are keyed by name, so the assertions don't depend on the order the store returns
        // them in.
        for (Cookie cookie : CookieUtils.updateCookieStoreWithWebViewCookies().getCookies()) {
            cookies.put(cookie.getName(), cookie);
        }
        assertEquals("abc", cookies.get("TASession").getValue());
        // With no expiry suffix the cookie stays a session cookie.
        assertFalse(cookies.get("TASession").isPersistent());
        assertEquals("xyz", cookies.get("TAUnique").getValue());
        assertTrue(cookies.get("TAUnique").isPersistent());
    }
}
