/* Stand-in for the maker's com.ideit.math ScalingFunction, which no registry serves:
   y = yScale * f(xScale * x). */
package com.ideit.math;

public class ScalingFunction implements Function {
    private final Function f;
    private final double xScale, yScale;

    public ScalingFunction(Function f, double xScale, double yScale) {
        this.f = f;
        this.xScale = xScale;
        this.yScale = yScale;
    }

    public double getValue(double x) {
        return yScale * f.getValue(xScale * x);
    }
}
