/* Stand-in for the maker's com.ideit.math Function, which no registry serves: a real function y = f(x). */
package com.ideit.math;

public interface Function {
    double getValue(double x);
}
