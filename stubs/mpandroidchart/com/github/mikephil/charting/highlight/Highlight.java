/*
 * Stand-in for MPAndroidChart 3.0.x's Highlight (not served by any registry here); the stand-in
 * chart does no highlighting.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
