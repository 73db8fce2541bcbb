// Small replacement for AChartEngine (org.achartengine), which the registry does not serve,
// written from its one caller here (SpeedTestFragment): only the members it calls.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * How one chart is drawn: its series renderers, axis and margins colours. This chart has no
 * labels, zoom or panning, so those settings are accepted and have no effect.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    private int xAxisColor = Color.LTGRAY;
    private int yAxisColor = Color.LTGRAY;
    private int marginsColor = Color.TRANSPARENT;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public void setXLabels(int count) {
    }

    public void setYLabels(int count) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public int getXAxisColor() {
        return xAxisColor;
    }

    public void setXAxisColor(int color) {
        xAxisColor = color;
    }

    public int getYAxisColor() {
        return yAxisColor;
    }

    public void setYAxisColor(int color) {
        yAxisColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }
}
