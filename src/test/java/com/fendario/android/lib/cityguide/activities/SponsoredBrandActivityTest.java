/*
 * Robolectric tests tie the sponsor choice to the SIM operator or to an override preference, and
 * check what the sponsor screen shows and does. Each test sets the SIM first. It then either
 * queries the helper singleton directly or opens the activity, so the singleton is always created
 * under that test's SIM.
 */
package com.fendario.android.lib.cityguide.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.telephony.TelephonyManager;
import android.view.View;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.helpers.SponsoredCountryHelper;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SponsoredBrandActivityTest {

    /**
     * One application context serves the telephony shadow, the preferences and the intents.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /** The helper keeps the country it saw first for the process; each test starts afresh. */
    @Before
    public void forgetTheCountry() throws Exception {
        // Clears the cached singleton by reflection. Without this, a test would reuse the instance
        // built under an earlier test's SIM.
        ScreenTestSupport.clearStatic(SponsoredCountryHelper.class, "instance");
    }

    private SponsoredBrandActivity open() {
        // setup() drives create, start and resume, so a screen that finishes itself during
        // creation already reports isFinishing() when it is returned.
        return Robolectric.buildActivity(SponsoredBrandActivity.class,
                new Intent(mContext, SponsoredBrandActivity.class)).setup().get();
    }

    private void setSimOperator(String operator) {
        // Sets the operator on the shadowed TelephonyManager, which must happen before the helper
        // is first created.
        shadowOf((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
    }

    @Test
    public void overriddenSponsoredCountryShowsTheBundledAdAndOpensItsLink() {
        setSimOperator("310260");
        // The same SIM closes the screen at once in the last test, so a sponsor shown here proves
        // the override preference outranks the SIM.
        PreferenceHelper.set(mContext, "OVERRIDE_MCC", "234");

        SponsoredBrandActivity activity = open();
        assertFalse(activity.isFinishing());
        View brandImage = activity.findViewById(R.id.brandImage);
        // getCreatedFromResId returns the resource id that a shadowed drawable was loaded from.
        assertEquals(R.drawable.o2_fullscreen_en, shadowOf(brandImage.getBackground()).getCreatedFromResId());
        assertEquals(mContext.getResources().getColor(R.color.o2_bg),
                ((ColorDrawable) activity.findViewById(R.id.frameLayout).getBackground()).getColor());

        brandImage.performClick();
        // A tap on the image should start an ACTION_VIEW intent for the sponsor's store page.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=uk.co.o2.android.travel", link.getDataString());

        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void simCountryDecidesWithoutAnOverride() {
        setSimOperator("21407");
        // Fetched before open(), so the activity reuses this same cached instance.
        SponsoredCountryHelper spain = SponsoredCountryHelper.getInstance(mContext);
        assertTrue(spain.shouldShowSponsor());
        assertEquals(R.drawable.movistar_logo_mid_banner, spain.getSponsorLogo());
        assertEquals(R.drawable.movistar_text_sp, spain.getMidBannerDrawable());
        SponsoredBrandActivity activity = open();
        assertEquals(R.drawable.movistar_fullscreen_spain,
                shadowOf(activity.findViewById(R.id.brandImage).getBackground()).getCreatedFromResId());
    }

    @Test
    public void unsponsoredCountryClosesAtOnce() {
        setSimOperator("310260");
        // Both getInstance calls return the one instance cached for this SIM.
        assertFalse(SponsoredCountryHelper.getInstance(mContext).shouldShowSponsor());
        // Zero means no logo resource.
        assertEquals(0, SponsoredCountryHelper.getInstance(mContext).getSponsorLogo());
        assertTrue(open().isFinishing());
    }
}
