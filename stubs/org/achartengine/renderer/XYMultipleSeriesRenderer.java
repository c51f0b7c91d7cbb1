// Stand-in for AChartEngine's XYMultipleSeriesRenderer, written for this app.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/** Keeps the settings it is given; an axis bound left unset reads as NaN. */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers;
    private String chartTitle;
    private float chartTitleTextSize = 15;
    private String xTitle;
    private String yTitle;
    private boolean panEnabled = true;
    private boolean clickEnabled;
    private float legendTextSize = 12;
    private boolean fitLegend;
    private int legendHeight;
    private float labelsTextSize = 10;
    private float axisTitleTextSize = 12;
    private double xAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private int[] margins = {20, 30, 10, 20};
    private float yLabelsPadding;

    public XYMultipleSeriesRenderer(int seriesCount) {
        renderers = new ArrayList<>(seriesCount);
    }

    public void setChartTitle(String chartTitle) { this.chartTitle = chartTitle; }
    public String getChartTitle() { return chartTitle; }
    public void setChartTitleTextSize(float size) { this.chartTitleTextSize = size; }
    public float getChartTitleTextSize() { return chartTitleTextSize; }
    /**
     * Axis titles, panning, clicks, legend and label settings are kept but never read by this
     * GraphicalView, while AChartEngine draws or applies them.
     */
    public void setXTitle(String xTitle) { this.xTitle = xTitle; }
    public void setYTitle(String yTitle) { this.yTitle = yTitle; }
    public void setPanEnabled(boolean enabled) { this.panEnabled = enabled; }
    public void setClickEnabled(boolean enabled) { this.clickEnabled = enabled; }
    public void setLegendTextSize(float size) { this.legendTextSize = size; }
    public void setFitLegend(boolean fit) { this.fitLegend = fit; }
    public void setLegendHeight(int height) { this.legendHeight = height; }
    public void setLabelsTextSize(float size) { this.labelsTextSize = size; }
    public void setAxisTitleTextSize(float size) { this.axisTitleTextSize = size; }
    public void setXAxisMin(double min) { this.xAxisMin = min; }
    public double getXAxisMin() { return xAxisMin; }
    public void setYAxisMax(double max) { this.yAxisMax = max; }
    public double getYAxisMax() { return yAxisMax; }
    /** Margins in pixels: top, left, bottom, right. */
    public void setMargins(int[] margins) { this.margins = margins; }
    public int[] getMargins() { return margins; }
    public void setYLabelsPadding(float padding) { this.yLabelsPadding = padding; }

    public void addSeriesRenderer(int index, XYSeriesRenderer renderer) {
        renderers.add(index, renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }
}
