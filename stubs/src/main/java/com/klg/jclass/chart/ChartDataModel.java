/* Stand-in for the data model interface of the commercial chart library com.klg.jclass.chart, which
   no registry serves: point series, each an x array and a y array of the same length. */
package com.klg.jclass.chart;

public interface ChartDataModel {
    int getNumSeries();

    double[] getXSeries(int index);

    double[] getYSeries(int index);
}
