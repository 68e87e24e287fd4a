/*
 * Models arrivals spread as a normal curve around a mean time, with range and percent setting the
 * width. The curve is scaled so that its area over the interval equals the requested instances.
 * updateValues keeps the mean inside the interval, keeps percent within 1 to 99 and requires at
 * least 16 sample points. getFunction then builds the curve and corrects its height by a numerical
 * integral, and getDistribution integrates that curve again with the same point count.
 */
package com.brinoro.task.distribution;

import com.ideit.jclass.chart.FunctionChartDataModel;
import com.ideit.math.Function;
import com.ideit.math.NormalFunction;
import com.ideit.math.NumericalIntegral;
import com.ideit.math.ScalingFunction;
import com.ideit.math.StatisticsUtil;
import com.ideit.math.TranslateFunction;

import java.util.Hashtable;

/**
 * Distribution handler for distributions based on normal distribution.
 */
public class NormalHandler extends DistributionHandler {
    public static final String MEAN = "normal.mean";
    public static final String RANGE = "normal.range";
    public static final String PERCENT = "normal.percent";


    public NormalHandler() {
        type = "normal";
        Hashtable params = new Hashtable();
        params.put(MEAN, "30");
        params.put(RANGE, "20");
        params.put(PERCENT, "95");
        // Defaults are the interval 0 to 60, 100 instances, 32 points, mean 30, range 20 and
        // percent 95.
        di = new DistributionInfo(type,0,60,100,32, params);
    }

    public Distribution getDistribution() {
        return new Distribution(
            new NumericalIntegral(getFunction(),
                                  di.getStartTime(), di.getStopTime(),di.getPoints() -1),
            di.getInstances());
    }

    public FunctionChartDataModel getChartModel() {
        return new FunctionChartDataModel(getFunction(),di.getPoints(),
                                          di.getStartTime(),di.getStopTime());
    }

    public void updateValues() {
        if(di.getStartTime() < 0)
            di.setStartTime(0);
        if(di.getStopTime() <= di.getStartTime())
            di.setStopTime(di.getStartTime()+1);

        // Example: with start 0 and stop 60, a mean of 75 is set to 60 and a mean of -5 is set to
        // 0.
        if(di.getIntParam(MEAN)<di.getStartTime()) di.setParam(MEAN,di.getStartTime()+"");
        else if(di.getIntParam(MEAN)>di.getStopTime()) di.setParam(MEAN,di.getStopTime()+"");

        if(di.getInstances() < 0)
            di.setInstances(0);
        if(di.getPoints() < 16)
            di.setPoints(16);

        // Keeps the fraction later passed to findLambda between 0.01 and 0.99.
        if(di.getIntParam(PERCENT)>=100) di.setParam(PERCENT,"99");
        if(di.getIntParam(PERCENT)<1) di.setParam(PERCENT,"1");
    }

    protected void initParameters(DistributionParameters params) {
        params.addParameter(new DistributionParameter(
                    MEAN, TimeValue.class,
                    getText(MEAN + ".name"), getText(MEAN + ".desc"), true));

        params.addParameter(new DistributionParameter(
                    RANGE, TimeValue.class,
                    getText(RANGE + ".name"), getText(RANGE + ".desc"), true));
        params.addParameter(new DistributionParameter(
                    PERCENT, Integer.class,
                    getText(PERCENT + ".name"), getText(PERCENT + ".desc"), true));

    }

    public Function getFunction() {
        // The mean is taken relative to the start time, to match the translation by the start time
        // applied at the end.
        double mean = di.getIntParam(MEAN) - di.getStartTime();
        double range = di.getIntParam(RANGE);
        double percent =  di.getIntParam(PERCENT)/100d;
        double area = di.getInstances();

        double lambda = StatisticsUtil.findLambda(percent);

        // With the defaults, xScale = lambda / 20 and yScale = 100 * lambda / 20, and the mean
        // handed to NormalFunction is 30 * xScale, so it lines up with the scaled axis.
        double xScale = lambda/range;
        double yScale = area*xScale;

        NormalFunction n = new NormalFunction(mean*xScale,1);

        ScalingFunction sf = new ScalingFunction(n,xScale,yScale);
        TranslateFunction tf = new TranslateFunction(sf,-di.getStartTime());

        // Rescale so the integral over the interval equals the requested instances
        NumericalIntegral ni = new NumericalIntegral(tf,
                                                     di.getStartTime(),di.getStopTime(),
                                                     di.getPoints()-1);
        double actualArea = ni.getIntegralValue();
        // The area over the interval can differ from the target, so yScale is multiplied by
        // target/actual; for example, an area of 95 against 100 instances scales the height by
        // 100/95.
        yScale=yScale*(area/actualArea);
        sf = new ScalingFunction(n,xScale,yScale);
        return new TranslateFunction(sf,-di.getStartTime());

    }

}
