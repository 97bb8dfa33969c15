package com.fendario.android.lib.cityguide.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.constants.PreferenceConst;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.activities.CustomDialogActivity;
import com.fendario.android.lib.common.helpers.PreferenceHelper;

/**
 * 
 * This class handles when to display the <em>Application Rating Dialog</em> and
 * caches the necessary data to determine when to present the dialog.
 * 
 */
public class RateApplicationHelper {

	/**
	 * Page views needed in the current session before the prompt can appear.
	 */
	public static final int SHOW_RATING_APP_PAGE_VIEW = 20;
	/**
	 * Number of starts after which the normal page-view threshold applies; on the very first start
	 * twice as many views are required.
	 */
	public static final int SHOW_RATING_APP_DIALOG_COUNT = 2;

	/**
	 * Persisted under COUNT_APP_STARTED_FOR_RATING; -1 means the user rated or declined, and the
	 * prompt stops for good.
	 */
	public int mAppStartedCount;
	public int mAppPageViewCount;
	public static final int INTENT_REQUEST_CODE = 6666;

	/**
	 * The is called every time the application is started. It increment the
	 * {@link #mAppStartedCount}.
	 * 
	 * @param context
	 *            An application context.
	 * 
	 */
	public void appStarted(Context context) {

		// Initialization
		mAppPageViewCount = 0;
		Integer appStartedCount = (Integer) PreferenceHelper.get(context, PreferenceConst.COUNT_APP_STARTED_FOR_RATING);
		if (appStartedCount == null) {
			appStartedCount = 0;
		}
		mAppStartedCount = appStartedCount;

		// Increment App Started Count
		// Only increment if the user has not yet rated the app
		// or declined to rate it
		if (mAppStartedCount >= 0) {
			mAppStartedCount++;
			PreferenceHelper.set(context, PreferenceConst.COUNT_APP_STARTED_FOR_RATING, mAppStartedCount);
		}
	}

	/**
	 * Takes an activity as input parameter to determine, under certain
	 * conditions (see {@link RateApplicationHelper#mAppStartedCount}), wherever
	 * or not a <em>Application Rating Dialog</em> will be opened.
	 *
	 * @param activity
	 *            An application activity.
	 * 
	 */
	public void showRateAppDialogIfNeeded(Activity activity) {

		// Rate App is not offered in third-party market builds
		if ("THIRDPARTY".equals(CGContext.getInstance().mMarket)) {
			return;
		}

		// Either at least 2 starts and 20 views, or the first start and 40 views. A count of -1
		// fails both tests.
		if (((mAppStartedCount >= SHOW_RATING_APP_DIALOG_COUNT) && (mAppPageViewCount >= SHOW_RATING_APP_PAGE_VIEW))
				|| ((mAppStartedCount == 1) && (mAppPageViewCount >= (SHOW_RATING_APP_PAGE_VIEW * 2)))) {
			String appPlusBrandName = activity.getString(R.string.app_name) + " "
					+ activity.getString(R.string.TOPCONCEPT_city_guide);
			// Prompt User to Rate App
			Intent dialogIntent = new Intent(activity, CustomDialogActivity.class);
			dialogIntent.putExtra("DIALOG_TITLE",
					activity.getString(R.string.mobile_cgg16_1ad3, appPlusBrandName));

			dialogIntent.putExtra("DIALOG_MESSAGE_1",
					activity.getString(R.string.mobile_cg30_1ad3, appPlusBrandName));

			dialogIntent.putExtra("INTENT_DIALOG_BUTTON_TITLE_POSITIVE",
					activity.getString(R.string.civ_hotelForm_buttonRate_171f));
			dialogIntent.putExtra("INTENT_DIALOG_BUTTON_TITLE_NEGATIVE",
					activity.getString(R.string.mob_web_interrupter_nothanks_fffff8e2));
			dialogIntent.putExtra("INTENT_DIALOG_BUTTON_STACKABLE_IN_PORTRAIT_MODE", true);
			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			// The result comes back through onActivityResult with this request code; see
			// handleActivityResult.
			activity.startActivityForResult(dialogIntent, INTENT_REQUEST_CODE);
			activity.overridePendingTransition(R.anim.fade_in, 0);
		}
	}

	/**
	 * The Rate It function is called if the user selects <em>Submit Review</em>
	 * from on the <em>Application Rating Dialog</em>. It redirects the user to
	 * the Application Market Page. The <em>Application Rating Dialog</em>
	 * should not appear even if the #mAppPageViewCount is equals to
	 * {@value RateApplicationHelper#SHOW_RATING_APP_DIALOG_COUNT} or
	 * {@value RateApplicationHelper#SHOW_RATING_APP_PAGE_VIEW}.
	 *
	 * @param activity
	 *            An application activity.
	 * 
	 */
	public void rateIt(Activity activity) {
		// User has chosen to rate the app
		// Set mAppStartdCount to -1 to avoid the rate app dialog to show up
		mAppStartedCount = -1;
		PreferenceHelper.set(activity.getApplicationContext(), PreferenceConst.COUNT_APP_STARTED_FOR_RATING, mAppStartedCount);
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MarketHelper.getApplicationLink(activity.getPackageName()))));
		} catch (Exception e) {
			Toast.makeText(activity, activity.getString(R.string.mobile_no_app_can_perform_this_action_8e0), Toast.LENGTH_LONG)
					.show();

			e.printStackTrace();
		}
	}

	/**
	 * The {@link RateApplicationHelper#remindMeLater(Activity)} function is
	 * called if the user selects <em>Remind Me Later</em> from on the
	 * <em>Application Rating Dialog</em>. It resets the started and page view
	 * counters, so the dialog can appear again once they reach
	 * {@value RateApplicationHelper#SHOW_RATING_APP_DIALOG_COUNT} and
	 * {@value RateApplicationHelper#SHOW_RATING_APP_PAGE_VIEW}.
	 *
	 * @param activity
	 */
	public void remindMeLater(Activity activity) {
		// Storing 0 rather than -1 makes the next start count as 1 again, so the prompt can come
		// back.
		PreferenceHelper.set(activity.getApplicationContext(), PreferenceConst.COUNT_APP_STARTED_FOR_RATING, 0);
		mAppPageViewCount = 0;
		mAppStartedCount = 0;
		try {
			AnalyticsHelper.trackPopupEvent(activity, "Rate App", "Rate Later#3", null, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The {@link #noThanks(Activity activity)} function is called if the user
	 * selects <em>No Thanks</em> from on the <em>Application Rating Dialog</em>.
	 * <em>Application Rating Dialog</em> should not appear even if the
	 * {@link RateApplicationHelper#mAppPageViewCount} is equals to
	 * {@value RateApplicationHelper#SHOW_RATING_APP_DIALOG_COUNT} or
	 * {@value RateApplicationHelper#SHOW_RATING_APP_PAGE_VIEW}.
	 *
	 * @param activity
	 */
	public void noThanks(Activity activity) {
		mAppStartedCount = -1;
		PreferenceHelper.set(activity.getApplicationContext(), PreferenceConst.COUNT_APP_STARTED_FOR_RATING, mAppStartedCount);
	}

    /**
     * Use this method if you override onActivityResult.
     * If you don't, you are responsible for watching what the value
     * of requestCode is and invoking the correct method.
     * @param activity
     * @param requestCode
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode) {
    	// Results with any other request code are ignored, so other activities' results can be
    	// passed through.
    	if(requestCode == INTENT_REQUEST_CODE) {
			switch (resultCode) {
	    		case Activity.RESULT_OK:{
					rateIt(activity);
					break;
				}
				// No thanks
				case Activity.RESULT_CANCELED: {
					noThanks(activity);
		    		break;
				}
				// Remind me later
				case CustomDialogActivity.RESULT_LATER: {
					remindMeLater(activity);
		    		break;
				}
				default:
					break;
			}
    	}
    }
}
