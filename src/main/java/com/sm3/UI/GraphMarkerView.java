/*
 * Chart marker that shows the highlighted entry's Y value with a full date from the times array,
 * and is drawn centred above the point.
 */
package com.sm3.UI;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.sm3.Helper.DateFormatHelper;
import com.sm3.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class GraphMarkerView extends MarkerView {

    private final FancyButton tvContent;
    private double[] times;
    private MPPointF mOffset;

    public GraphMarkerView(Context context, int layoutResource,double[] times) {
        super(context, layoutResource);

        this.tvContent = (FancyButton) findViewById(R.id.markerTextView);
        this.times = times;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // X is treated as 1-based and truncated to int: an entry at x=1.0 reads times[0], and x
        // below 1 or above times.length throws.
        tvContent.setText(e.getY() + " - " + new DateFormatHelper().getFullDateAsString((long) times[(int) e.getX()-1]));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // The offset is built on the first call only, so it keeps the marker size measured at that
        // moment.
        if(mOffset == null) {
            // center the marker horizontally, above the point
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }

        return mOffset;
    }
}
