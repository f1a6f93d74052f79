/*
 * Stand-in for achartengine's GraphicalView (not served by any registry here), a renderer: draws
 * each series as a line in its renderer's colour, scaled to the range of the series on its Y scale.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
            }
        }
        // This stub uses a fixed 4 dp inset on every side; achartengine lays out the plot from the
        // renderer's margins.
        float inset = 4 * getResources().getDisplayMetrics().density;
        float width = getWidth() - 2 * inset, height = getHeight() - 2 * inset;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            // The Y range always comes from the data; achartengine uses the renderer's Y axis
            // minimum and maximum when they are set.
            double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (int o = 0; o < dataset.getSeriesCount(); o++) {
                XYSeries other = dataset.getSeriesAt(o);
                if (other.getScaleNumber() != series.getScaleNumber()) continue;
                for (int i = 0; i < other.getItemCount(); i++) {
                    minY = Math.min(minY, other.getY(i));
                    maxY = Math.max(maxY, other.getY(i));
                }
            }
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            float lastX = 0, lastY = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = inset + (float) (maxX > minX ? (series.getX(i) - minX) / (maxX - minX) * width : width / 2);
                float y = inset + (float) (maxY > minY ? (maxY - series.getY(i)) / (maxY - minY) * height : height / 2);
                if (i > 0) canvas.drawLine(lastX, lastY, x, y, paint);
                lastX = x;
                lastY = y;
            }
        }
    }
}
