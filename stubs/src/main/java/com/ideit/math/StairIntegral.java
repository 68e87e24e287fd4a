/* Stand-in for the maker's com.ideit.math StairIntegral, which no registry serves: the exact integral of
   a StairFunction, summed step by step in closed form. */
package com.ideit.math;

public class StairIntegral implements Integral {
    private final StairFunction f;
    private final double startX, stopX;

    public StairIntegral(StairFunction f, double startX, double stopX) {
        this.f = f;
        this.startX = startX;
        this.stopX = stopX;
    }

    public double getStartX() {
        return startX;
    }

    public double getStopX() {
        return stopX;
    }

    public double getIntegralValue() {
        return getValue(stopX);
    }

    public double getValue(double x) {
        return area(Math.min(Math.max(x, startX), stopX)) - area(startX);
    }

    /** Area under the stair from its own start to x: m full steps, then part of step m. */
    private double area(double x) {
        double u = x - f.startX;
        if (u <= 0)
            return 0;
        double m = Math.floor(u / f.len);
        return f.y0 * u + f.inc * (f.len * m * (m - 1) / 2 + m * (u - m * f.len));
    }
}
