/*
 * Stand-in for MPAndroidChart 3.0.x's IAxisValueFormatter (not served by any registry here): gives
 * the label for a value on an axis.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
