package com.selverex.lib;

/**
 * The autocorrelation of a signal.
 */
public class AutoCorrelation {

    /**
     * Sums x[i] * x[i + lag] for every lag from 0 to the signal's length - 1; the sums are not
     * averaged, so callers divide each by its number of pairs.
     */
    public static double[] getAutoCorrelation(double[] x) {
        double[] rx = new double[x.length];
        for (int lag = 0; lag < x.length; lag++) {
            double sum = 0;
            for (int i = 0; i + lag < x.length; i++) {
                sum += x[i] * x[i + lag];
            }
            rx[lag] = sum;
        }
        return rx;
    }
}
