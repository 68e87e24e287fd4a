/*
 * Models arrivals whose rate changes linearly from y0 at the start time to y1 at the stop time.
 * updateValues derives the slope K from these values. It then sets the instance count from the
 * integral of the resulting line, so the count is an output and its field is read-only.
 * getFunction reads K, so updateValues has to run after any change to start, stop, y0 or y1 before
 * the function or distribution is used.
 */
package com.brinoro.task.distribution;

import com.ideit.jclass.chart.FunctionChartDataModel;
import com.ideit.math.Function;
import com.ideit.math.LinearFunction;
import com.ideit.math.NumericalIntegral;
import com.ideit.math.TranslateFunction;

import java.util.Hashtable;

/**
 * Distribution handler for distributions based on linear functions.
 */
public class LinearHandler extends DistributionHandler {
    public static final String Y0 = "linear.y0";
    public static final String Y1 = "linear.y1";
    public static final String K = "linear.k";

    public LinearHandler() {
        type = "linear";
        Hashtable params = new Hashtable();
        params.put(Y0, "0.0");
        params.put(Y1, "5.0");
        di = new DistributionInfo(type,0,60,0,2, params);
        // Computes K and the instance count for the defaults; a line from 0 to 5 over the interval
        // 0 to 60 has an exact area of 150.
        updateValues();
    }

    public Distribution getDistribution() {
        return new Distribution(
            new NumericalIntegral(getFunction(),
                                  di.getStartTime(), di.getStopTime(), di.getPoints()-1),
            di.getInstances());
    }

    public FunctionChartDataModel getChartModel() {
        return new FunctionChartDataModel(
            getFunction(), 2, di.getStartTime(), di.getStopTime());
    }

    public void updateValues() {
        if(di.getStartTime() < 0)
            di.setStartTime(0);
        if(di.getStopTime() <= di.getStartTime())
            di.setStopTime(di.getStartTime()+1);

        if(di.getFloatParam(Y0)<0) di.setParam(Y0,"0.0");
        if(di.getFloatParam(Y1)<0) di.setParam(Y1,"0.0");

        // Example: y0 0, y1 5, start 0 and stop 60 give k = 5 / 60 ≈ 0.0833 per time unit; the
        // stop clamp above keeps the divisor at least 1.
        float k =  (di.getFloatParam(Y1) - di.getFloatParam(Y0))  /
            (float)(di.getStopTime() - di.getStartTime());
        di.setParam(K, "" + k);

        // This must follow the K update, because getDistribution builds its integral from
        // getFunction, which reads K.
        di.setInstances(getDistribution().getCalculatedInstances());
    }

    protected void initParameters(DistributionParameters params) {
        // Override default instances parameter behavior
        params.getParameter(DistributionInfo.INSTANCES).setEditable(false);
        params.addParameter(new DistributionParameter(
                    Y0, Float.class,
                    getText(Y0 + ".name"), getText(Y0 + ".desc"), true));

        params.addParameter(new DistributionParameter(
                    Y1, Float.class,
                    getText(Y1 + ".name"), getText(Y1 + ".desc"), true));
    }

    public Function getFunction() {
        LinearFunction f = new LinearFunction(
            di.getFloatParam(Y0), di.getFloatParam(K));
        return new TranslateFunction(f, -di.getStartTime());
    }
}
