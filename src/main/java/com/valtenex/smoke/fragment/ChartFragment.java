/*
 * Draws a time chart comparing the length of each streak with its goal, using stored history plus
 * the attempt in progress. openChart runs when the view is created and again each time the
 * fragment becomes visible. Each run reads all history in ascending order and turns it into two
 * series with getActiveSeries. It then styles the series and replaces whatever chart the container
 * held.
 */
package com.valtenex.smoke.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valtenex.smoke.R;
import com.valtenex.smoke.lib.DateUtil;
import com.valtenex.smoke.lib.StoicPref;
import com.valtenex.smoke.storage.HistoryDao;
import com.valtenex.smoke.storage.HistoryDto;
import com.valtenex.smoke.storage.HistoryMigration;

import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartFragment extends Fragment {
    private static ChartFragment chartFragment;
    private View view;
    private HistoryDao historyDao;
    private GraphicalView mChart;

    public static ChartFragment getInstance() {
        if (chartFragment == null) {
            chartFragment = new ChartFragment();
        }
        return chartFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        historyDao = HistoryDao.getInstance(getActivity(), new HistoryMigration());
        openChart();
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Skips calls made while the fragment is not attached; openChart needs the view and
        // historyDao from onViewCreated.
        if (isAdded() && visible) {
            openChart();
        }
    }

    private void openChart() {
        if (getActivity() != null) {
            LinearLayout chartContainer = (LinearLayout) view.findViewById(R.id.chart);
            // The walk in getActiveSeries only moves forward through the list, so it relies on
            // this ascending order.
            List<HistoryDto> historyDtoList = historyDao.findAll("asc");
            TimeSerieses serieses = getActiveSeries(historyDtoList);

            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            dataset.addSeries(serieses.activeSeries);
            dataset.addSeries(serieses.goalSeries);

            XYSeriesRenderer activeRenderer = new XYSeriesRenderer();
            activeRenderer.setColor(Color.YELLOW);
            activeRenderer.setPointStyle(PointStyle.CIRCLE);
            activeRenderer.setFillPoints(true);
            activeRenderer.setLineWidth(8);

            XYSeriesRenderer goalRenderer = new XYSeriesRenderer();
            goalRenderer.setColor(Color.parseColor("#e33b29"));
            goalRenderer.setPointStyle(PointStyle.CIRCLE);
            goalRenderer.setFillPoints(true);
            goalRenderer.setLineWidth(8);

            // Two renderers, added at index 0 for the streak series and 1 for the goal series, to
            // match the order the series were added to the dataset.
            XYMultipleSeriesRenderer multiRenderer = new XYMultipleSeriesRenderer(2);
            multiRenderer.setChartTitle(getString(R.string.chart_title));
            multiRenderer.setChartTitleTextSize(45);
            multiRenderer.setXTitle(getActivity().getString(R.string.chart_x));
            multiRenderer.setYTitle(getActivity().getString(R.string.chart_y));
            multiRenderer.setPanEnabled(false);
            multiRenderer.setClickEnabled(false);
            multiRenderer.setLegendTextSize(25);
            multiRenderer.setFitLegend(false);
            multiRenderer.setLegendHeight(50);
            multiRenderer.setLabelsTextSize(30);
            multiRenderer.setAxisTitleTextSize(30);
            // The x axis starts at the first streak point, so empty days before it are not drawn.
            multiRenderer.setXAxisMin(serieses.activeSeries.getMinX());
            multiRenderer.setMargins(new int[]{70, 70, 70, 30});
            multiRenderer.setYLabelsPadding(15);
            double maxY = getMaxYValue(serieses);
            // Leaves 3 units of space above the higher line; for example, a goal of 31 and a best
            // streak of 12 put the top at 34.
            multiRenderer.setYAxisMax(maxY + 3);
            multiRenderer.addSeriesRenderer(0, activeRenderer);
            multiRenderer.addSeriesRenderer(1, goalRenderer);

            mChart = ChartFactory.getTimeChartView(getActivity(), dataset, multiRenderer, "MM/dd");
            // Clearing first keeps repeated openChart calls from stacking charts in the container.
            chartContainer.removeAllViews();
            chartContainer.addView(mChart);
        }
    }

    /**
     * Steps through time from the first entry's start to the last entry's end, one
     * DateUtil.advanceNum step per point. A step on or before the current entry's start scores 0.
     * A step inside the entry counts up. The first step past its end scores 0 and moves to the
     * next entry. The goal is targetDays plus 1. Example: with one entry, end 3 steps after start
     * and target 2, the points are 0, 1, 2, each with goal 3.
     */
    private TimeSerieses getActiveSeries(List<HistoryDto> historyDtoList) {
        TimeSeries activeSeries = new TimeSeries(getActivity().getString(R.string.chart_title));
        TimeSeries goalSeries = new TimeSeries(getActivity().getString(R.string.chart_title_goal));

        if (historyDtoList.size() > 0) {
            long loopDate = historyDtoList.get(0).getStartDate();
            int idx = 0;
            int goal = historyDtoList.get(0).getTargetDays() + 1;
            int continueDays = 0;

            while (loopDate < historyDtoList.get(historyDtoList.size() - 1).getEndDate()) {
                // Reached once idx has passed every entry; the remaining steps add no points.
                if (historyDtoList.size() <= idx) {
                    loopDate = DateUtil.advanceNum(loopDate, 1);
                    continue;
                } else {
                    if (loopDate <= historyDtoList.get(idx).getStartDate()) {
                        continueDays = 0;
                    } else if (loopDate > historyDtoList.get(idx).getEndDate()) {
                        // This step is drawn with the goal of the entry just finished, and the
                        // next entry's goal applies from the following step.
                        goal = historyDtoList.get(idx).getTargetDays() + 1;
                        idx++;
                        continueDays = 0;
                    } else {
                        goal = historyDtoList.get(idx).getTargetDays() + 1;
                        continueDays++;
                    }
                }
                activeSeries.add(new Date(loopDate), continueDays);
                goalSeries.add(new Date(loopDate), goal);
                loopDate = DateUtil.advanceNum(loopDate, 1);
            }
        }

        // Append the ongoing attempt after the stored history
        StoicPref stoicPref = new StoicPref(getActivity());
        // The ongoing attempt comes from preferences: its start (default now), goal (default 0)
        // and number of days, giving points 0 up to current minus 1.
        long loopDate = stoicPref.get("start", System.currentTimeMillis());
        int currentGoal = (int) stoicPref.get("goal", 0L);
        int current = stoicPref.getCurrentDay();

        for (int i = 0; i < current; i++) {
            activeSeries.add(loopDate, i);
            goalSeries.add(loopDate, currentGoal);
            loopDate = DateUtil.advanceNum(loopDate, 1);
        }

        TimeSerieses ret = new TimeSerieses();
        ret.activeSeries = activeSeries;
        ret.goalSeries = goalSeries;
        return ret;
    }

    /**
     * Returns the larger of the two series' highest y values.
     */
    private double getMaxYValue(TimeSerieses timeSerieses) {
        return (timeSerieses.activeSeries.getMaxY() < timeSerieses.goalSeries.getMaxY()) ? timeSerieses.goalSeries.getMaxY() : timeSerieses.activeSeries.getMaxY();
    }

    /**
     * Holds the two series that getActiveSeries builds together.
     */
    private static class TimeSerieses {
        TimeSeries activeSeries;
        TimeSeries goalSeries;
    }
}
