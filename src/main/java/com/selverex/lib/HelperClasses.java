package com.selverex.lib;

/**
 * Small numeric helpers for the exercise-rate estimator.
 */
public class HelperClasses {

    /** The index of the largest value (the first one on ties). */
    public static int max(double[] values) {
        int best = 0;
        for (int i = 1; i < values.length; i++) {
            if (values[i] > values[best]) {
                best = i;
            }
        }
        return best;
    }

    /** The index of the smallest value (the first one on ties). */
    public static int min(double[] values) {
        int best = 0;
        for (int i = 1; i < values.length; i++) {
            if (values[i] < values[best]) {
                best = i;
            }
        }
        return best;
    }

    public static double sumArray(double[] values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum;
    }

    /** The length of the vector (x, y, z). */
    public static double getNorm(double x, double y, double z) {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public static boolean doublesEqual(double a, double b, double epsilon) {
        return Math.abs(a - b) <= epsilon;
    }

    public static boolean doubleArraysEqual(double[] a, double[] b, double epsilon) {
        if (a == null || b == null || a.length != b.length) {
            return a == b;
        }
        for (int i = 0; i < a.length; i++) {
            if (!doublesEqual(a[i], b[i], epsilon)) {
                return false;
            }
        }
        return true;
    }

    public static boolean doubleArrays2DEqual(double[][] a, double[][] b, double epsilon) {
        if (a == null || b == null || a.length != b.length) {
            return a == b;
        }
        for (int i = 0; i < a.length; i++) {
            if (!doubleArraysEqual(a[i], b[i], epsilon)) {
                return false;
            }
        }
        return true;
    }
}
