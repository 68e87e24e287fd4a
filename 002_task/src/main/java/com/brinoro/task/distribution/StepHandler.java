/*
 * Models a staircase rate built from y0, a step length len and an increment inc, beginning at the
 * start time. As in the linear handler, updateValues derives the instance count from the
 * staircase's integral over the interval, so that count is read-only. getChartModel places a pair
 * of sample points at each step edge so that the chart draws vertical rises.
 */
package com.brinoro.task.distribution;

import com.ideit.jclass.chart.FunctionChartDataModel;
import com.ideit.math.Function;
import com.ideit.math.StairFunction;
import com.ideit.math.StairIntegral;

import java.util.Hashtable;

/**
 * Distribution handler for distributions based on step (stair) functions.
 */
public class StepHandler extends DistributionHandler {
    public static final String Y0 = "step.y0";
    public static final String LEN = "step.len";
    public static final String INC = "step.inc";


    public StepHandler() {
        type = "step";
        Hashtable params = new Hashtable();
        params.put(Y0, "0");
        params.put(LEN, "10");
        params.put(INC, "2");

        // The defaults give 10-unit steps with increment 2 from a base of 0 over the interval 0 to
        // 60; updateValues then computes the instance count.
        di = new DistributionInfo(type,0,60,0,2, params);
        updateValues();
    }

    public Distribution getDistribution() {
        return new Distribution(
            new StairIntegral((StairFunction)getFunction(),
                              di.getStartTime(), di.getStopTime()),
            di.getInstances());
    }

    public FunctionChartDataModel getChartModel() {
        int tot = di.getStopTime()-di.getStartTime();
        // Allows two points per full step, plus two more for a trailing partial step. Example:
        // start 0, stop 60 and len 10 give tot 60 and num 12; stop 65 gives 14.
        int num = 2*(tot/di.getIntParam(LEN));
        if((tot%di.getIntParam(LEN)) != 0) num = 2+num;

        // Two points around each step edge give vertical steps in the chart
        double[] points = new double[num];
        points[0] = di.getStartTime();
        points[num-1] = di.getStopTime()-0.0001;
        int len = di.getIntParam(LEN);
        int step = 1;
        getFunction();
        // Fills the inner pairs; with start 0 and len 10 they are 9.9999 and 10, then 19.9999 and
        // 20, up to 49.9999 and 50, with 0 and 59.9999 at the ends.
        for(int i=1; i<(num-1); i=2+i) {
            points[i] = di.getStartTime() + len*step-0.0001;
            points[i+1] = di.getStartTime() + len*step;
            step++;
        }
        return new FunctionChartDataModel(new Function[]{getFunction()}, points);
    }

    public void updateValues() {
        if(di.getStartTime() < 0)
            di.setStartTime(0);
        if(di.getStopTime() <= di.getStartTime())
            di.setStopTime(di.getStartTime()+1);

        if(di.getIntParam(Y0)<0) di.setParam(Y0,"0");
        // A length of at least 1 keeps the divisions by len in getChartModel defined.
        if(di.getIntParam(LEN)<1 ) di.setParam(LEN,"1");

        // Runs after the clamps, so the count reflects the corrected y0 and len.
        di.setInstances(getDistribution().getCalculatedInstances());
    }


    protected void initParameters(DistributionParameters params) {
        // Override default instances parameter behavior
        params.getParameter(DistributionInfo.INSTANCES).setEditable(false);
        params.addParameter(new DistributionParameter(
                    Y0, Integer.class,
                    getText(Y0 + ".name"), getText(Y0 + ".desc"), true));

        params.addParameter(new DistributionParameter(
                    LEN, TimeValue.class,
                    getText(LEN + ".name"), getText(LEN + ".desc"), true));
    
        params.addParameter(new DistributionParameter(
                    INC, Integer.class,
                    getText(INC + ".name"), getText(INC + ".desc"), true));
    
    }

    public Function getFunction() {
        return new StairFunction(di.getStartTime(),
                                 di.getIntParam(Y0),di.getIntParam(LEN),
                                 di.getIntParam(INC));
    }
}
