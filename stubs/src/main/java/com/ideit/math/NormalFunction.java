/* Stand-in for the maker's com.ideit.math NormalFunction, which no registry serves: the density of the
   normal distribution with the given mean and standard deviation. */
package com.ideit.math;

public class NormalFunction implements Function {
    private final double mean, sigma;

    public NormalFunction(double mean, double sigma) {
        this.mean = mean;
        this.sigma = sigma;
    }

    public double getValue(double x) {
        double z = (x - mean) / sigma;
        return Math.exp(-z * z / 2) / (sigma * Math.sqrt(2 * Math.PI));
    }
}
