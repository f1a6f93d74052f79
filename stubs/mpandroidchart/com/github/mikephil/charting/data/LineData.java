/*
 * Stand-in for MPAndroidChart 3.0.x's LineData (not served by any registry here): the lines of one
 * chart. Value text and highlighting are accepted and not drawn.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public void addDataSet(LineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public void setValueTextColor(int color) {}
    public void setHighlightEnabled(boolean enabled) {}
}
