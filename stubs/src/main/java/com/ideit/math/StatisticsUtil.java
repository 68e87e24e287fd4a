/* Stand-in for the maker's com.ideit.math StatisticsUtil, which no registry serves: normal distribution
   helpers. */
package com.ideit.math;

public final class StatisticsUtil {
    private StatisticsUtil() {
    }

    /**
     * The lambda for which a standard normal variable lies within [-lambda, lambda] with the given
     * probability (0 < p < 1), e.g. 1.96 for 0.95; found by bisection on the integrated density.
     */
    public static double findLambda(double p) {
        Function density = new NormalFunction(0, 1);
        double lo = 0, hi = 10;
        for (int i = 0; i < 50; i++) {
            double mid = (lo + hi) / 2;
            if (new NumericalIntegral(density, -mid, mid, 2000).getIntegralValue() < p)
                lo = mid;
            else
                hi = mid;
        }
        return (lo + hi) / 2;
    }
}
