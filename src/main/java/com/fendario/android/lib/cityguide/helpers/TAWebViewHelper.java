package com.fendario.android.lib.cityguide.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.activities.WebViewActivity;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;

import java.net.URL;

/**
 * Opens a URL in the app's WebViewActivity and may log a booking-type analytics event.
 */
public class TAWebViewHelper
{
    /**
     * Open an activity with web view for Hotel, Restaurant and Attraction.
     * 
     * @param activity the activity used for tracking
     * @param poi the point of interest shown
     * @param url the address to open
     * @param trackEvent whether the opening is tracked
     * @param distance distance in meters sent with the tracking event
     */
    public static void openWebViewForPOI(Activity activity, MPointOfInterest poi, String url, boolean trackEvent, int distance)
            throws Exception
    {
        // Any failure, such as a null url or poi or a malformed URL, is only printed and never
        // thrown, despite the throws clause.
        try
        {
            if(!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            URL urlWebsite = new URL(url);
            Context c = CGContext.getInstance().mContext;
            Intent browserIntent = new Intent(c, WebViewActivity.class);
            // Needed because the application context, not an activity, starts the activity.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browserIntent.putExtra("header_title", poi.name);
            browserIntent.putExtra("url", urlWebsite.toString());
            c.startActivity(browserIntent);
            
            // For tracking, based on the point of interest type bit flags
            if (trackEvent)
            {
                // Bit 2 is checked before bit 1, so a type with both bits set is logged only as a
                // reservation.
                if ((poi.pointOfInterestType.longValue() & 2L) == 2L)
                {
                    AnalyticsHelper.trackEvent(activity,
                                               "Reservation#Action=OPENED",
                                               AnalyticsHelper.getEventLabel(poi),
                                               null,
                                               distance);
                }
                else if ((poi.pointOfInterestType.longValue() & 1L) == 1L)
                {
                    AnalyticsHelper.trackEvent(activity,
                                               "Check Rates#Action=OPENED",
                                               AnalyticsHelper.getEventLabel(poi),
                                               null,
                                               distance);
                }
                else if ((poi.pointOfInterestType.longValue() & 0x388cL) != 0L)
                {
                    AnalyticsHelper.trackEvent(activity,
                                               "Buy Ticket#Action=OPENED",
                                               AnalyticsHelper.getEventLabel(poi),
                                               null,
                                               distance);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
