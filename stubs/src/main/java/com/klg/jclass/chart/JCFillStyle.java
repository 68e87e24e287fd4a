/* Stand-in for the commercial chart library com.klg.jclass.chart JCFillStyle, which no registry
   serves: the colour and pattern of a filled area. Pattern 0 is no fill; the stand-in draws every
   other pattern as a solid fill in the colour. */
package com.klg.jclass.chart;

import java.awt.Color;

public class JCFillStyle {
    private Color color;
    private int pattern;

    private JCFillStyle(Color color, int pattern) {
        this.color = color;
        this.pattern = pattern;
    }

    /** A solid fill in the chart's first series colour. */
    public static JCFillStyle makeDefault(JCChart chart) {
        return new JCFillStyle(JCChartArea.seriesColor(0), 1);
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }

    public int getPattern() {
        return pattern;
    }

    public Color getColor() {
        return color;
    }
}
