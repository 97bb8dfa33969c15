/*
 * Static front end for analytics reporting. It turns activities and fragments into category names
 * and tags each page view with whether the user is inside the city. It also builds "#"-joined
 * event labels from model objects and hands everything on to GoogleAnalyticsHelper. Every method
 * except the two category-name lookups catches and prints its own exceptions, so a failure in
 * analytics never reaches the screen that called it.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.fragments.ATMDetailFragment;
import com.fendario.android.lib.cityguide.fragments.CustomPOIDetailFragment;
import com.fendario.android.lib.cityguide.fragments.POIDetailFragment;
import com.fendario.android.lib.cityguide.fragments.SearchFilterFragment;
import com.fendario.android.lib.cityguide.fragments.SearchListFragment;
import com.fendario.android.lib.cityguide.fragments.SearchMapFragment;
import com.fendario.android.lib.cityguide.fragments.TransitDetailFragment;
import com.fendario.android.lib.cityguide.io.CustomVariableThree;
import com.fendario.android.lib.cityguide.models.MPointOfInterest;
import com.fendario.android.lib.cityguide.models.MTour;
import com.fendario.android.lib.cityguide.models.MTransitStop;
import com.fendario.android.lib.common.helpers.DebugHelper;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsHelper {

	/**
	 * Checks whether the app is debuggable and passes that flag to GoogleAnalyticsHelper; if the
	 * check itself throws, tracking still starts, in non-debug mode.
	 */
	public static void startTracking(Context context) {
		boolean isDebug = false;
		try {
			isDebug = DebugHelper.isApplicationDebuggable(context);
			if (isDebug) {
				Log.i("AnalyticsTracker", " in debuggable mode ");
				GoogleAnalyticsHelper.startTracking(context, true);

			} else
				GoogleAnalyticsHelper.startTracking(context, false);

		} catch (Exception e) {
			e.printStackTrace();
			// Fallback start so that a failure in the debuggable check does not leave tracking
			// unstarted.
			GoogleAnalyticsHelper.startTracking(context, false);
		}
	}

	public static void trackActivityView(Activity activity, CustomVariableThree scopedTrackingLevel) {
		try {
			String activityName = getCategoryNameFromActivity(activity);
			trackActivityView(activityName, scopedTrackingLevel);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the fragment-specific name mapping, then goes through the same page-view path as an
	 * activity, so the location status is attached here too.
	 */
	public static void trackFragmentView(Fragment fragment, CustomVariableThree scopedTrackingLevel) {
		try {
			String fragmentName = getCategoryNameFromFragment(fragment);
			trackActivityView(fragmentName, scopedTrackingLevel);
			if (fragment instanceof SearchMapFragment) {
				Log.i("", "Analytics trackFragmentView SearchMapFragment");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds a location status to the page view: "Unknown" when the location listener has no last
	 * fix, otherwise "Inside" or "Outside" depending on CityLocationHelper.
	 */
	public static void trackActivityView(String activityName, CustomVariableThree scopedTrackingLevel) {

		try {
			// This starting value is always overwritten by one of the branches below; it only
			// matters if no branch runs.
			String locationDataStatusStr = "Outside";

			CGContext cgContext = CGContext.getInstance();
			Location userLoc = cgContext.mLocationListener.getLastKnownLocation();

			if (userLoc == null) {
				locationDataStatusStr = "Unknown";
			} else {
				boolean userLocIsInCity = CityLocationHelper.isUserLocationInCity();
				if (userLocIsInCity) {
					locationDataStatusStr = "Inside";
				} else {
					locationDataStatusStr = "Outside";
				}
			}

			GoogleAnalyticsHelper.trackPageView(activityName, scopedTrackingLevel, locationDataStatusStr);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Label is the server id and the name joined by "#", e.g. id 42 and name "Museum" give
	 * "42#Museum". A null poi throws inside the try, so the result is the empty string.
	 */
	public static String getEventLabel(MPointOfInterest poi) {
		String eventLabelStr = "";
		try {
			eventLabelStr = poi.pointOfInterestServerId + "#" + poi.name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eventLabelStr;
	}

	/**
	 * Adds the tapped stop's position as a third field, e.g. tour 7 "Old Town" at position 3 gives
	 * "7#Old Town#3".
	 */
	public static String getEventLabel(MTour tour, int clickedTourStopPosInTour) {
		String eventLabelStr = "";
		try {
			eventLabelStr = tour.tourId + "#" + tour.title + "#" + clickedTourStopPosInTour;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eventLabelStr;
	}

	/**
	 * Same "id#name" form as the POI label, using the stop id.
	 */
	public static String getEventLabel(MTransitStop transitStop) {
		String eventLabelStr = "";
		try {
			eventLabelStr = transitStop.stopId + "#" + transitStop.name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eventLabelStr;
	}

	public static void stopTrackingAnalytics(Activity activity) {
		try {
			GoogleAnalyticsHelper.stopTracking(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listed fragment types report under fixed names ending in "Activity"; any other fragment
	 * uses its simple class name. A null fragment fails every instanceof test and throws in the
	 * fallback branch, which is why this method declares Exception and callers wrap it.
	 */
	public static String getCategoryNameFromFragment(Fragment fragment) throws Exception {
		String activityName = "";
		if (fragment instanceof POIDetailFragment) {
			activityName = "POIDetailActivity";
		} else if (fragment instanceof ATMDetailFragment) {
			activityName = "ATMDetailActivity";
		} else if (fragment instanceof SearchListFragment) {
			activityName = "SearchListActivity";
		} else if (fragment instanceof SearchMapFragment) {
			activityName = "SearchMapActivity";
		} else if (fragment instanceof TransitDetailFragment) {
			activityName = "TransitDetailActivity";
		} else if (fragment instanceof SearchFilterFragment) {
			activityName = "SearchFilterActivity";
		} else if (fragment instanceof CustomPOIDetailFragment) {
			activityName = "CustomPOIDetailActivity";
		} else {
			activityName = fragment.getClass().getSimpleName();
		}
		return activityName;
	}

	/**
	 * Throws on a null activity; callers catch it.
	 */
	public static String getCategoryNameFromActivity(Activity activity) throws Exception {
		return activity.getClass().getSimpleName();
	}

	public static void trackEvent(Fragment fragment, String actionStr, String eventLabelStr, CustomVariableThree scopedTrackingLevel, int eventValue) {
		try {
			String categoryStr = getCategoryNameFromFragment(fragment);
			GoogleAnalyticsHelper.trackEvent(categoryStr, actionStr, eventLabelStr, scopedTrackingLevel, eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Short form that sends no scoped tracking level and an event value of 0.
	 */
	public static void trackEvent(Fragment fragment, String actionStr, String eventLabelStr) {
		try {
			String categoryStr = getCategoryNameFromFragment(fragment);
			GoogleAnalyticsHelper.trackEvent(categoryStr, actionStr, eventLabelStr, null, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackEvent(Activity activity, String actionStr, String eventLabelStr) {
		try {
			String categoryStr = getCategoryNameFromActivity(activity);
			GoogleAnalyticsHelper.trackEvent(categoryStr, actionStr, eventLabelStr, null, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackEvent(String categoryStr, String actionStr, String eventLabelStr) {
		try {
			GoogleAnalyticsHelper.trackEvent(categoryStr, actionStr, eventLabelStr, null, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackEvent(Activity activity, String actionStr, String eventLabelStr, CustomVariableThree scopedTrackingLevel, int eventValue) {
		try {
			String categoryStr = getCategoryNameFromActivity(activity);
			GoogleAnalyticsHelper.trackEvent(categoryStr, actionStr, eventLabelStr, scopedTrackingLevel, eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackEvent(String categoryStr, String actionStr, String eventLabelStr, CustomVariableThree scopedTrackingLevel, int eventValue) {
		try {
			GoogleAnalyticsHelper.trackEvent(categoryStr, actionStr, eventLabelStr, scopedTrackingLevel, eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the root activity itself instead of a category name, to GoogleAnalyticsHelper's
	 * rate-app event.
	 */
	public static void trackPopupEvent(Activity rootActivity, String actionStr, String eventLabelStr, CustomVariableThree scopedTrackingLevel, int eventValue) {
		try {
			GoogleAnalyticsHelper.trackRateAppEvent(rootActivity, actionStr, eventLabelStr, scopedTrackingLevel, eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void uploadAnalytics() {
		try {
			GoogleAnalyticsHelper.uploadAnalytics();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each recognised bit adds one label. The checks run in the order written, not in numeric
	 * order (0x2000 comes before 0x1000), and that order fixes the output. Example: 0x5 gives
	 * "entity=hotel,entity=attraction". Bits not listed here are ignored.
	 */
	public static String getSearchEntitiesInOverlay(long entity) {
		String entityStr = "";
		try {
			ArrayList<String> domainNames = new ArrayList<String>();
			if ((entity & 0x1L) == 0x1L) {
				domainNames.add("entity=hotel");
			}
			if ((entity & 0x2L) == 0x2L) {
				domainNames.add("entity=restaurant");
			}
			if ((entity & 0x4L) == 0x4L) {
				domainNames.add("entity=attraction");
			}
			if ((entity & 0x8L) == 0x8L) {
				domainNames.add("entity=Guided Tours");
			}
			if ((entity & 0x2000L) == 0x2000L) {
				domainNames.add("entity=Nightlife");
			}
			if ((entity & 0x1000L) == 0x1000L) {
				domainNames.add("entity=Shopping");
			}
			if ((entity & 0x100L) == 0x100L) {
				domainNames.add("entity=Transit");
			}
			if ((entity & 0x8000L) == 0x8000L) {
				domainNames.add("entity=SavedPlaces");
			}
			if ((entity & 0x10000L) == 0x10000L) {
				domainNames.add("entity=CheckInBtnClicked");
			}
			if ((entity & 0x20000L) == 0x20000L) {
				domainNames.add("entity=MyPlacesBtnClicked");
			}
			if ((entity & 0x200000L) == 0x200000L) {
				domainNames.add("entity=ATMs");
			}
			// A value with no recognised bits, including 0, still yields a non-empty result,
			// "entity=null".
			if (domainNames.size() == 0) {
				domainNames.add("entity=null");
			}
			entityStr = StringUtils.join(domainNames, ",");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entityStr;
	}

}
