/* Stand-in for the maker's com.ideit.math NumericalIntegral, which no registry serves: the trapezoidal
   rule with the given number of intervals (exact for straight lines). */
package com.ideit.math;

public class NumericalIntegral implements Integral {
    private final Function f;
    private final double startX, stopX;
    private final int intervals;

    public NumericalIntegral(Function f, double startX, double stopX, int intervals) {
        this.f = f;
        this.startX = startX;
        this.stopX = stopX;
        this.intervals = Math.max(1, intervals);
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

    /** The trapezoidal rule over [startX, x] with the same number of intervals. */
    public double getValue(double x) {
        x = Math.min(x, stopX);
        if (x <= startX)
            return 0;
        double h = (x - startX) / intervals;
        double sum = (f.getValue(startX) + f.getValue(x)) / 2;
        for (int i = 1; i < intervals; i++)
            sum += f.getValue(startX + i * h);
        return sum * h;
    }
}
