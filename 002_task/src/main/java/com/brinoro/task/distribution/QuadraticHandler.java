/*
 * Models arrivals whose rate grows with the square of the time since the start, scaled so that the
 * area over the interval equals the instance count. The handler uses only the base parameters:
 * start, stop and instances.
 */
package com.brinoro.task.distribution;

import com.ideit.jclass.chart.FunctionChartDataModel;
import com.ideit.math.Function;
import com.ideit.math.NumericalIntegral;
import com.ideit.math.PolynomFunction;
import com.ideit.math.TranslateFunction;

public class QuadraticHandler extends DistributionHandler {
    public QuadraticHandler() {
        type = "quadratic";
        di = new DistributionInfo(type,0,60,100,16, null);
    }

    public Distribution getDistribution() {
        return new Distribution(
            new NumericalIntegral(getFunction(),
                                  di.getStartTime(), di.getStopTime(), di.getPoints() - 1),
            di.getInstances());
    }

    public FunctionChartDataModel getChartModel() {
        return new FunctionChartDataModel(getFunction(),
                                          di.getPoints(), di.getStartTime(), di.getStopTime());
    }

    public void updateValues() {
        if(di.getStartTime() < 0)
            di.setStartTime(0);
        if(di.getStopTime() <= di.getStartTime())
            di.setStopTime(di.getStartTime() + 1);
        if(di.getInstances() < 0)
            di.setInstances(0);
        // Sets a floor of 8 sample points for the numerical integral and the chart.
        if(di.getPoints() < 8)
            di.setPoints(8);
    }

    /**
     * Nothing is added or changed, so the base start, stop and instances parameters all stay
     * editable.
     */
    protected void initParameters(DistributionParameters params) {
    }

    public Function getFunction() {
        double d = di.getStopTime() - di.getStartTime();
        // Scale x^2 so that its integral over [0, d] equals the instances
        double scaling = (double)di.getInstances() * 3 / (d*d*d);
        double[] k = {0,0,scaling};
        PolynomFunction f = new PolynomFunction(k);
        return new TranslateFunction(f, -di.getStartTime());
    }
}
