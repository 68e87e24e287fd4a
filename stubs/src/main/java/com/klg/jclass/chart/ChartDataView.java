/* Stand-in for the data view of the commercial chart library com.klg.jclass.chart, which no registry
   serves: the data model a chart draws and the style of each of its series. */
package com.klg.jclass.chart;

import java.util.HashMap;
import java.util.Map;

public class ChartDataView {
    private final JCChart chart;
    private ChartDataModel model;
    private final Map<Integer, JCChartStyle> styles = new HashMap<Integer, JCChartStyle>();

    ChartDataView(JCChart chart) {
        this.chart = chart;
    }

    public void setDataSource(ChartDataModel model) {
        this.model = model;
        chart.changed();
    }

    public ChartDataModel getDataSource() {
        return model;
    }

    public void setChartStyle(int series, JCChartStyle style) {
        styles.put(series, style);
        chart.changed();
    }

    /** The style set for the series, or null. */
    public JCChartStyle getChartStyle(int series) {
        return styles.get(series);
    }
}
