/*
 * Formats a millisecond timestamp as a date string in three patterns, each building a Calendar in
 * the default time zone through getCalendar and then applying a SimpleDateFormat with the default
 * locale.
 */
package com.sm3.Helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFormatHelper {
    public String getFullDateAsString(long miliseconds){
        Calendar cal = getCalendar(miliseconds);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        return simpleDateFormat.format(cal.getTime());
    }

    /**
     * Day and abbreviated month separated by a slash.
     */
    public String getShortDateAsString(long miliseconds){
        Calendar cal = getCalendar(miliseconds);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM");
        return simpleDateFormat.format(cal.getTime());
    }

    /**
     * Abbreviated month and four-digit year, with no day.
     */
    public String get5YearDateAsString(long miliseconds){
        Calendar cal = getCalendar(miliseconds);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM/yyyy");
        return simpleDateFormat.format(cal.getTime());
    }

    private Calendar getCalendar(long miliseconds){
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(miliseconds);



        return cal;


    }
}
