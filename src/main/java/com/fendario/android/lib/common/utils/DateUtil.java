package com.fendario.android.lib.common.utils;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    public static final String SQL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Returns a string with the defined format for a given date (dateInput)
     * @param dateInput
     * @param formatInput
     * @param formatOutput
     * @return
     */
    public static String formatDate(final String dateInput, final String formatInput, final String formatOutput) 
    {
        // Returns an empty string on null or empty input, or on a parse failure.
        String output = new String();
        if (dateInput != null && dateInput.length() != 0) {
            try {
                // Input is parsed with US locale rules and output uses the device locale, so month
                // and day names come out localized.
                SimpleDateFormat dateFormatInput = new SimpleDateFormat(formatInput, Locale.US);
                final Date myNewDate = dateFormatInput.parse(dateInput);
                SimpleDateFormat dateFormatOutput = new SimpleDateFormat(formatOutput, Locale.getDefault());
                output = dateFormatOutput.format(myNewDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    /**
     * Returns milliseconds from a string with a date (sqlDate)
     * @param sqlDate
     * @return
     */
    public static Long sqlDateToMilliGMT (String sqlDate) {
        Long milli = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(SQL_DATE_FORMAT, Locale.US);
            // The string is read as GMT. sqlDateToMilli reads the same format in the device zone.
            // Any failure, including null input, returns null.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            milli = sdf.parse(sqlDate).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return milli;
    }

    /**
     * Returns milliseconds from a string with a date (sqlDate) in a local timezone
     * @param sqlDate
     * @return
     */
    public static Long sqlDateToMilli (String sqlDate) {
        Long milli = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(SQL_DATE_FORMAT, Locale.US);
            milli = sdf.parse(sqlDate).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return milli;
    }
    /**
     * Returns date in string format for a given milliseconds value in the local timezone
     * @param milli milliseconds
     * @return Date String
     */
    public static String longToSqlDateFormat (long milli) {
        Date d = new Date(milli); 
        // Formatted in the device time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(SQL_DATE_FORMAT, Locale.US);
        return sdf.format(d);
    }
    /**
     * Calculates a number of days between two dates
     * @param startDate Start date interval
     * @param endDate End date interval
     * @return number of days between startDate and endDate
     */
    public static long daysBetween( Calendar startDate, Calendar endDate ){
        // Clones the start so the caller's Calendar is not moved. It counts day steps until the
        // start reaches or passes the end, so a partial day counts as one. Example: 10:00 to 09:00
        // the next day gives 1. An end equal to or before the start gives 0.
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;

        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
    }
    /**
     * Calculates a number of days between two dates
     * @param startMilli Start date interval (Milliseconds)
     * @param endMilli End date interval (Milliseconds)
     * @return number of days between startMilli and endMilli dates
     */
    public static Long daysBetween( long startMilli, long endMilli ) {
        // Null only if the calendar work throws. Steps are made in the default time zone.
        Long daysBetween = null;
        try {
            Calendar d1 = Calendar.getInstance();
            Calendar d2 = Calendar.getInstance();
            d1.setTimeInMillis(startMilli);
            d2.setTimeInMillis(endMilli);
            daysBetween = 0L;
            while (d1.before(d2)) {
                d1.add(Calendar.DAY_OF_MONTH, 1);
                daysBetween++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return daysBetween;
    }
    /**
     * Check if a date is the same day as another date
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Each calendar's fields are read in its own zone, so calendars in different zones compare
        // their local dates.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }
    /**
     * Check if a date is today
     */
    public static boolean isToday(Calendar cal) {
        return isSameDay(cal, Calendar.getInstance());
    }

    /**
     * Returns the number of weekly cycles since the epoch, shifted by the cycle offset,
     * for a time in milliseconds.
     */
    public static int getCycleVersion(long timeInMilliseconds)
    {
        long gmtTime = DateUtil.getGMTTime( timeInMilliseconds );
        int number_of_secondes_per_day = 86400;
        int numberSecondesPerCycle = 7 * number_of_secondes_per_day;
        // cycles start a day and a half after the epoch
        long trip_start = 129600;

        // Example: 1,000,000,000,000 ms is 1,000,000,000 s. Subtracting 129,600 gives 999,870,400,
        // and dividing by 604,800 gives cycle 1653.
        return  (int) Math.floor ( (gmtTime / 1000 - trip_start) /  numberSecondesPerCycle );
    }

    /**
     * Get a Calendar time value as GMT.
     */
    public static long getGMTTime(long timeInMilliseconds) {
        Time time = new Time();
        time.set(timeInMilliseconds);
        time.switchTimezone("GMT");
        // true makes toMillis work out daylight time again and ignore the stored flag. getESTTime
        // passes false and uses the stored flag.
        return time.toMillis(true);
    }

    /**
     * Get the current time as GMT.
     */
    public static long getGMTTime() {
        Time time = new Time();
        time.setToNow();
        time.switchTimezone("GMT");
        return time.toMillis(true);
    }

    /**
     * Get the current time as EST.
     */
    public static long getESTTime() {
        Time time = new Time();
        time.setToNow();
        time.switchTimezone("America/New_York");
        return time.toMillis(false);
    }

    public static String longToUTCFormat (long milli) {
        String dateString = "";
        try {
            // Z writes a numeric offset in the device zone, such as -0500.
            SimpleDateFormat sdf = new SimpleDateFormat(UTC_DATE_FORMAT, Locale.US);
            Date d = new Date(milli);
            dateString = sdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateString;
    }

    public static Long utcDateToMilli (String utcDate) {
        // Returns null when parsing fails, including on null input.
        Long milli = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(UTC_DATE_FORMAT, Locale.US);
            milli = sdf.parse(utcDate).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return milli;

    }
}
