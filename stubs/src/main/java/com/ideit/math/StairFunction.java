/* Stand-in for the maker's com.ideit.math StairFunction, which no registry serves: 0 before startX, then
   y0, rising by inc at the start of every step of length len. */
package com.ideit.math;

public class StairFunction implements Function {
    final double startX, y0, len, inc;

    public StairFunction(double startX, double y0, double len, double inc) {
        this.startX = startX;
        this.y0 = y0;
        this.len = len;
        this.inc = inc;
    }

    public double getValue(double x) {
        return x < startX ? 0 : y0 + inc * Math.floor((x - startX) / len);
    }
}
