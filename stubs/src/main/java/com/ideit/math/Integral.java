/* Stand-in for the maker's com.ideit.math Integral, which no registry serves: a definite integral of a
   function over [startX, stopX]. */
package com.ideit.math;

public interface Integral {
    double getStartX();

    double getStopX();

    /** The integral over the whole interval. */
    double getIntegralValue();

    /** The integral from startX to x, with x held within the interval. */
    double getValue(double x);
}
