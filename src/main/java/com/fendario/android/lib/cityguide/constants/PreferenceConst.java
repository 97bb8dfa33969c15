/*
 * Collects shared string identifiers, two date pattern strings and three fixed price-range tables
 * as static fields of an abstract class. For the identifiers, other code sees the string value
 * rather than the field name, and the two can differ.
 */
package com.fendario.android.lib.cityguide.constants;

import com.fendario.android.lib.cityguide.io.PriceRangeIO;

public abstract class PreferenceConst {

    /**
     * The value ends in _V2 while the field name does not, so code using this constant reads and
     * writes the suffixed text.
     */
    public static final String USER_LOGGED_IN_JSON_OBJECT = "USER_LOGGED_IN_JSON_OBJECT_V2";

    public static final String SHOW_MEALTYPES_FILTER = "SHOW_MEALTYPES_FILTER";

    public static final String SHOW_HOURS_FILTER = "SHOW_HOURS_FILTER";

    /**
     * These three values are lower case, unlike most of their neighbours, so the text cannot be
     * rebuilt from the field name.
     */
    public static final String MAP_ZOOM_LEVEL = "map_zoom_level";
    public static final String MAP_CENTER_LAT_E6 = "map_center_latitude_e6";
    public static final String MAP_CENTER_LON_E6 = "map_center_longitude_e6";

    public static final String HOME_BASE_PREFERENCE_TYPE = "HOME_BASE_PREFERENCE_TYPE";
    public static final String HOME_BASE_PREFERENCE = "HOME_BASE_PREFERENCE";

    public static final String COUNT_PAGE_VIEW_FOR_WRITE_REVIEW = "COUNT_PAGE_VIEW_FOR_WRITE_REVIEW";
    public static final String COUNT_APP_STARTED_FOR_RATING = "COUNT_APP_STARTED_FOR_RATING";
    public static final String CHECK_IN_POPUP_LAST_SHOWN_TIME = "CHECK_IN_POPUP_LAST_SHOWN_TIME";

    // DB management
    public static final String DB_NAME = "DB_NAME";
    public static final String DB_LAST_UPDATED_TIME = "DB_LAST_UPDATED_TIME";
    public static final String MAP_DB_NAME = "MAP_DB_NAME";
    public static final String MAP_DB_LAST_UPDATED_TIME = "MAP_DB_LAST_UPDATED_TIME";
    public static final String CONTENT_UPDATE_NOTIFICATION_DATE = "CONTENT_UPDATE_NOTIFICATION_DATE";

    public static final String AB_TESTING_GROUP = "AB_TESTING_GROUP";

    public static final String USER_HAS_BEEN_IN_CITY = "USER_HAS_BEEN_IN_CITY";

    public static final String OVERRIDE_MCC = "OVERRIDE_MCC";
    public static final String OVERLAY_TOOLTIP_SHOWN_ALREADY = "OVERLAY_TOOLTIP_SHOWN_ALREADY";

    public static final String CURRENCY_SELECT_PREFERENCE = "CURRENCY_SELECT_PREFERENCE";
    /**
     * Unlike the surrounding identifiers, this holds a literal currency sign rather than a name.
     */
    public static final String CURRENCY_SYMBOL = "$";

    public static final String APP_VERSION = "APP_VERSION";


	// user custom map marker state constants
	public static final String USER_CUSTOM_MAP_MARKER_ENABLED = "USER_CUSTOM_MAP_MARKER_ENABLED";
	public static final String USER_CUSTOM_MAP_MARKER_LATITUDE_E6 = "USER_CUSTOM_MAP_MARKER_LATITUDE_E6";
	public static final String USER_CUSTOM_MAP_MARKER_LONGITUDE_E6 = "USER_CUSTOM_MAP_MARKER_LONGITUDE_E6";
	
	// previous map state for the map utilities
	public static final String PREVIOUS_MAP_STATE_FOR_UTILITIES = "PREVIOUS_MAP_STATE_FOR_UTILITIES_V2";

    public static final String LAST_SYNC_TIME = "LAST_SYNC_TIME";
    public static final String PICTURES_LAST_UPDATED_TIME = "PICTURES_LAST_UPDATED_TIME";
    public static final String BOOKABLE_BUTTON_DRAWABLE_COLOR_OPTION = "BOOKABLE_BUTTON_DRAWABLE_COLOR_OPTION";

    /**
     * Read as java.text.SimpleDateFormat patterns, this gives the abbreviated month, two-digit day
     * and four-digit year, then the 12-hour hour, minutes and an AM/PM marker; DATE_FORMAT below
     * is the same without the time.
     */
    public static final String DATE_TIME_FORMAT = "MMM dd, yyyy hh:mm aaa";
    public static final String DATE_FORMAT = "MMM dd, yyyy";

    public static final String FACEBOOK_SHARE_PREFERENCE = "FACEBOOK_SHARE_PREFERENCE";

    public static final String FACEBOOK_SAVE_SHARE_PREFERENCE = "FACEBOOK_SAVE_SHARE_PREFERENCE";

    public static final String ANALYTICS_COHORT_DATE = "ANALYTICS_COHORT_DATE";

    /**
     * Four consecutive bands whose edges meet at 10, 30 and 60; -1 appears only as the lower bound
     * of the first entry and the upper bound of the last.
     */
    public static final PriceRangeIO[] RESTAURANT_PRICE_RANGE =
            new PriceRangeIO[] {
              new PriceRangeIO(-1, 10),
              new PriceRangeIO(10, 30),
              new PriceRangeIO(30, 60),
              new PriceRangeIO(60, -1)
            };
    /**
     * Unlike HOTEL_PRICE_RANGE, the first three entries all start at -1 and only the upper bound
     * grows (100, 200, 300), so each contains the one before it; the last entry starts at 300.
     */
    public static final PriceRangeIO[] HOTEL_PRICE_FILTER_RANGE =
            new PriceRangeIO[] {
              new PriceRangeIO(-1, 100),
              new PriceRangeIO(-1, 200),
              new PriceRangeIO(-1, 300),
              new PriceRangeIO(300, -1)
            };

    /**
     * Consecutive hotel bands meeting at 100, 200 and 300, the same values
     * HOTEL_PRICE_FILTER_RANGE uses as its upper bounds.
     */
    public static final PriceRangeIO[] HOTEL_PRICE_RANGE =
            new PriceRangeIO[] {
              new PriceRangeIO(-1, 100),
              new PriceRangeIO(100, 200),
              new PriceRangeIO(200, 300),
              new PriceRangeIO(300, -1)
            };

}
