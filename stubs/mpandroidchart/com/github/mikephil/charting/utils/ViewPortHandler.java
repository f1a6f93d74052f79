/*
 * Stand-in for MPAndroidChart 3.0.x's ViewPortHandler (not served by any registry here); only
 * named by value formatters.
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
