// Small replacement for AChartEngine (org.achartengine), which the registry does not serve,
// written from its one caller here (SpeedTestFragment): only the members it calls.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** How one series is drawn: line colour and width, and the fills under its line. */
public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private float lineWidth = 1;
    private final List<FillOutsideLine> fills = new ArrayList<>();

    /** A fill between the line and the chart's bottom (BOUNDS_ALL: under the whole line). */
    public static class FillOutsideLine {
        public enum Type { BOUNDS_ALL }

        private int color = Color.argb(125, 0, 0, 200);

        /**
         * The type is ignored. AChartEngine also fills below, above or within bounds, by type.
         */
        public FillOutsideLine(Type type) {
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fills.add(fill);
    }

    public FillOutsideLine[] getFillOutsideLine() {
        return fills.toArray(new FillOutsideLine[0]);
    }

    /** Values are never written on the chart here; kept for the caller. */
    public void setDisplayChartValues(boolean display) {
    }

    /** There is no legend here; kept for the caller. */
    public void setShowLegendItem(boolean show) {
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
