/*
 * Stand-in for MPAndroidChart 3.0.x's XAxis (not served by any registry here); the stand-in chart
 * draws its labels at the bottom.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {}
}
