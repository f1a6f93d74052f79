/*
 * Stand-in for MPAndroidChart 3.0.x's LineChart (not served by any registry here), a renderer:
 * draws each data set as a line in its colour, scaled to the data's range, with labels from the
 * axis formatters. Touch, zoom, description, marker, grid, borders and animation are accepted and
 * not drawn.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private static final int LABEL_COUNT = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    public void setPinchZoom(boolean enabled) {}
    public void setDoubleTapToZoomEnabled(boolean enabled) {}
    public void setDescription(Description description) {}
    public void setMarker(IMarker marker) {}
    public void setDrawGridBackground(boolean enabled) {}
    public void setDrawBorders(boolean enabled) {}

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data, this stub draws nothing, whereas MPAndroidChart draws its no-data text.
        if (data == null) return;
        // This stub applies one Y range to every data set and to both axes; MPAndroidChart scales
        // each set against its own left or right axis.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getValues()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) return;
        float density = getResources().getDisplayMetrics().density, pad = 4 * density;
        String[] leftLabels = labels(axisLeft, minY, maxY), rightLabels = labels(axisRight, minY, maxY);
        float left = pad + widest(axisLeft, leftLabels), right = getWidth() - pad - widest(axisRight, rightLabels);
        float top = pad + axisLeft.getTextSize() * density / 2, bottom = getHeight() - pad - (xAxis.isEnabled() ? textPaint(xAxis).getTextSize() + pad : 0);

        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            Path path = new Path();
            for (Entry e : set.getValues()) {
                float x = scale(e.getX(), minX, maxX, left, right), y = scale(e.getY(), minY, maxY, bottom, top);
                if (path.isEmpty()) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            canvas.drawPath(path, paint);
        }

        for (int i = 0; i < leftLabels.length; i++) {
            float y = scale(value(i, leftLabels.length, minY, maxY), minY, maxY, bottom, top);
            textPaint(axisLeft).setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(leftLabels[i], left - pad / 2, y + paint.getTextSize() / 3, paint);
        }
        for (int i = 0; i < rightLabels.length; i++) {
            float y = scale(value(i, rightLabels.length, minY, maxY), minY, maxY, bottom, top);
            textPaint(axisRight).setTextAlign(Paint.Align.LEFT);
            canvas.drawText(rightLabels[i], right + pad / 2, y + paint.getTextSize() / 3, paint);
        }
        String[] xLabels = labels(xAxis, minX, maxX);
        for (int i = 0; i < xLabels.length; i++) {
            float x = scale(value(i, xLabels.length, minX, maxX), minX, maxX, left, right);
            float half = textPaint(xAxis).measureText(xLabels[i]) / 2;
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(xLabels[i], Math.max(half, Math.min(getWidth() - half, x)), getHeight() - pad, paint);
        }
    }

    /** Labels from the axis formatter for evenly spaced values from min to max, none when hidden. */
    private String[] labels(AxisBase axis, float min, float max) {
        // This stub always uses five labels, or one for a flat range; MPAndroidChart takes the
        // count from the axis's label count and rounds the steps between values.
        String[] labels = new String[!axis.isEnabled() ? 0 : max > min ? LABEL_COUNT : 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = axis.getValueFormatter().getFormattedValue(value(i, labels.length, min, max), axis);
        }
        return labels;
    }

    private static float value(int index, int count, float min, float max) {
        return count == 1 ? min : min + (max - min) * index / (count - 1);
    }

    private float widest(AxisBase axis, String[] labels) {
        float width = 0;
        for (String label : labels) width = Math.max(width, textPaint(axis).measureText(label) + 4 * getResources().getDisplayMetrics().density);
        return width;
    }

    private Paint textPaint(AxisBase axis) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize() * getResources().getDisplayMetrics().density);
        return paint;
    }

    /** Maps value from [min, max] to [from, to]; a single value goes to the middle. */
    private static float scale(float value, float min, float max, float from, float to) {
        return max > min ? from + (value - min) / (max - min) * (to - from) : (from + to) / 2;
    }
}
