/*
 * Stand-in for MPAndroidChart 3.0.x's IValueFormatter (not served by any registry here): gives the
 * label for a point's value. The stand-in chart draws no value labels.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
