/*
 * Stand-in for MPAndroidChart 3.0.x's Description (not served by any registry here); the stand-in
 * chart draws no description.
 */
package com.github.mikephil.charting.components;

public class Description {
    public void setText(String text) {}
    public void setPosition(float x, float y) {}
    public void setTextSize(float size) {}
}
