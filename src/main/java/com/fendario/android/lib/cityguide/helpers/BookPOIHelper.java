/*
 * Runs a booking button for one point of interest. setTextForBookButton picks the label from the
 * POI's type bits and logs an "AVAILABLE" event. onBookButtonclicked logs a click event and opens
 * either CheckRateActivity or a web view, or shows a no-internet alert. It then logs the network
 * type and records the POI as recent. Both methods report under one category string, resolved once
 * in the constructor.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.activities.CheckRateActivity;
import com.fendario.android.lib.cityguide.models.MBookableExperience;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MRecent;
import com.fendario.android.lib.cityguide.services.thrift.gen.CommercePartner;
import com.fendario.android.lib.common.utils.NetworkInfoUtils;

public class BookPOIHelper {

    private MPointOfInterest mPoi;
    /**
     * Stays null if the category lookup in the constructor threw; events are then sent with a null
     * category.
     */
    private String mAnalyticsCategoryStr;
    private Activity mActivity;
    /**
     * Set only by the fragment constructor; null when the helper is built from an Activity.
     */
    private Fragment mFragment;
    private Button mBookButton;

    public BookPOIHelper(Activity activity, MPointOfInterest poi, Button button) {
        mPoi = poi;
        mActivity = activity;
        mBookButton = button;
        try {
            mAnalyticsCategoryStr = AnalyticsHelper.getCategoryNameFromActivity(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BookPOIHelper(Fragment fragment, MPointOfInterest poi, Button button) {
        mPoi = poi;
        // The host activity is captured at construction, so the fragment should already be
        // attached when the helper is built.
        mActivity = fragment.getActivity();
        mFragment = fragment;
        mBookButton = button;
        try {
            mAnalyticsCategoryStr = AnalyticsHelper.getCategoryNameFromFragment(mFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type tests form an if/else chain, so only the first matching mask is logged: a type with
     * bit 0x2 logs only the reservation action, even if it also matches the other masks.
     * clickPosition is sent as the event value each time.
     */
    public void onBookButtonclicked(View bookButton, int clickPosition, MBookableExperience bookableExperience) {
        try {
            if ((mPoi.pointOfInterestType & 0x2L) == 0x2L) {
                AnalyticsHelper.trackEvent(mAnalyticsCategoryStr, "Reservation#Action=CLICKED", AnalyticsHelper.getEventLabel(mPoi), null, clickPosition);
            } else if ((mPoi.pointOfInterestType & 0x180001L) != 0) {
                AnalyticsHelper.trackEvent(mAnalyticsCategoryStr, mBookButton.getText().toString() + "#Action=CLICKED", AnalyticsHelper.getEventLabel(mPoi), null, clickPosition);
            } else if ((mPoi.pointOfInterestType & 0x388cL) != 0) {
                String partnerName = "";
                // The partner label is chosen only when a partner id is present and equals the
                // enum value; a null experience or null id falls to the second label.
                if (bookableExperience != null && bookableExperience.partnerId != null
                        && bookableExperience.partnerId == CommercePartner.GET_YOUR_GUIDE.getValue()) {
                    partnerName = "GYG";
                } else {
                    partnerName = "VIATOR";
                }
                AnalyticsHelper.trackEvent(mAnalyticsCategoryStr, mBookButton.getText().toString() + "#Action=CLICKED" + "#Partner=" + partnerName, AnalyticsHelper.getEventLabel(mPoi), null, clickPosition);
            }
            // Boxed result: null means the roaming state is unknown, and the three-way check below
            // relies on that.
            Boolean roamingStatus = NetworkInfoUtils.isRoaming(mActivity);
            boolean isInternetAvailable = NetworkInfoUtils.isNetworkConnectivityAvailable(mActivity);
            // Navigation tests only mask 0x180001, separately from the analytics chain above. A
            // type with both 0x2 and 0x1 set is logged as a reservation but still opens
            // CheckRateActivity.
            if ((mPoi.pointOfInterestType & 0x180001L) != 0) {
                if (isInternetAvailable) {
                    Intent intent = new Intent(mActivity, CheckRateActivity.class);
                    intent.putExtra("tab_webview_title", mPoi.name);
                    intent.putExtra("poi_id", mPoi.pointOfInterestServerId);
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.bottom_up, R.anim.no_anim);
                } else {
                    OnlineAccessHelper.showAlertDialogNoInternetConnection(mActivity);
                }
            } else {
                // All other types open the experience's URL in a web view, with the click position
                // passed along.
                if (isInternetAvailable) {
                    TAWebViewHelper.openWebViewForPOI(mActivity, mPoi, bookableExperience.url, true, clickPosition);
                } else {
                    OnlineAccessHelper.showAlertDialogNoInternetConnection(mActivity);
                }
            }
            // The network event is logged after navigation whether or not a connection was
            // available.
            if (roamingStatus == null) {
                AnalyticsHelper.trackEvent(mAnalyticsCategoryStr, "Unknown Network", AnalyticsHelper.getEventLabel(mPoi), null, clickPosition);
            } else if (roamingStatus) {
                AnalyticsHelper.trackEvent(mAnalyticsCategoryStr, "Roaming Network", AnalyticsHelper.getEventLabel(mPoi), null, clickPosition);
            } else {
                AnalyticsHelper.trackEvent(mAnalyticsCategoryStr, "Domestic Network", AnalyticsHelper.getEventLabel(mPoi), null, clickPosition);
            }
            // Runs for every click that reaches this point, including ones that only showed the
            // offline alert.
            MRecent.logRecentDataAsync(1, mPoi.pointOfInterestServerId, 7);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same mask order as the click handler. If no mask matches, the button text is left
     * unchanged and no event is logged.
     */
    public void setTextForBookButton() {
        if ((mPoi.pointOfInterestType & 0x2L) == 0x2L) {
            mBookButton.setText(R.string.Restaurants_reserve_button_fffffc42);
            AnalyticsHelper.trackEvent(mAnalyticsCategoryStr, "Reservation#AVAILABLE", AnalyticsHelper.getEventLabel(mPoi), null, 0);
        } else if ((mPoi.pointOfInterestType & 0x180001L) != 0) {
            mBookButton.setText(R.string.Photowidget_button_show_prices_ffffff0c);
            AnalyticsHelper.trackEvent(mAnalyticsCategoryStr, "Show Prices#AVAILABLE", AnalyticsHelper.getEventLabel(mPoi), null, 0);
        } else if ((mPoi.pointOfInterestType & 0x388cL) != 0) {
            mBookButton.setText(R.string.mobile_cgg107_1ad3);
            AnalyticsHelper.trackEvent(mAnalyticsCategoryStr, "Buy Ticket#AVAILABLE", AnalyticsHelper.getEventLabel(mPoi), null, 0);
        }
    }
}
