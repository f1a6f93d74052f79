/*
 * Chart axis formatter that turns an x position into a date label or a y value into a grouped
 * two-decimal number, chosen by the FORMAT passed to the constructor; x labels need setTime to
 * have been called first.
 */
package com.sm3.Helper;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class GraphAxisValueFormatter implements IAxisValueFormatter {

    public enum FORMAT{
        XAxis,
        XAxis5Year,
        YAxisLeft,
        YAxisRight
    }

    private DecimalFormat mFormat;
    private FORMAT format = FORMAT.XAxis;
    private double[] mValues;
    /**
     * Static, shared by every instance.
     */
    private static double[] time;

    public GraphAxisValueFormatter(double[] values, FORMAT format) {
        this.mValues = values;
        this.format = format;
        this.mFormat = new DecimalFormat("###,###,##0.00");
    }

    public GraphAxisValueFormatter setTime(double[] time){
        this.time = time;
        return this;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // X positions are 1-based: value 3 reads time[2], taken as epoch milliseconds; a value of
        // 0 or past the end of time would index outside the array.
        return format == FORMAT.XAxis ?
                new DateFormatHelper().getShortDateAsString((long) time[(int) value - 1]) :
                    format == FORMAT.XAxis5Year ? new DateFormatHelper().get5YearDateAsString((long) time[(int) value - 1])
                            : mFormat.format(value);
    }

    private boolean isDuplicate(int index){
        if(index == 0 ) return false;
        else if(time[index] == time[index - 1]) return true;
        return false;
    }

}
