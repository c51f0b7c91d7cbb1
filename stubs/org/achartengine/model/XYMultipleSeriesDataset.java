// Stand-in for AChartEngine's XYMultipleSeriesDataset, written for this app.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps time series in the order added, read back by index.
 */
public class XYMultipleSeriesDataset {
    private final List<TimeSeries> series = new ArrayList<>();

    public void addSeries(TimeSeries s) {
        series.add(s);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public TimeSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
