package com.selverex.lib;

/**
 * Exercise rate distribution based on cross correlation.
 */
public class ExerciseRateDistribution
{

    /**
     * Gets the exercise rate distribution cross correlation function.
     *
     * @param modelAccelList the model accel list
     * @param rateDist the rate dist
     * @return always null
     */
    public static double[] getExerciseRateDistCCF(ModelAccelList modelAccelList, double[] rateDist)
    {
        // Always returns null, so callers must handle a null result.
        return null;
    }
} // end of class
