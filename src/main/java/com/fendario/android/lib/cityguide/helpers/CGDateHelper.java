/*
 * Turns stored timestamps into short relative labels. Times on the same day become hours or
 * minutes ago; the previous calendar day becomes the localized "yesterday"; up to seven days ago
 * becomes the weekday name; anything older becomes a locale date. The two public methods differ
 * only in whether they parse with sqlDateToMilli or utcDateToMilli. If anything throws, the caller
 * gets its input string back unchanged.
 */
package com.fendario.android.lib.cityguide.helpers;

import android.content.Context;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.common.utils.DateUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CGDateHelper {

    public static String getFormatedDateShort(Context context, String sqlStrDate) {
        // falls back to the input string if it cannot be parsed
        String sqlDateStr = sqlStrDate;
        try {
            long strDateInMi = DateUtil.sqlDateToMilli(sqlStrDate);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(strDateInMi);
            Calendar today = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            // Calendar.add rolls across year boundaries, so on the first day of a year "yesterday"
            // falls in the previous year; the year comparison below depends on that.
            yesterday.add(Calendar.DAY_OF_YEAR, -1);

            if (DateUtil.isSameDay(cal, today)) {
                long diff = today.getTimeInMillis() - cal.getTimeInMillis();
                // The division is integer before the float cast, so hours are whole. Example: 90
                // minutes gives 1 and "1 hr ago"; 150 minutes gives 2 and "2 hrs ago".
                float hours = (float) (diff / (60 * 60 * 1000));
                if (hours > 1) {
                    sqlDateStr = (int) hours + " hrs ago";
                } else if (hours == 1) {
                    sqlDateStr = "1 hr ago";
                } else {
                    // Minutes are truncated, so 119 seconds shows "1 min ago" and anything under a
                    // minute shows "Just Now". A same-day time in the future has a negative diff
                    // and also ends up as "Just Now".
                    int minutes = (int) (diff / (60 * 1000f));
                    if (minutes > 1) {
                        sqlDateStr = (int) (diff / (60 * 1000f)) + " mins ago";
                    } else if (minutes == 1) {
                        sqlDateStr = "1 min ago";
                    } else {
                        sqlDateStr = "Just Now";
                    }
                }
            } else {
                if ((cal.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) && (cal.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR))) {
                    sqlDateStr = context.getString(R.string.relative_dates_yesterday_fffff175);
                } else if (DateUtil.daysBetween(cal, today) <= 7) {
                    // "EEEE" gives the full weekday name in the default locale.
                    SimpleDateFormat format = new SimpleDateFormat("EEEE");
                    sqlDateStr = format.format(cal.getTime());
                } else {
                    sqlDateStr = formatDate(cal);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sqlDateStr;
    }

    /**
     * Same rules as getFormatedDateShort; only the parser differs.
     */
    public static String getFormatedUTCDateShort(Context context, String strDate) {
        // falls back to the input string if it cannot be parsed
        String sqlDateStr = strDate;
        try {
            long strDateInMi = DateUtil.utcDateToMilli(strDate);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(strDateInMi);
            Calendar today = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);

            if (DateUtil.isSameDay(cal, today)) {
                long diff = today.getTimeInMillis() - cal.getTimeInMillis();
                float hours = (float) (diff / (60 * 60 * 1000));
                if (hours > 1) {
                    sqlDateStr = (int) hours + " hrs ago";
                } else if (hours == 1) {
                    sqlDateStr = "1 hr ago";
                } else {
                    int minutes = (int) (diff / (60 * 1000f));
                    if (minutes > 1) {
                        sqlDateStr = (int) (diff / (60 * 1000f)) + " mins ago";
                    } else if (minutes == 1) {
                        sqlDateStr = "1 min ago";
                    } else {
                        sqlDateStr = "Just Now";
                    }
                }
            } else {
                if ((cal.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) && (cal.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR))) {
                    sqlDateStr = context.getString(R.string.relative_dates_yesterday_fffff175);
                } else if (DateUtil.daysBetween(cal, today) <= 7) {
                    SimpleDateFormat format = new SimpleDateFormat("EEEE");
                    sqlDateStr = format.format(cal.getTime());
                } else {
                    sqlDateStr = formatDate(cal);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sqlDateStr;
    }

    /**
     * Uses the device's date format through the app context held by CGContext. If that throws, it
     * falls back to month/day/four-digit year with no zero padding.
     */
    private static String formatDate(Calendar cal) {
        String ret = null;
        try {
            DateFormat df = android.text.format.DateFormat.getDateFormat(CGContext.getInstance().mContext);
            ret = df.format(cal.getTime());

        } catch (Exception e) {
            e.printStackTrace();
            SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy");
            ret = format.format(cal.getTime());
        }
        return ret;
    }

}
