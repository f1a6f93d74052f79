/*
 * Stand-in for MPAndroidChart 3.0.x's IMarker (not served by any registry here): the view shown for
 * a highlighted point.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {
    void refreshContent(Entry e, Highlight highlight);

    MPPointF getOffset();
}
