/* Stand-in for the commercial chart library com.klg.jclass.chart JCAxis, which no registry serves:
   one axis of a chart area: its title, its minimum (fixed, or taken from the data), its grid lines
   and the unit of its values. */
package com.klg.jclass.chart;

import java.awt.Color;

public class JCAxis {
    private final JCChartArea area;
    private JCAxisTitle title;
    private long timeUnit;
    private boolean gridVisible;
    private final GridStyle gridStyle = new GridStyle();
    private double min;
    private boolean minIsDefault = true;

    JCAxis(JCChartArea area) {
        this.area = area;
    }

    public void setTitle(JCAxisTitle title) {
        this.title = title;
        area.repaint();
    }

    public JCAxisTitle getTitle() {
        return title;
    }

    /** Milliseconds per unit of the axis values; the labels then show seconds. */
    public void setTimeUnit(long timeUnit) {
        this.timeUnit = timeUnit;
    }

    /** Accepted for the callers: the stand-in draws the x axis at the bottom, the y axis at the left. */
    public void setPlacement(int placement) {
    }

    public void setGridVisible(boolean gridVisible) {
        this.gridVisible = gridVisible;
    }

    public boolean isGridVisible() {
        return gridVisible;
    }

    public GridStyle getGridStyle() {
        return gridStyle;
    }

    public void setMin(double min) {
        this.min = min;
    }

    /** false: the minimum set with setMin is used; true: the smallest data value. */
    public void setMinIsDefault(boolean minIsDefault) {
        this.minIsDefault = minIsDefault;
    }

    /** The lower end of the axis for data whose smallest value is dataMin. */
    double getMin(double dataMin) {
        return minIsDefault ? dataMin : min;
    }

    /** The label of an axis value. */
    String label(double v) {
        if (timeUnit > 0)
            v = v * timeUnit / 1000;
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf((float) v);
    }

    public static class GridStyle {
        private final LineStyle lineStyle = new LineStyle();

        public LineStyle getLineStyle() {
            return lineStyle;
        }
    }

    public static class LineStyle {
        private Color color = Color.lightGray;

        public void setColor(Color color) {
            this.color = color;
        }

        public Color getColor() {
            return color;
        }
    }
}
