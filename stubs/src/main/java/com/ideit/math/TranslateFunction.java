/* Stand-in for the maker's com.ideit.math TranslateFunction, which no registry serves: y = f(x + dx), so
   a negative dx moves the curve to the right. */
package com.ideit.math;

public class TranslateFunction implements Function {
    private final Function f;
    private final double dx;

    public TranslateFunction(Function f, double dx) {
        this.f = f;
        this.dx = dx;
    }

    public double getValue(double x) {
        return f.getValue(x + dx);
    }
}
