/*
 * Stand-in for MPAndroidChart 3.0.x's LineDataSet (not served by any registry here): the entries
 * of one line with its colour and width. The stand-in chart draws straight lines only, so mode,
 * circles, values, fill and highlight settings are accepted and not drawn.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class LineDataSet {
    public enum Mode {
        LINEAR,
        CUBIC_BEZIER
    }

    private final List<Entry> values;
    private int color;
    private float lineWidth = 1f;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
    }

    public List<Entry> getValues() {
        return values;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setMode(Mode mode) {}
    public void setHighLightColor(int color) {}
    public void setValueTextColor(int color) {}
    public void setValueTextSize(float size) {}
    public void setDrawValues(boolean enabled) {}
    public void setDrawCircles(boolean enabled) {}
    public void setCircleColor(int color) {}
    public void setCircleRadius(float radius) {}
    public void setFillColor(int color) {}
    public void setAxisDependency(YAxis.AxisDependency dependency) {}
}
