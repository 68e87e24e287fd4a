/* Stand-in for the maker's com.ideit.math LinearFunction, which no registry serves: y = y0 + k*x. */
package com.ideit.math;

public class LinearFunction implements Function {
    private final double y0, k;

    public LinearFunction(double y0, double k) {
        this.y0 = y0;
        this.k = k;
    }

    public double getValue(double x) {
        return y0 + k * x;
    }
}
