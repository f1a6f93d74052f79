/*
 * Stand-in for achartengine's PointStyle (not served by any registry here); the stand-in chart
 * draws lines only, so the style is kept and not drawn.
 */
package org.achartengine.chart;

public enum PointStyle {
    POINT
}
