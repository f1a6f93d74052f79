/*
 * Stand-in for achartengine's XYSeries (not served by any registry here): a titled list of points
 * on one Y scale.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final List<double[]> points = new ArrayList<>();
    private final int scaleNumber;

    public XYSeries(String title) {
        this(title, 0);
    }

    public XYSeries(String title, int scaleNumber) {
        this.scaleNumber = scaleNumber;
    }

    public void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    public int getItemCount() {
        return points.size();
    }

    public double getX(int index) {
        return points.get(index)[0];
    }

    public double getY(int index) {
        return points.get(index)[1];
    }

    public int getScaleNumber() {
        return scaleNumber;
    }
}
