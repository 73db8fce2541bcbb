// Small replacement for AChartEngine (org.achartengine), which the registry does not serve,
// written from its one caller here (SpeedTestFragment): only the members it calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * A line chart: the margins colour as background, the axes along the left and bottom edges, and
 * each series scaled to the view (x from its first to last value, y from 0, or below, to its
 * maximum), its area down to the bottom filled with the fill colour, then its line.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * AChartEngine builds this view through ChartFactory from a chart object; this stub takes the
     * dataset and renderer directly and always draws a line chart.
     */
    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        canvas.drawColor(renderer.getMarginsColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(renderer.getYAxisColor());
        canvas.drawLine(0, 0, 0, h, paint);
        paint.setColor(renderer.getXAxisColor());
        canvas.drawLine(0, h - 1, w, h - 1, paint);
        for (int s = 0; s < dataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
            int n = series.getItemCount();
            if (n == 0) continue;
            // AChartEngine takes the y range from the data or the renderer's limits, without
            // forcing 0 in.
            double minX = series.getX(0), maxX = series.getX(n - 1), minY = 0, maxY = 0;
            for (int i = 0; i < n; i++) {
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
            double spanX = maxX > minX ? maxX - minX : 1;
            double spanY = maxY > minY ? maxY - minY : 1;
            Path line = new Path();
            for (int i = 0; i < n; i++) {
                float x = (float) ((series.getX(i) - minX) / spanX * w);
                float y = (float) (h - (series.getY(i) - minY) / spanY * h);
                if (i == 0) line.moveTo(x, y);
                else line.lineTo(x, y);
            }
            for (XYSeriesRenderer.FillOutsideLine fill : r.getFillOutsideLine()) {
                Path area = new Path(line);
                area.lineTo((float) ((series.getX(n - 1) - minX) / spanX * w), h);
                area.lineTo(0, h);
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fill.getColor());
                canvas.drawPath(area, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r.getLineWidth());
            paint.setColor(r.getColor());
            canvas.drawPath(line, paint);
        }
    }
}
