// Small replacement for AChartEngine (org.achartengine), which the registry does not serve,
// written from its one caller here (SpeedTestFragment): only the members it calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series of one chart. */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
