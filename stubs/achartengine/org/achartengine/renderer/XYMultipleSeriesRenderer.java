/*
 * Stand-in for achartengine's XYMultipleSeriesRenderer (not served by any registry here): holds the
 * series renderers, in the order of the dataset's series. The stand-in chart draws lines only, so
 * the axis, label, grid, margin and background settings are accepted and not drawn.
 */
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();

    public XYMultipleSeriesRenderer() {
    }

    public XYMultipleSeriesRenderer(int scaleNumber) {
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setYAxisMin(double min) {}
    public void setYAxisMax(double max) {}
    public void setYLabels(int count) {}
    public void setXLabels(int count) {}
    public void setXTitle(String title) {}
    public void addXTextLabel(double x, String text) {}
    public void setXLabelsAngle(float angle) {}
    public void setXLabelsAlign(Align align) {}
    public void setYLabelsAlign(Align align) {}
    public void setYLabelsAlign(Align align, int scale) {}
    public void setYAxisAlign(Align align, int scale) {}
    public void setYLabelsColor(int scale, int color) {}
    public void setXLabelsColor(int color) {}
    public void setLabelsColor(int color) {}
    public void setAxesColor(int color) {}
    public void setLabelsTextSize(float size) {}
    public void setLegendTextSize(float size) {}
    public void setAxisTitleTextSize(float size) {}
    public void setShowGrid(boolean show) {}
    public void setShowGridX(boolean show) {}
    public void setShowCustomTextGrid(boolean show) {}
    public void setGridColor(int color) {}
    public void setApplyBackgroundColor(boolean apply) {}
    public void setBackgroundColor(int color) {}
    public void setMargins(int[] margins) {}
    public void setMarginsColor(int color) {}
}
