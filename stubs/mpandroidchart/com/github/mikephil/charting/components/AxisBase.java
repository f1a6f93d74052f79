/*
 * Stand-in for MPAndroidChart 3.0.x's AxisBase (not served by any registry here): an axis' label
 * formatter, text size and colour, and whether it is shown. Axis and grid lines are not drawn.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase {
    private IAxisValueFormatter valueFormatter;
    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private boolean enabled = true;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawAxisLine(boolean enabled) {}
    public void setDrawGridLines(boolean enabled) {}
}
