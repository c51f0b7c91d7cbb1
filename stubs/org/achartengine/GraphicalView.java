// Stand-in for AChartEngine's GraphicalView, written for this app.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** Draws each series as a polyline; no axes, labels or legend. */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] margins = renderer.getMargins(); // top, left, bottom, right
        float left = margins[1];
        float top = margins[0];
        float right = getWidth() - margins[3];
        float bottom = getHeight() - margins[2];
        if (renderer.getChartTitle() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextSize(renderer.getChartTitleTextSize());
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, top / 2f, paint);
        }
        if (right <= left || bottom <= top) {
            return;
        }
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            minX = Math.min(minX, dataset.getSeriesAt(i).getMinX());
            maxX = Math.max(maxX, dataset.getSeriesAt(i).getMaxX());
        }
        if (!Double.isNaN(renderer.getXAxisMin())) {
            minX = renderer.getXAxisMin();
        }
        double spanX = maxX > minX ? maxX - minX : 1;
        double maxY = renderer.getYAxisMax();
        double spanY = maxY > 0 ? maxY : 1; // also when unset (NaN)
        paint.setStyle(Paint.Style.STROKE);
        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        for (int i = 0; i < count; i++) {
            TimeSeries series = dataset.getSeriesAt(i);
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
            Path path = new Path();
            for (int j = 0; j < series.getItemCount(); j++) {
                float x = (float) (left + (series.getX(j) - minX) / spanX * (right - left));
                // The y range always starts at zero and ends at the set maximum, or 1 when unset,
                // while AChartEngine takes unset bounds from the data.
                float y = (float) (bottom - series.getY(j) / spanY * (bottom - top));
                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            canvas.drawPath(path, paint);
        }
    }
}
