/*
 * Tuning constants held in public static, non-final fields, so any code can reassign them at run
 * time. Resampling places a point every TIME_SCALE / FS = 1000 / 50 = 20 time units (integer
 * division), gives each new resampled chunk FS slots, and keeps at most WINDOW_WIDTH chunks.
 */
package com.selverex.lib;

public class Params {

    // resampling params
    public static int FS = 50;
    public static int WINDOW_WIDTH = 6;
    public static int TIME_SCALE = 1000;   // time scaling factor (1000ms/s)
    public static int MIN_WINDOW_WIDTH = 3;

    public static double INCREMENT = 1;
    public static int NUM_BINS_PER_OCTAVE = 80;

    public static int NUM_OCTAVES = 4;
    public static double[] LR_COEFFS_MEAN = {.1417, -3.0107};
    public static double[] LR_COEFFS_STD = {.0312, -.2744};
    public static double FILT_CONST = .5;
    public static double RATE_DIST_EXP = 6;
    public static double REG = .001;
    public static double PROB_OCTAVE_SWITCH = 1 * .0001; // octave multiplied by base probability of switch
    public static double BEAT_FINDER_FRAC = .1;
    public static double R_MIN = 25. / 2;

    // normalization constant
    public static double FILT_CONST_NORM = .5;


}
