/*
 * Stand-in for MPAndroidChart 3.0.x's YAxis (not served by any registry here).
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT
    }
}
