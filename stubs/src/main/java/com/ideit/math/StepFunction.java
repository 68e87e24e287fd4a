/* Stand-in for the maker's com.ideit.math StepFunction, which no registry serves: value between x0 and
   x1 (each end included when its flag says so), 0 elsewhere. */
package com.ideit.math;

public class StepFunction implements Function {
    private final double value, x0, x1;
    private final boolean withX0, withX1;

    public StepFunction(double value, double x0, double x1, boolean withX0, boolean withX1) {
        this.value = value;
        this.x0 = x0;
        this.x1 = x1;
        this.withX0 = withX0;
        this.withX1 = withX1;
    }

    public double getValue(double x) {
        boolean in = (x > x0 || (withX0 && x == x0)) && (x < x1 || (withX1 && x == x1));
        return in ? value : 0;
    }
}
