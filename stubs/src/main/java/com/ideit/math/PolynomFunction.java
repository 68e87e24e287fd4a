/* Stand-in for the maker's com.ideit.math PolynomFunction, which no registry serves: y = sum k[i]*x^i. */
package com.ideit.math;

public class PolynomFunction implements Function {
    private final double[] k;

    public PolynomFunction(double[] k) {
        this.k = k.clone();
    }

    public double getValue(double x) {
        double y = 0;
        for (int i = k.length - 1; i >= 0; i--)
            y = y * x + k[i];
        return y;
    }
}
