/* Stand-in for the maker's com.ideit.math MathematicalIntegral, which no registry serves: the exact
   integral from a known antiderivative F, i.e. F(x) - F(startX). */
package com.ideit.math;

public class MathematicalIntegral implements Integral {
    private final Function antiDerivative;
    private final double startX, stopX;

    public MathematicalIntegral(Function antiDerivative, double startX, double stopX) {
        this.antiDerivative = antiDerivative;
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
        x = Math.min(Math.max(x, startX), stopX);
        return antiDerivative.getValue(x) - antiDerivative.getValue(startX);
    }
}
