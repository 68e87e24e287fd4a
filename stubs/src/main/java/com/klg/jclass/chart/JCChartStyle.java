/* Stand-in for the commercial chart library com.klg.jclass.chart JCChartStyle, which no registry
   serves: how one series is drawn, here its fill style. */
package com.klg.jclass.chart;

public class JCChartStyle {
    private JCFillStyle fillStyle;

    public void setFillStyle(JCFillStyle fillStyle) {
        this.fillStyle = fillStyle;
    }

    public JCFillStyle getFillStyle() {
        return fillStyle;
    }
}
