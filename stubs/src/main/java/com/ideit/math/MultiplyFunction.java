/* Stand-in for the maker's com.ideit.math MultiplyFunction, which no registry serves: y = f(x) * g(x). */
package com.ideit.math;

public class MultiplyFunction implements Function {
    private final Function f, g;

    public MultiplyFunction(Function f, Function g) {
        this.f = f;
        this.g = g;
    }

    public double getValue(double x) {
        return f.getValue(x) * g.getValue(x);
    }
}
