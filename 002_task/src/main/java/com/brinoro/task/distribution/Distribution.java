/*
 * Wraps an integral together with the requested total instance count, and exposes the interval and
 * the cumulative values rounded to whole instances.
 */
package com.brinoro.task.distribution;

import com.ideit.math.Integral;

public class Distribution {

    private Integral integral;
    private int totalNoOfInstances;


    public Distribution(Integral integral,int totalNoOfInstances) {
        this.integral = integral;
        this.totalNoOfInstances = totalNoOfInstances;
    }

    public int getStartTime() {
        return (int)Math.round(integral.getStartX());
    }

    public int getStopTime() {
        return (int)Math.round(integral.getStopX());
    }

    public int getInstances() {
        return totalNoOfInstances;
    }


    public int getCalculatedInstances() {
        return (int)Math.round(integral.getIntegralValue());
    }

    /**
     * Past the stop time the full requested count is returned instead of the integral, so any
     * rounding difference in the integral does not show once the interval has ended.
     */
    public int getInstancesAt(double time) {
        if(time > getStopTime())
            return totalNoOfInstances;
        return (int)Math.round(integral.getValue(time));
    }
}
