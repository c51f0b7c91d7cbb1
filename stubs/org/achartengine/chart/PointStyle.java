// Stand-in for AChartEngine's PointStyle, written for this app.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
