// Stand-in for AChartEngine's TimeSeries, written for this app.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Points in insertion order, x in epoch millis. */
public class TimeSeries {
    private final List<double[]> points = new ArrayList<>();
    private double minX = Double.MAX_VALUE;
    private double maxX = -Double.MAX_VALUE;
    private double maxY = -Double.MAX_VALUE;

    /** The title names the series in a legend, which this stand-in does not draw. */
    public TimeSeries(String title) {
    }

    public void add(Date x, double y) {
        add(x.getTime(), y);
    }

    public void add(double x, double y) {
        points.add(new double[]{x, y});
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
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

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }
}
