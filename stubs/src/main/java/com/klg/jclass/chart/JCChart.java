/* Stand-in for the commercial chart library com.klg.jclass.chart JCChart, which no registry serves:
   a Swing component holding one chart area, which draws the series of the chart's data views on its
   axes. The chart type is accepted as given; every series is drawn as a line through its points,
   filled down to the x axis when its style has a fill pattern. */
package com.klg.jclass.chart;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JCChart extends JPanel {
    private final JCChartArea chartArea = new JCChartArea(this);
    private final ChartDataView dataView = new ChartDataView(this);
    private boolean batched;

    public JCChart(int type) {
        super(new BorderLayout());
        add(chartArea, BorderLayout.CENTER);
    }

    public JCChartArea getChartArea() {
        return chartArea;
    }

    /** The stand-in has one data view, whatever the index. */
    public ChartDataView getDataView(int index) {
        return dataView;
    }

    /** While batched, changes are not repainted; ending the batch repaints once. */
    public void setBatched(boolean batched) {
        this.batched = batched;
        if (!batched)
            changed();
    }

    void changed() {
        if (!batched)
            chartArea.repaint();
    }
}
