/*
 * Value formatter that ignores the value, entry and data set and gives every value the same fixed
 * label.
 */
package com.sm3.UI;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class GraphValueFormatter implements IValueFormatter {
    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return "Awesome";
    }
}
