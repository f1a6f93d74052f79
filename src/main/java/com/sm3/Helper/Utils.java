/*
 * Static helpers for time labels, the font asset path, graph values and commodity names.
 */
package com.sm3.Helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class Utils {
    /**
     * 12-hour time with an AM/PM marker, in the default time zone.
     */
    public static String getRelevantDate(long milisecond){
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milisecond);

        return dateFormat.format(cal.getTime());
    }

    public static String getCustomFontPath(){
        return "fonts/sm3-ZG-etm-(20130125).ttf";
    }

    public static int getGraphAddiionalValue(int value){
        // Only values above 100 are shifted: 150 gives 50, while 100 stays 100.
        return value > 100 ? value - 100 : value;
    }

    /**
     * Joins the first two space-separated tokens with a slash, so "Gold 24K bar" gives "Gold/24K";
     * with fewer than two tokens the input is returned unchanged.
     */
    public static String formatCommodity(String raw){
        StringTokenizer st = new StringTokenizer(raw," ");
        String[] segmentedString = new String[st.countTokens()];

        int i = 0;
        while (st.hasMoreTokens()) {
            segmentedString[i] = st.nextToken();
            i++;
        }

        if(i >= 2){
            return segmentedString[0] + "/" + segmentedString[1];
        }else{
            return raw;
        }

    }
}
