/* Stand-in for the commercial chart library com.klg.jclass.chart JCChartArea, which no registry
   serves: the part of a chart that draws the x and y axes, with ticks, labels, titles and grid,
   and the series of the chart's data view within them. */
package com.klg.jclass.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.JComponent;

public class JCChartArea extends JComponent {
    private static final Color[] COLORS = {new Color(70, 110, 180), new Color(200, 80, 60),
        new Color(80, 160, 80), new Color(200, 160, 40)};
    private static final int TICKS = 5;

    private final JCChart chart;
    private final JCAxis xAxis = new JCAxis(this);
    private final JCAxis yAxis = new JCAxis(this);
    private boolean axisBoundingBox;

    JCChartArea(JCChart chart) {
        this.chart = chart;
        setPreferredSize(new Dimension(400, 250));
    }

    static Color seriesColor(int series) {
        return COLORS[series % COLORS.length];
    }

    /**
     * The index is ignored and the one x axis is returned (getYAxis does the same for the y axis),
     * unlike JClass Chart, whose chart area can hold several x and y axes and picks one by index.
     */
    public JCAxis getXAxis(int index) {
        return xAxis;
    }

    public JCAxis getYAxis(int index) {
        return yAxis;
    }

    /** Draw a box around the area within the axes. */
    public void setAxisBoundingBox(boolean axisBoundingBox) {
        this.axisBoundingBox = axisBoundingBox;
        repaint();
    }

    /** Accepted for the callers: the stand-in has no interactive actions to speed up. */
    public void setFastAction(boolean fastAction) {
    }

    /** A step of 1, 2 or 5 times a power of ten that cuts range into about TICKS parts. */
    private static double step(double range) {
        double raw = range / TICKS, p = Math.pow(10, Math.floor(Math.log10(raw)));
        return raw <= p ? p : raw <= 2 * p ? 2 * p : raw <= 5 * p ? 5 * p : 10 * p;
    }

    protected void paintComponent(Graphics g0) {
        Graphics2D g = (Graphics2D) g0.create();
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        ChartDataModel m = chart.getDataView(0).getDataSource();

        // data ranges; the y axis ends on a whole step above the largest value
        double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y0 = Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        for (int s = 0; m != null && s < m.getNumSeries(); s++) {
            double[] xs = m.getXSeries(s), ys = m.getYSeries(s);
            for (int i = 0; i < xs.length; i++) {
                x0 = Math.min(x0, xs[i]);
                x1 = Math.max(x1, xs[i]);
                y0 = Math.min(y0, ys[i]);
                y1 = Math.max(y1, ys[i]);
            }
        }
        if (x0 > x1) {
            x0 = y0 = 0;
            x1 = y1 = 1;
        }
        y0 = yAxis.getMin(y0);
        if (x1 <= x0)
            x1 = x0 + 1;
        if (y1 <= y0)
            y1 = y0 + 1;
        double xStep = step(x1 - x0), yStep = step(y1 - y0);
        y1 = y0 + Math.ceil((y1 - y0) / yStep) * yStep;

        // plot rectangle inside the border, labels and titles
        int labelW = 0;
        for (double v = y0; v <= y1 + yStep / 2; v += yStep)
            labelW = Math.max(labelW, fm.stringWidth(yAxis.label(v)));
        Insets in = getInsets();
        int h = fm.getHeight();
        int left = in.left + 6 + labelW + 4 + (yAxis.getTitle() != null ? h + 4 : 0);
        int top = in.top + h / 2 + 6;
        int right = getWidth() - in.right - fm.stringWidth(xAxis.label(x1)) / 2 - 8;
        int bottom = getHeight() - in.bottom - 6 - h - (xAxis.getTitle() != null ? h + 4 : 0);
        if (right <= left || bottom <= top) {
            g.dispose();
            return;
        }
        double sx = (right - left) / (x1 - x0), sy = (bottom - top) / (y1 - y0);

        // y ticks, labels and grid
        for (double v = y0; v <= y1 + yStep / 2; v += yStep) {
            int py = (int) Math.round(bottom - (v - y0) * sy);
            if (yAxis.isGridVisible() && v > y0) {
                g.setColor(yAxis.getGridStyle().getLineStyle().getColor());
                g.drawLine(left, py, right, py);
            }
            g.setColor(getForeground());
            g.drawLine(left - 4, py, left, py);
            String l = yAxis.label(v);
            g.drawString(l, left - 6 - fm.stringWidth(l), py + fm.getAscent() / 2 - 1);
        }
        // x ticks and labels, from the first whole step within the data
        for (double v = Math.ceil(x0 / xStep) * xStep; v <= x1 + xStep / 1000; v += xStep) {
            int px = (int) Math.round(left + (v - x0) * sx);
            g.drawLine(px, bottom, px, bottom + 4);
            String l = xAxis.label(v);
            g.drawString(l, px - fm.stringWidth(l) / 2, bottom + 5 + fm.getAscent());
        }

        // series
        for (int s = 0; m != null && s < m.getNumSeries(); s++) {
            double[] xs = m.getXSeries(s), ys = m.getYSeries(s);
            Polygon line = new Polygon();
            for (int i = 0; i < xs.length; i++)
                line.addPoint((int) Math.round(left + (xs[i] - x0) * sx),
                    (int) Math.round(bottom - (Math.max(ys[i], y0) - y0) * sy));
            JCChartStyle style = chart.getDataView(0).getChartStyle(s);
            JCFillStyle fill = style != null ? style.getFillStyle() : null;
            Color c = fill != null ? fill.getColor() : seriesColor(s);
            if (fill != null && fill.getPattern() != 0 && line.npoints > 0) {
                Polygon area = new Polygon(line.xpoints, line.ypoints, line.npoints);
                area.addPoint(line.xpoints[line.npoints - 1], bottom);
                area.addPoint(line.xpoints[0], bottom);
                g.setColor(c);
                g.fillPolygon(area);
            }
            g.setColor(c.darker());
            g.drawPolyline(line.xpoints, line.ypoints, line.npoints);
        }

        // axes and titles
        g.setColor(getForeground());
        g.drawLine(left, top, left, bottom);
        g.drawLine(left, bottom, right, bottom);
        if (axisBoundingBox)
            g.drawRect(left, top, right - left, bottom - top);
        if (xAxis.getTitle() != null) {
            String t = xAxis.getTitle().getText();
            g.drawString(t, (left + right - fm.stringWidth(t)) / 2, getHeight() - in.bottom - 4 - fm.getDescent());
        }
        if (yAxis.getTitle() != null) {
            String t = yAxis.getTitle().getText();
            g.translate(in.left + 4 + fm.getAscent(), (top + bottom + fm.stringWidth(t)) / 2);
            g.rotate(yAxis.getTitle().getRotation() * Math.PI / 2);
            g.drawString(t, 0, 0);
        }
        g.dispose();
    }
}
