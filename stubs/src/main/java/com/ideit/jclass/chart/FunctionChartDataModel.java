/* Stand-in for the maker's com.ideit.jclass.chart FunctionChartDataModel, which no registry serves:
   functions sampled at x points into the point series (x and y) that a chart draws. */
package com.ideit.jclass.chart;

import com.ideit.math.Function;
import com.klg.jclass.chart.ChartDataModel;

public class FunctionChartDataModel implements ChartDataModel {
    private final double[] x;
    private final double[][] y;

    /** One series: numPoints x values spread evenly from start to stop. */
    public FunctionChartDataModel(Function f, int numPoints, double start, double stop) {
        this(new Function[] {f}, spread(numPoints, start, stop));
    }

    /** One series per function, all sampled at the same x points. */
    public FunctionChartDataModel(Function[] functions, double[] xPoints) {
        x = xPoints.clone();
        y = new double[functions.length][x.length];
        for (int s = 0; s < functions.length; s++)
            for (int i = 0; i < x.length; i++)
                y[s][i] = functions[s].getValue(x[i]);
    }

    private static double[] spread(int n, double start, double stop) {
        double[] x = new double[n];
        for (int i = 0; i < n; i++)
            x[i] = n == 1 ? start : start + (stop - start) * i / (n - 1);
        return x;
    }

    public int getNumSeries() {
        return y.length;
    }

    public double[] getXSeries(int index) {
        return x;
    }

    public double[] getYSeries(int index) {
        return y[index];
    }
}
