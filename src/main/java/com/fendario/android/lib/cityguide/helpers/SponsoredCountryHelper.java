/*
 * Decides, from a mobile country code read once when the helper is built, whether the device is in
 * a sponsored country and which brand assets go with it. The code comes from a stored override
 * preference when one is set, or else from the telephony layer, and is kept in mMcc. Every query
 * method compares mMcc against the MCC lists of the SponsoredCountry constants. Country checks
 * pick image URLs, colors and drawables, and brand checks pick logos. A background task resolves
 * the full-screen image URL for the current code, then downloads it and stores it locally.
 * getInstance caches one helper, so the MCC is read only on its first call.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.common.helpers.PreferenceHelper;
import com.fendario.android.lib.common.utils.TALog;
import com.fendario.android.lib.common.utils.TelephonyUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class SponsoredCountryHelper
{
    /**
     * Each constant ties a country to one Brand and to one or more MCC strings. values() iterates
     * in declaration order, and every loop below returns at the first match.
     */
    public enum SponsoredCountry
    {
        UK(Brand.O2, "234"),
        SPAIN(Brand.MOVISTAR, "214"),
        GERMANY(Brand.O2, "262"),
        MEXICO(Brand.MOVISTAR, "334"),
        PERU(Brand.MOVISTAR, "716"),
        CHILE(Brand.MOVISTAR, "730"),
        VENEZUELA(Brand.MOVISTAR, "734"),
        ECUADOR(Brand.MOVISTAR, "740"),
        ARGENTINA(Brand.MOVISTAR, "722");

        public List<String> getMccs()
        {
            return mMccs;
        }

        public Brand getBrand()
        {
            return mBrand;
        }

        /**
         * Fixed-size list view over the varargs array, set once in the constructor; each shown
         * constant passes exactly one MCC.
         */
        private List<String> mMccs;
        private Brand mBrand;

        private SponsoredCountry(Brand brand, String... mccs)
        {
            mMccs = Arrays.asList(mccs);
            mBrand = brand;
        }
    }

    /**
     * Private, so code outside this class cannot name a Brand value and checks brands through the
     * two brand methods instead.
     */
    private enum Brand
    {
        O2, MOVISTAR
    }
    /**
     * Created lazily by getInstance and never reset, so a later context or a changed override
     * preference does not change the MCC it holds.
     */
    private static SponsoredCountryHelper instance = null;
    /**
     * Null when neither the override nor the telephony lookup yields a code; every match method
     * then returns false.
     */
    private String mMcc;

    /**
     * Per-country full-screen image locations returned by getFullScreenImageUrl; a null entry
     * means nothing is downloaded for that country.
     */
    private static final String URL_FULL_SCREEN_IMAGE_UK = "http://media.sponsor.example/ext/travel/uk/travel_uk.jpg";
    private static final String URL_FULL_SCREEN_IMAGE_GERMANY = "http://media.sponsor.example/ext/travel/de/travel_de.jpg";
    private static final String URL_FULL_SCREEN_IMAGE_SPAIN = "http://media.sponsor.example/ext/travel/es/travel_spain.jpg";
    private static final String URL_FULL_SCREEN_IMAGE_ARG = "http://media.sponsor.example/ext/travel/ar/travel_spain.jpg";
    private static final String URL_FULL_SCREEN_IMAGE_VENEZUELA = null; // No image for Venezuela
    private static final String URL_FULL_SCREEN_IMAGE_CHILE = "http://media.sponsor.example/ext/travel/cl/travel.jpg";
    private static final String URL_FULL_SCREEN_IMAGE_MEXICO = "http://media.sponsor.example/ext/travel/mx/travel_spain.jpg";
    private static final String URL_FULL_SCREEN_IMAGE_PERU = "http://media.sponsor.example/ext/travel/pe/travel_spain.jpg";
    private static final String URL_FULL_SCREEN_IMAGE_ECUADOR = "http://media.sponsor.example/ext/travel/ec/travel_spain.jpg";

    /**
     * The URL is resolved in the constructor, on the thread that creates the task. It comes from a
     * fresh helper rather than the cached instance, so it reflects the override preference at that
     * moment.
     */
    public static class DownloadSponsoredPartnerImage extends AsyncTask<Void, Void, Void>
    {
        private String mUrl;

        public DownloadSponsoredPartnerImage(Context context)
        {
            SponsoredCountryHelper sponsoredCountry = new SponsoredCountryHelper(context);
            mUrl = sponsoredCountry.getFullScreenImageUrl(context.getResources());
        }

        @Override
        protected Void doInBackground(Void... v)
        {
            try
            {
                // A null URL, from an unlisted MCC or a country without an image, makes the task
                // do nothing.
                if (mUrl != null)
                {
                    ImageManagerHelper imageManagerHelper = new ImageManagerHelper();
                    // Blocking fetch, which is acceptable because doInBackground runs off the main
                    // thread; a null buffer skips the save.
                    ByteArrayBuffer baf = imageManagerHelper.synchronousRequest(mUrl);
                    if (baf != null)
                    {
                        // The image is saved under its URL string, and the buffer is cleared once
                        // the save call returns.
                        imageManagerHelper.saveLocally(mUrl, baf);
                        TALog.d("Partner full screen image save locally, url = " + mUrl);
                        baf.clear();
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure in the fetch or the save is printed and swallowed; the task always
                // returns null.
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Not synchronized; the context is used only by the call that creates the instance, and later
     * contexts are ignored.
     */
    public static SponsoredCountryHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SponsoredCountryHelper(context);
        }
        return instance;
    }

    private SponsoredCountryHelper(Context context)
    {
        // The override preference takes priority over the SIM value, so setting it can force the
        // behavior of any listed country.
        String overriddenMcc = (String) PreferenceHelper.get(context, PreferenceConst.OVERRIDE_MCC);
        mMcc = overriddenMcc != null ? overriddenMcc : TelephonyUtils.getMobileCountryCode(context);
        TALog.i("Mcc = " + mMcc);
    }

    /**
     * Indicates if the current sim mcc is on the Sponsored countries list
     */
    public boolean isSponsoredCountry()
    {
        if(mMcc != null)
        {
            // Scans every country's MCC list. For example, mMcc "722" matches ARGENTINA and
            // returns true, while an unlisted code falls through to false.
            for (SponsoredCountry country : SponsoredCountry.values())
            {
                for (String mcc : country.getMccs())
                {
                    if(mMcc.equals(mcc))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Indicates if the current sim mcc is the O2 brand
     */
    public boolean isO2Brand()
    {
        return isMccEqualToBrand(Brand.O2);
    }

    /**
     * Indicates if the current sim mcc is the Movistar brand
     */
    public boolean isMovistarBrand()
    {
        return isMccEqualToBrand(Brand.MOVISTAR);
    }

    /**
     * Indicates if the current sim mcc match some of the countries that has the given brand
     *
     * @param brand the Brand to match
     */
    public boolean isMccEqualToBrand(Brand brand)
    {
        // True only when a single country both lists mMcc and carries the given brand. For
        // example, "262" belongs to GERMANY, so it matches UK's brand but not SPAIN's.
        if(brand != null && mMcc != null)
        {
            for (SponsoredCountry country : SponsoredCountry.values())
            {
                for(String mcc : country.getMccs())
                {
                    if(mMcc.equals(mcc) && brand == country.getBrand())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Indicates if the current sim mcc matches the given country
     *
     * @param country the country to compare with the sim
     */
    public boolean isMccEqualToCountry(SponsoredCountry country)
    {
        // A null country or a null MCC gives false instead of throwing.
        if (country != null && mMcc != null)
        {
            for (String mcc : country.getMccs())
            {
                if (mMcc.equals(mcc))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tests countries in a fixed order and returns the first match's URL; res is unused. Returns
     * null for an unlisted MCC and for VENEZUELA, whose URL constant is null.
     */
    public String getFullScreenImageUrl(final Resources res)
    {
        if (isMccEqualToCountry(SponsoredCountry.UK))
        {
            return URL_FULL_SCREEN_IMAGE_UK;
        }
        else if (isMccEqualToCountry(SponsoredCountry.GERMANY))
        {
            return URL_FULL_SCREEN_IMAGE_GERMANY;
        }
        else if (isMccEqualToCountry(SponsoredCountry.SPAIN))
        {
            return URL_FULL_SCREEN_IMAGE_SPAIN;
        }
        else if (isMccEqualToCountry(SponsoredCountry.ARGENTINA))
        {
            return URL_FULL_SCREEN_IMAGE_ARG;
        }
        else if (isMccEqualToCountry(SponsoredCountry.VENEZUELA))
        {
            return URL_FULL_SCREEN_IMAGE_VENEZUELA;
        }
        else if (isMccEqualToCountry(SponsoredCountry.CHILE))
        {
            return URL_FULL_SCREEN_IMAGE_CHILE;
        }
        else if (isMccEqualToCountry(SponsoredCountry.MEXICO))
        {
            return URL_FULL_SCREEN_IMAGE_MEXICO;
        }
        else if (isMccEqualToCountry(SponsoredCountry.PERU))
        {
            return URL_FULL_SCREEN_IMAGE_PERU;
        }
        else if (isMccEqualToCountry(SponsoredCountry.ECUADOR))
        {
            return URL_FULL_SCREEN_IMAGE_ECUADOR;
        }

        return null;
    }

    /**
     * UK and GERMANY share one color resource, and every country with SPAIN's brand shares
     * another. Any other MCC gets fully transparent. For example, "730" (CHILE) takes the brand
     * branch.
     */
    public int getBackgroundColor(final Resources res)
    {
        if (isMccEqualToCountry(SponsoredCountry.UK))
        {
            return res.getColor(R.color.o2_bg);
        }
        else if (isMccEqualToCountry(SponsoredCountry.GERMANY))
        {
            return res.getColor(R.color.o2_bg);
        }
        else if (isMovistarBrand())
        {
            return res.getColor(R.color.movistar_bg);
        }
        return Color.TRANSPARENT;
    }

    /**
     * Delegates directly, so it always equals getBackgroundColor.
     */
    public int getFullAdBackgroundColor(final Resources res)
    {
        return getBackgroundColor(res);
    }

    /**
     * Returns a footer drawable id, or 0 when no branch matches. CHILE is tested inside the brand
     * branch before the shared fallback. For example, "730" yields the Chile footer and "334"
     * (MEXICO) yields the shared one.
     */
    public int getImageResource()
    {
        if (isMccEqualToCountry(SponsoredCountry.UK))
        {
            return R.drawable.o2_footer_en;
        }
        else if (isMccEqualToCountry(SponsoredCountry.GERMANY))
        {
            return R.drawable.o2_footer_de;
        }
        else if (isMovistarBrand())
        {
            if(isMccEqualToCountry(SponsoredCountry.CHILE))
            {
                return R.drawable.movistar_footer_chile;
            }
            else
            {
                return R.drawable.movistar_footer;
            }
        }
        return 0;
    }

    /**
     * Checks only the brand, so every listed country of a brand gets that brand's white logo;
     * returns null for an unlisted MCC.
     */
    public Drawable getLogo(final Resources res)
    {
        if (isO2Brand())
        {
            return res.getDrawable(R.drawable.o2_logo_white);
        }
        else if (isMovistarBrand())
        {
            return res.getDrawable(R.drawable.movistar_logo_white);
        }
        return null;
    }

    /**
     * Only UK and GERMANY get their own text drawables. SPAIN and every other MCC, sponsored or
     * not, get the same drawable, so this never returns 0.
     */
    public int getMidBannerDrawable()
    {
        if (isMccEqualToCountry(SponsoredCountry.UK))
        {
            return R.drawable.o2_text_en;
        }
        else if (isMccEqualToCountry(SponsoredCountry.GERMANY))
        {
            return R.drawable.o2_text_de;
        }
        else if (isMccEqualToCountry(SponsoredCountry.SPAIN))
        {
            return R.drawable.movistar_text_sp;
        }
        
        return R.drawable.movistar_text_sp;
    }

    /**
     * Like getLogo, but returns a resource id, with 0 when no brand matches.
     */
    public int getSponsorLogo()
    {
        if (isO2Brand())
        {
            return R.drawable.o2_logo_mid_banner;
        }
        else if (isMovistarBrand())
        {
            return R.drawable.movistar_logo_mid_banner;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Indicates if the sponsor should be shown (not shown when the language is Portuguese)
     */
    public boolean shouldShowSponsor()
    {
        // Both conditions must hold. The language is read on each call, so a locale change takes
        // effect without rebuilding the cached helper.
        return isSponsoredCountry() && !isPortuguese();
    }

    private boolean isPortuguese()
    {
        // Compares only the language code of the default locale, so regional variants such as
        // pt_BR also count.
        String lang = Locale.getDefault().getLanguage();
        return lang.equals("pt"); // we don't show sponsor if language is Portuguese
    }
}
