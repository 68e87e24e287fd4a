/*
 * Models a burst, in which all instances arrive within one time unit that begins at the start
 * time. getFunction gives the step shown in the chart. getDistribution pairs the instance count
 * with an integral of a step that runs from the start time onward. updateValues pins the stop time
 * to start plus one before either of them is used.
 */
package com.brinoro.task.distribution;

import com.ideit.jclass.chart.FunctionChartDataModel;
import com.ideit.math.Function;
import com.ideit.math.MathematicalIntegral;
import com.ideit.math.StepFunction;

public class BurstHandler extends DistributionHandler {
    public BurstHandler() {
        type = "burst";
        // Defaults are start 0, stop 1, one instance and four points, with no extra parameter
        // table.
        di = new DistributionInfo(type,0,1,1,4,null);
    }

    public DistributionParameter[] getParameters() {
        DistributionParameters params = new DistributionParameters();
        params.addParameter(createParam(DistributionInfo.START,TimeValue.class));
        params.addParameter(createParam(DistributionInfo.STOP,TimeValue.class));
        params.addParameter(createIterationsComboParam());

        initParameters(params);
        return params.getParameters();
    }

    public Distribution getDistribution() {
        StepFunction antiDerivative = new StepFunction(di.getInstances(),
                                       di.getStartTime(), Double.MAX_VALUE,false,true);
        MathematicalIntegral mi = new MathematicalIntegral(antiDerivative,
                                                           di.getStartTime(),di.getStopTime());
        return new Distribution(mi,di.getInstances());
    }

    public FunctionChartDataModel getChartModel() {
        double start = di.getStartTime();
        double stop = di.getStopTime();
        Function fkn = getFunction();
        // Samples just before the stop time and at it draw the drop as a near-vertical edge; with
        // start 0 the points are 0, 0.9999, 1 and 10.
        double[] points = {start,stop-0.0001,stop, stop+9};

        return new FunctionChartDataModel(new Function[] {fkn}, points);
    }

    public void updateValues() {
        if(di.getStartTime() < 0) di.setStartTime(0);
        // The stop parameter is hidden in initParameters, so the stop time is always recomputed
        // here as start + 1 instead of being edited.
        di.setStopTime(di.getStartTime() + 1);
        if(di.getInstances() < 0) di.setInstances(0);
    }

    @Override
    protected void initParameters(DistributionParameters params) {
        params.getParameter(DistributionInfo.STOP).setVisible(false);
    }

    public Function getFunction() {
        return new StepFunction(di.getInstances(),
                                di.getStartTime(),di.getStopTime(),true,false);
    }
}
