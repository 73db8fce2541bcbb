// Small replacement for AChartEngine (org.achartengine), which the registry does not serve,
// written from its one caller here (SpeedTestFragment): only the members it calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public final class ChartFactory {
    private ChartFactory() {
    }

    /** A view drawing each series of the dataset as a line, with the matching series renderer. */
    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        // Nothing here checks that the dataset and renderer match; AChartEngine throws
        // IllegalArgumentException when either is null or their series counts differ.
        return new GraphicalView(context, dataset, renderer);
    }
}
