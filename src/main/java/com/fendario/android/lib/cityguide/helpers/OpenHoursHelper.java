package com.fendario.android.lib.cityguide.helpers;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.fendario.android.lib.cityguide.CGContext;
import com.fendario.android.lib.cityguide.R;
import com.fendario.android.lib.cityguide.models.MHours;
import com.fendario.android.lib.cityguide.services.thrift.gen.DayOfWeek;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenHoursHelper
{
    private static int OPEN_TIME_CUTOFF = 200; // 2 hours expressed as 4 digits.
    private static final String DAY_OF_WEEK_KEY = "dayOfWeek";
    private static final String OPEN_TIME_KEY = "openTime";
    private static final String CLOSE_TIME_KEY = "closeTime";

    /*
     * Sets the open hours status text based on open hours data in db values format.
     */
    public static void setOpenHoursStatusTextView(List<MHours> hoursList, Context context, TextView statusTextView)
    {
        // 1. Get the day of week from current time in db val
        // and the previous day in case it was open past midnight
        int currentDayOfWeekDbValue = getCurrentDayOfWeekDbValue();
        // Both values are single-day bit masks, so the "& mask == mask" tests below ask whether an
        // entry's dayOfWeek includes that day.
        int previousDayOfWeekDbValue = getPreviousDayOfWeekDbValue(currentDayOfWeekDbValue);

        // 2. Get current time in db val
        int currentTimeDbVal = getCurrentTimeDbValue();

        // Entries are checked in list order and the first match sets the text and returns, so an
        // earlier entry wins over a later one that also matches. The opening-soon test (4) runs
        // only on the second pass, so an entry that is open now wins over one that opens soon.
        for (int pass = 0; pass < 2; pass++)
        for (MHours hours : hoursList)
        {
            // 3. If there is a open hours that is open for the current time (including hours that
            // started today and continue past midnight), set status text to "Open Now".
            if ((((hours.dayOfWeek & currentDayOfWeekDbValue) == currentDayOfWeekDbValue)
                    && (hours.open <= currentTimeDbVal) && (hours.closed > currentTimeDbVal))
                    ||
                    (((hours.dayOfWeek & currentDayOfWeekDbValue) == currentDayOfWeekDbValue)
                    && (hours.open >= hours.closed) && (hours.open <= currentTimeDbVal)))
            {
                // If it closes within two hours, also show when it closes.
                if (getTimeDifferenceWithDbValues(hours.closed, currentTimeDbVal).get(Calendar.HOUR_OF_DAY) > 1)
                {
                    statusTextView.setText(context.getString(R.string.mobile_cgg202_1ad3));
                }
                else
                {
                    String openHoursStr = context.getString(R.string.mobile_cgg202_1ad3) + " "
                            + "(" + context.getString(R.string.mobile_cg2_137_fffff8e2)
                            + " " + getTimeFormatStringFromDbValue(hours.closed) + ")";
                    Spannable openHoursSpannable = new SpannableString(openHoursStr);
                    // Only the text after the status word is colored black, so the status word
                    // keeps the TextView's current color.
                    openHoursSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), context
                            .getString(R.string.mobile_cgg202_1ad3).length(), openHoursStr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    statusTextView.setText(openHoursSpannable);
                }

                return;
            }
            // 3-1. If there is a open hours that is open for the previous day, but continues past midnight
            // to the current day then set status text to "Open Now".
            else if (((hours.dayOfWeek & previousDayOfWeekDbValue) == previousDayOfWeekDbValue)
                    && (hours.open >= hours.closed) && (hours.closed > currentTimeDbVal))
            {
                // If it closes within two hours, also show when it closes.
                if (getTimeDifferenceWithDbValues(hours.closed, currentTimeDbVal).get(Calendar.HOUR_OF_DAY) > 1)
                {
                    statusTextView.setText(context.getString(R.string.mobile_cgg202_1ad3));
                }
                else
                {
                    String openHoursStr = context.getString(R.string.mobile_cgg202_1ad3) + " "
                            + "(" + context.getString(R.string.mobile_cg2_137_fffff8e2)
                            + " " + getTimeFormatStringFromDbValue(hours.closed) + ")";
                    Spannable openHoursSpannable = new SpannableString(openHoursStr);
                    openHoursSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), context.getString(R.string.mobile_cgg202_1ad3).length(), openHoursStr.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    statusTextView.setText(openHoursSpannable);
                }
                return;
            }
            // 4. Otherwise, check if there is anything opening within 2 hours. If so, set
            // status text to "Closed" including when the establishment opens and the text color
            // to red.
            else if (pass == 1 && ((((hours.dayOfWeek & currentDayOfWeekDbValue) == currentDayOfWeekDbValue) &&
                      ((hours.open <= currentTimeDbVal + OPEN_TIME_CUTOFF)
                      && (hours.closed > currentTimeDbVal)))
                      ||
                     (((hours.dayOfWeek & currentDayOfWeekDbValue) == currentDayOfWeekDbValue) &&
                      ((hours.open >= hours.closed)
                      && (hours.open <= currentTimeDbVal + OPEN_TIME_CUTOFF)))))
            {
                // The red set here stays on the TextView for later calls; the open branches above
                // never reset it.
                statusTextView.setTextColor(Color.parseColor("#990000"));
                String openHoursStr = context.getString(R.string.getlistedeatery_closed_1cf1) + " "
                        + "(" + context.getString(R.string.mobile_cg2_122_fffff8e2)
                        + " " + getTimeFormatStringFromDbValue(hours.open) + ")";
                Spannable openHoursSpannable = new SpannableString(openHoursStr);
                // The span starts right after the "Closed" text, so only that word shows in red
                // and the opening time in black.
                openHoursSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), context.getString(R.string.getlistedeatery_closed_1cf1).length(), openHoursStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                statusTextView.setText(openHoursSpannable);
                return;
            }
        }

        // 5. Otherwise, set status text to just "Closed" and the text color to red.
        statusTextView.setTextColor(Color.parseColor("#990000"));
        statusTextView.setText(context.getString(R.string.getlistedeatery_closed_1cf1));
    }

    /**
     * Builds one text entry per day from Sunday to Saturday, each followed by '|', including after
     * Saturday. A day's spans are written as raw HHMM values, for example "900 - 1700, 1800 -
     * 2200", and a day with no spans becomes "Closed".
     */
    public static String getOpenHoursString(List<MHours> hoursList)
    {
        // Array of hours for each day of week; (all days)
        Map<DayOfWeek, List<MHours>> openHoursByDayOfWeekMap = new HashMap<DayOfWeek, List<MHours>>();

        // Go through each open hours in hoursList and map it to a list of available hours
        for (MHours h: hoursList)
        {
            int dayOfWeekValue = h.dayOfWeek;

            // For each open hours, get its days of week info and map it to one or more days of the week.
            for (DayOfWeek day: DayOfWeek.values())
            {
                // One entry can cover several days, so it is added to the list of every day whose
                // bit is set in its mask; an entry with a mask of 0 lands on no day.
                if ((day.getValue() & dayOfWeekValue) == day.getValue())
                {
                    List<MHours> openHoursOfDay = openHoursByDayOfWeekMap.get(day);
                    if (openHoursOfDay == null)
                    {
                        openHoursOfDay = new ArrayList<MHours>();
                        openHoursByDayOfWeekMap.put(day, openHoursOfDay);
                    }

                    openHoursOfDay.add(h);
                }
            }
        }

        String[] openHoursStrings = new String[7];
        int index = 0;

        // Done initializing the map.  Now create a string for each day of week in db format.
        for (DayOfWeek day: openHoursByDayOfWeekMap.keySet())
        {
            List<MHours> openHoursOfDay = openHoursByDayOfWeekMap.get(day);
            StringBuilder dayStr = new StringBuilder();
            // Every list in the map holds at least one entry, because a list is only created just
            // before an entry is added, so index is always set before it is used below.
            for (int i=0; i<openHoursOfDay.size(); i++)
            {
                MHours openHours = openHoursOfDay.get(i);
                dayStr.append(openHours.open);
                dayStr.append(" - ");
                dayStr.append(openHours.closed);
                if (i != openHoursOfDay.size()-1)
                {
                    dayStr.append(", ");
                }

                // Set the order of day in the array; Sunday is always 0 while Saturday is 6.
                index = getIndexFromDayOfWeekValue(day);
            }

            openHoursStrings[index] = dayStr.toString();
        }

        // The entire open hours string for a week is built by following each day with a
        // "|" delimiter.  If there is no open hours for a specific day, just put "Closed" instead.
        StringBuilder returnStrSb = new StringBuilder();
        for (int i = 0 ; i < 7 ; i++)
        {
            // Days never added to the map stay null in the array and are written as "Closed".
            if (openHoursStrings[i] == null || openHoursStrings[i].equals(""))
            {
                returnStrSb.append("Closed");
            }
            else
            {
                returnStrSb.append(openHoursStrings[i]);
            }

            returnStrSb.append('|');
        }

       return returnStrSb.toString();
    }

    /**
     * Each day present maps to the entries whose mask includes it, in list order. Days with no
     * entries are absent, not mapped to an empty list.
     */
    public static Map<DayOfWeek, List<MHours>> getOpenHoursMap(List<MHours> hoursList)
    {
        // Array of hours for each day of week; (all days)
        Map<DayOfWeek, List<MHours>> openHoursByDayOfWeekMap = new HashMap<DayOfWeek, List<MHours>>();

        // Go through each open hours in hoursList and map it to a list of available hours
        for (MHours h: hoursList)
        {
            int dayOfWeekValue = h.dayOfWeek;

            // For each open hours, get its days of week info and map it to one or more days of the week.
            for (DayOfWeek day: DayOfWeek.values())
            {
                if ((day.getValue() & dayOfWeekValue) == day.getValue())
                {
                    List<MHours> openHoursOfDay = openHoursByDayOfWeekMap.get(day);
                    if (openHoursOfDay == null)
                    {
                        openHoursOfDay = new ArrayList<MHours>();
                        openHoursByDayOfWeekMap.put(day, openHoursOfDay);
                    }

                    openHoursOfDay.add(h);
                }
            }
        }

        return openHoursByDayOfWeekMap;
    }

    /**
     * Returns seven objects in order from Monday through Sunday, each with a day name and parallel
     * arrays of opening and closing times. Each opening time carries a trailing " -"; a day with
     * no entries gets ["Closed"] and [""].
     */
    public static JSONArray getJSONArray(List<MHours> hoursList)
    {
        // Array of hours for each day of week; (all days)
        Map<DayOfWeek, List<MHours>> openHoursByDayOfWeekMap = new HashMap<DayOfWeek, List<MHours>>();

        // Go through each open hours in hoursList and map it to a list of available hours
        for (MHours h: hoursList)
        {
            int dayOfWeekValue = h.dayOfWeek;

            // For each open hours, get its days of week info and map it to one or more days of the week.
            for (DayOfWeek day: DayOfWeek.values())
            {
                if ((day.getValue() & dayOfWeekValue) == day.getValue())
                {
                    List<MHours> openHoursOfDay = openHoursByDayOfWeekMap.get(day);
                    if (openHoursOfDay == null)
                    {
                        openHoursOfDay = new ArrayList<MHours>();
                        openHoursByDayOfWeekMap.put(day, openHoursOfDay);
                    }

                    openHoursOfDay.add(h);
                }
            }
        }

        JSONArray openHrJSONArray = null;
        try {
            // Build the array in the order from Monday through Sunday.
            openHrJSONArray = new JSONArray();
            //Monday
            List<MHours> openHrListOfDayType = openHoursByDayOfWeekMap.get(DayOfWeek.MONDAY);
            JSONObject monObj = new JSONObject();
            JSONArray openTimeArray = new JSONArray();
            JSONArray closeTimeArray = new JSONArray();
            monObj.put(DAY_OF_WEEK_KEY, OpenHoursHelper.getDayOfWeekNameFromIndex(1));
            if (openHrListOfDayType != null) {
                for (MHours h : openHrListOfDayType) {
                    openTimeArray.put(getTimeFormatStringFromDbValue(h.open) + " -");
                    closeTimeArray.put(getTimeFormatStringFromDbValue(h.closed));

                }
            } else {
                openTimeArray.put("Closed");
                closeTimeArray.put("");

            }
            monObj.put(OPEN_TIME_KEY, openTimeArray);
            monObj.put(CLOSE_TIME_KEY, closeTimeArray);

            //Tuesday
            openHrListOfDayType = openHoursByDayOfWeekMap.get(DayOfWeek.TUESDAY);
            JSONObject tueObj = new JSONObject();
            openTimeArray = new JSONArray();
            closeTimeArray = new JSONArray();
            tueObj.put(DAY_OF_WEEK_KEY, OpenHoursHelper.getDayOfWeekNameFromIndex(2));
            if (openHrListOfDayType != null) {
                for (MHours h : openHrListOfDayType) {
                    openTimeArray.put(getTimeFormatStringFromDbValue(h.open) + " -");
                    closeTimeArray.put(getTimeFormatStringFromDbValue(h.closed));
                }
            } else {
                openTimeArray.put("Closed");
                closeTimeArray.put("");
            }
            tueObj.put(OPEN_TIME_KEY, openTimeArray);
            tueObj.put(CLOSE_TIME_KEY, closeTimeArray);

            //Wednesday
            openHrListOfDayType = openHoursByDayOfWeekMap.get(DayOfWeek.WEDNESDAY);
            JSONObject wedObj = new JSONObject();
            openTimeArray = new JSONArray();
            closeTimeArray = new JSONArray();
            wedObj.put(DAY_OF_WEEK_KEY, OpenHoursHelper.getDayOfWeekNameFromIndex(3));
            if (openHrListOfDayType != null) {
                for (MHours h : openHrListOfDayType) {
                    openTimeArray.put(getTimeFormatStringFromDbValue(h.open) + " -");
                    closeTimeArray.put(getTimeFormatStringFromDbValue(h.closed));
                }
            } else {
                openTimeArray.put("Closed");
                closeTimeArray.put("");
            }
            wedObj.put(OPEN_TIME_KEY, openTimeArray);
            wedObj.put(CLOSE_TIME_KEY, closeTimeArray);

            //Thursday
            openHrListOfDayType = openHoursByDayOfWeekMap.get(DayOfWeek.THURSDAY);
            JSONObject thuObj = new JSONObject();
            openTimeArray = new JSONArray();
            closeTimeArray = new JSONArray();
            thuObj.put(DAY_OF_WEEK_KEY, OpenHoursHelper.getDayOfWeekNameFromIndex(4));
            if (openHrListOfDayType != null) {
                for (MHours h : openHrListOfDayType) {
                    openTimeArray.put(getTimeFormatStringFromDbValue(h.open) + " -");
                    closeTimeArray.put(getTimeFormatStringFromDbValue(h.closed));
                }
            } else {
                openTimeArray.put("Closed");
                closeTimeArray.put("");
            }
            thuObj.put(OPEN_TIME_KEY, openTimeArray);
            thuObj.put(CLOSE_TIME_KEY, closeTimeArray);

            //Friday
            openHrListOfDayType = openHoursByDayOfWeekMap.get(DayOfWeek.FRIDAY);
            JSONObject friObj = new JSONObject();
            openTimeArray = new JSONArray();
            closeTimeArray = new JSONArray();
            friObj.put(DAY_OF_WEEK_KEY, OpenHoursHelper.getDayOfWeekNameFromIndex(5));
            if (openHrListOfDayType != null) {
                for (MHours h : openHrListOfDayType) {
                    openTimeArray.put(getTimeFormatStringFromDbValue(h.open) + " -");
                    closeTimeArray.put(getTimeFormatStringFromDbValue(h.closed));
                }
            } else {
                openTimeArray.put("Closed");
                closeTimeArray.put("");
            }
            friObj.put(OPEN_TIME_KEY, openTimeArray);
            friObj.put(CLOSE_TIME_KEY, closeTimeArray);

            //Saturday
            openHrListOfDayType = openHoursByDayOfWeekMap.get(DayOfWeek.SATURDAY);
            JSONObject satObj = new JSONObject();
            openTimeArray = new JSONArray();
            closeTimeArray = new JSONArray();
            satObj.put(DAY_OF_WEEK_KEY, OpenHoursHelper.getDayOfWeekNameFromIndex(6));
            if (openHrListOfDayType != null) {
                for (MHours h : openHrListOfDayType) {
                    openTimeArray.put(getTimeFormatStringFromDbValue(h.open) + " -");
                    closeTimeArray.put(getTimeFormatStringFromDbValue(h.closed));
                }
            } else {
                openTimeArray.put("Closed");
                closeTimeArray.put("");
            }
            satObj.put(OPEN_TIME_KEY, openTimeArray);
            satObj.put(CLOSE_TIME_KEY, closeTimeArray);

            //Sunday
            openHrListOfDayType = openHoursByDayOfWeekMap.get(DayOfWeek.SUNDAY);
            JSONObject sunObj = new JSONObject();
            openTimeArray = new JSONArray();
            closeTimeArray = new JSONArray();
            sunObj.put(DAY_OF_WEEK_KEY, OpenHoursHelper.getDayOfWeekNameFromIndex(0));
            if (openHrListOfDayType != null) {
                for (MHours h : openHrListOfDayType) {
                    openTimeArray.put(getTimeFormatStringFromDbValue(h.open) + " -");
                    closeTimeArray.put(getTimeFormatStringFromDbValue(h.closed));
                }
            } else {
                openTimeArray.put("Closed");
                closeTimeArray.put("");
            }
            sunObj.put(OPEN_TIME_KEY, openTimeArray);
            sunObj.put(CLOSE_TIME_KEY, closeTimeArray);

            // Day objects are only added here at the end, so a JSONException thrown earlier leaves
            // the returned array empty.
            openHrJSONArray.put(monObj);
            openHrJSONArray.put(tueObj);
            openHrJSONArray.put(wedObj);
            openHrJSONArray.put(thuObj);
            openHrJSONArray.put(friObj);
            openHrJSONArray.put(satObj);
            openHrJSONArray.put(sunObj);

        }
        catch (JSONException e){
            e.printStackTrace();
        }

        return openHrJSONArray;
    }

    /**
     * Sunday is 0 and Saturday is 6, matching getDayOfWeekNameFromIndex.
     */
    private static int getIndexFromDayOfWeekValue(DayOfWeek day)
    {
       int index = 0;

        switch (day)
        {
        case SUNDAY:
            index = 0;
            break;
        case MONDAY:
            index = 1;
            break;
        case TUESDAY:
            index = 2;
            break;
        case WEDNESDAY:
            index = 3;
            break;
        case THURSDAY:
            index = 4;
            break;
        case FRIDAY:
            index = 5;
            break;
        case SATURDAY:
            index = 6;
            break;
        }

        return index;
    }

    /**
     * Produces the day of week for a given index.  The indexing starts with 0 for Sunday to 6 for Saturday
     */
    public static String getDayOfWeekNameFromIndex(int dayValue)
    {
    	String returnStr = null;
    	switch (dayValue)
        {
        case 0:
        	returnStr = "Sun";
            break;
        case 1:
        	returnStr = "Mon";
            break;
        case 2:
        	returnStr = "Tue";
            break;
        case 3:
        	returnStr = "Wed";
            break;
        case 4:
        	returnStr = "Thu";
            break;
        case 5:
        	returnStr = "Fri";
            break;
        case 6:
        	returnStr = "Sat";
            break;
        }

    	return returnStr;
    }

    public static int getCurrentDayOfWeekDbValue()
    {
        int dayOfWeekDbValue = 0;
        // Calendar uses its own day constants, so they are mapped to the DayOfWeek bit values used
        // in the stored masks.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        switch (day)
        {
        case Calendar.SUNDAY:
            dayOfWeekDbValue = DayOfWeek.SUNDAY.getValue();
            break;
        case Calendar.MONDAY:
            dayOfWeekDbValue = DayOfWeek.MONDAY.getValue();
            break;
        case Calendar.TUESDAY:
            dayOfWeekDbValue = DayOfWeek.TUESDAY.getValue();
            break;
        case Calendar.WEDNESDAY:
            dayOfWeekDbValue = DayOfWeek.WEDNESDAY.getValue();
            break;
        case Calendar.THURSDAY:
            dayOfWeekDbValue = DayOfWeek.THURSDAY.getValue();
            break;
        case Calendar.FRIDAY:
            dayOfWeekDbValue = DayOfWeek.FRIDAY.getValue();
            break;
        case Calendar.SATURDAY:
            dayOfWeekDbValue = DayOfWeek.SATURDAY.getValue();
            break;
        }

        return dayOfWeekDbValue;
    }

    public static int getPreviousDayOfWeekDbValue(int currentDayOfWeekDbValue)
    {
        // Sunday wraps to Saturday; every other day relies on its value being the previous day's
        // value doubled, so one right shift steps back a day.
        if (currentDayOfWeekDbValue == DayOfWeek.SUNDAY.getValue())
        {
            return DayOfWeek.SATURDAY.getValue();
        }
        else
        {
            // Shift right by one.
            return currentDayOfWeekDbValue >> 1;
        }
    }

    /**
     * Encodes the local time as HHMM: 9:05 gives 9 * 100 + 5 = 905.
     */
    public static int getCurrentTimeDbValue()
    {
        Calendar calendar = Calendar.getInstance();

        int hourDbValue = calendar.get(Calendar.HOUR_OF_DAY) * 100;
        int minuteDbValue = calendar.get(Calendar.MINUTE);

        return hourDbValue + minuteDbValue;
    }

    /**
     * Works through Calendar arithmetic rather than subtraction, so a larger value earlier in the
     * day than the smaller one rolls back across midnight and HOUR_OF_DAY still holds the hours
     * between them. Seconds and the date of the result carry no meaning.
     */
    public static Calendar getTimeDifferenceWithDbValues(int largerTimeValue, int smallerTimeValue)
    {
        Calendar calendar = Calendar.getInstance();

        // The HHMM value is split into hours (value / 100) and minutes (value % 100): 1430 gives
        // 14 and 30.
        calendar.set(Calendar.HOUR_OF_DAY, largerTimeValue/100);
        calendar.set(Calendar.MINUTE, largerTimeValue%100);

        // Subtract the hour and minute bits from the difference in calendar.
        calendar.add(Calendar.HOUR_OF_DAY, - (smallerTimeValue/100));
        calendar.add(Calendar.MINUTE, - (smallerTimeValue%100));

        return calendar;
    }

    /**
     * Converts HHMM to fractional hours: 1430 gives 14 + 30/60 = 14.5.
     */
    public static float getHourValueFromDbValue(int timeDbValue)
    {
        int hourValue = timeDbValue/100;
        int min = timeDbValue%100;
        float hrMinValue = (float) min/(float) 60;

        return hourValue + hrMinValue;
    }

    public static String getTimeFormatStringFromDbValue(int timeDbValue)
    {   
    	String result = " ";
    	
    	// A value of 0 is shown as a fixed resource string instead of a formatted time.
    	if (timeDbValue == 0)
    	{
    		result = CGContext.getInstance().mContext.getResources().getString(R.string.mobile_cg2_123_fffff8e2);
    	}
    	else
    	{
    		int hour = timeDbValue/100;
            int min = timeDbValue%100;
    	
             // Builds a zero-padded 24-hour string: 905 becomes "09:05".
             result = (hour < 10 ? ("0" + hour) : hour) + ":" + (min < 10 ? ("0" + min) : min);

             // In 12-hour mode the 24-hour string is parsed with "H:mm" and reformatted with
             // "h:mma", then lowercased: 1430 becomes "2:30pm".
             if (!DateFormat.is24HourFormat(CGContext.getInstance().mContext))
             {
                 SimpleDateFormat sdf = new SimpleDateFormat("h:mma");
                 SimpleDateFormat parseSdf = new SimpleDateFormat("H:mm");

                 Date date = null;
                 try {
                     date = parseSdf.parse(result);
                 } catch (ParseException e) {
                     e.printStackTrace();
                 }
                 result = sdf.format(date).toLowerCase();
             }
    	}
        
        return result;
    }

    public static String getTodayDayOfWeekStr()
    {
        Calendar calendar = Calendar.getInstance();
        // "EE" gives the short day name in the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("EE");
        return format.format(calendar.getTime());
    }
}
