/*
 * Chart axis label formatter that prints numbers with thousands grouping and two decimals.
 */
package com.sm3.Helper;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class GoldYLeftAxisValueFormatter implements IAxisValueFormatter {
    private DecimalFormat mFormat;
    private double[] mValues;
    /**
     * Static, so setTime on any instance replaces it for all of them.
     */
    private static double[] time;

    public GoldYLeftAxisValueFormatter(double[] values) {
        this.mValues = values;
        this.mFormat = new DecimalFormat("###,###,##0.00");
    }

    public GoldYLeftAxisValueFormatter setTime(double[] time) {
        this.time = time;
        return this;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The label is built from the first element of mValues, not from value; for example 1234.5
        // prints as 1,234.50.
        return mFormat.format(mValues[0]);
    }
    private boolean isDuplicate(int index){
        if(index == 0 ) return false;
        else if(time[index] == time[index - 1]) return true;
        return false;
    }
}
