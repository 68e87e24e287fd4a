/*
 * Variant of the burst handler in which start is fixed at 0 and stop at 1, and both are hidden
 * from editing. Its list of instance choices adds the infinite string, which DistributionInfo
 * reads back as Integer.MAX_VALUE.
 */
package com.brinoro.task.distribution;

import com.ideit.jclass.chart.FunctionChartDataModel;
import com.ideit.math.Function;
import com.ideit.math.StepFunction;

public class NoneHandler extends BurstHandler {
    public static final String TYPE = "none";

    public NoneHandler() {
        type = TYPE;
        // Uses the same defaults as a burst, under the type "none".
        di = new DistributionInfo(type, 0, 1, 1, 4, null);
    }

    public FunctionChartDataModel getChartModel() {
        double start = di.getStartTime();
        double stop = di.getStopTime();
        Function fkn = getFunction();
        double[] points = {start,stop-0.0001,stop, stop+9};

        return new FunctionChartDataModel(new Function[] {fkn}, points);
    }

    public DistributionParameter[] getParameters() {
        DistributionParameters params = new DistributionParameters();
        // Unlike in the burst handler, start and stop are declared as Integer here, though
        // initParameters hides both.
        params.addParameter(createParam(DistributionInfo.START,Integer.class));
        params.addParameter(createParam(DistributionInfo.STOP,Integer.class));
        DistributionParameter iterations = createIterationsComboParam();
        // Appended after the numbered system-property values, so it is always the last choice.
        iterations.getValues().addElement(DistributionHandler.getInfiniteString());
        params.addParameter(iterations);

        initParameters(params);
        return params.getParameters();
    }

    public void updateValues() {
        // Start is forced to 0 whatever was stored, and stop therefore becomes 1.
        di.setStartTime(0);
        di.setStopTime(di.getStartTime() + 1);
        if(di.getInstances() < 0) di.setInstances(0);
    }

    @Override
    protected void initParameters(DistributionParameters params) {
        params.getParameter(DistributionInfo.START).setVisible(false);
        params.getParameter(DistributionInfo.STOP).setVisible(false);
    }

    public Function getFunction() {
        return new StepFunction(di.getInstances(),
                                di.getStartTime(),di.getStopTime(),true,false);
    }
}
