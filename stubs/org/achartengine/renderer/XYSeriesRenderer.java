// Stand-in for AChartEngine's XYSeriesRenderer, written for this app.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private PointStyle pointStyle;
    private boolean fillPoints;
    private float lineWidth = 1;

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    /**
     * Point style and fill are kept but never drawn, unlike AChartEngine.
     */
    public void setPointStyle(PointStyle pointStyle) { this.pointStyle = pointStyle; }
    public void setFillPoints(boolean fillPoints) { this.fillPoints = fillPoints; }
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
    public float getLineWidth() { return lineWidth; }
}
