package com.selverex.lib;

/**
 * This class estimates the rate of movement of the exerciser.
 *
 */
public class ExerciseRateDetection
{
    private static final String TAG = ExerciseRateDetection.class.getSimpleName();

    private double accelNormStDevHat = (double) 1;// Filtered acceleration norm
    // standard deviation
    private double accelNormStDevHatInst = (double) 1;
    private double[][] accelResampled = null;// Accelerometer data
    /**
     * Zero means no beat has been seen yet; computeBeatTime then starts from the first timestamp
     * of the frame.
     */
    private double beatTime = (double) 0;// Time of the last observed movement beat
    private boolean initialFrame = true;// True iff the first frame of model
    // accelerometer data is being analyzed
    private double instantRate = (double) 0;// Instantaneous rate of exercise
    private int numRates;// Number of elements in ratesShort (i.e. exercise
    // rates)
    private int numSamples = 0;
    /**
     * Stays 1 until the first analysed frame, so the first beat search uses ratesShort[1].
     */
    private int posHat = 1;// Index of rateHat in ratesShort
    private double previousAccelNormStDevHat = (double) 1;// Previous value of
    // accelNormStDevHat
    private double probOctave = (double) 1;// Probability that rateHat is the
    // exercise active rate
    private double[] previousRateDist;// Value of rateDist from the previous run
    /**
     * Holds ratesShort.length entries and is overwritten in place by reshapeRateDistVector on
     * every analysed frame.
     */
    private double[] rateDist;// Estimated exercise rate distribution
    private double rateHat;// Exercise rate
    /**
     * Has one more octave than ratesShort, and shares its first ratesShort.length values.
     */
    private double rates[];// Set of possible exercise rates
    private double rmrSpm;
    private double[] ratesShort;

    /**
     * Instantiates a new exercise rate detection.
     */
    public ExerciseRateDetection()
    {
        rates = getRates();
        // A value of -1 means no estimate has been made yet.
        rateHat = -1;
        ratesShort = getRatesShort(rates);
        numRates = ratesShort.length;
        rateDist = new double[ratesShort.length];
        previousRateDist = new double[ratesShort.length];
    }

    /**
     * Given a list of 3-axis model accelerometer data, estimate the rate of
     * exercise movement.
     *
     * @param modelAccelList Model accelerometer data
     */
    public void updateExerciseRate(ModelAccelList modelAccelList)
    {
        if (modelAccelList == null || modelAccelList.getNumSamples() == 0) {
            return;
        }
        // This runs before the length check, so a frame that is too short still replaces
        // accelResampled and numSamples but changes no estimate state.
        convertAccelToDoubleArray(modelAccelList);

        if (modelAccelList.getNumSamples() <= (Params.FS * Params.MIN_WINDOW_WIDTH)) {
            return;
        }
        // Runs before subtractMeans, so beat peaks are found on the raw axis values, using posHat
        // and rateHat from the previous frame.
        computeBeatTime();
        // Must come before the autocorrelation and computeAccelNormStDev, which both assume each
        // axis has zero mean.
        subtractMeans();
        rateDist = reshapeRateDistVector(getExerciseRateDist());
        // previousRateDist is all zeros until one frame has been analysed, so the first frame is
        // not smoothed.
        if (initialFrame == false) {
            filterRateDist();
        }
        computeAccelNormStDev();
        computeAccelNormStDevInst();
        if (initialFrame == false) {
            filterAccelNormStDev();
        }

        // On the first analysed frame the octave window is centred on the peak of the
        // distribution; octave selection then runs on every frame.
        if (initialFrame == true) {
            posHat = HelperClasses.max(rateDist);
            rateHat = ratesShort[posHat];
        }
        selectRateHat();
        // Copies values rather than sharing the array, because rateDist is rewritten in place on
        // the next frame.
        System.arraycopy(rateDist, 0, previousRateDist, 0, rateDist.length);

        previousAccelNormStDevHat = accelNormStDevHat;
        initialFrame = false;

    }

    /**
     * Convert accel to double array.
     *
     * @param modelAccelList the model accel list
     */
    private void convertAccelToDoubleArray(ModelAccelList modelAccelList)
    {
        // Row 0 holds timestamps and rows 1 to 3 hold x, y and z. A new array is allocated for
        // every frame.
        accelResampled = new double[4][modelAccelList.getNumSamples()];
        numSamples = modelAccelList.getNumSamples();
        for (int i = 0; i < numSamples; ++i) {
            accelResampled[0][i] = modelAccelList.getTimestamp(i);
            accelResampled[1][i] = modelAccelList.getX(i);
            accelResampled[2][i] = modelAccelList.getY(i);
            accelResampled[3][i] = modelAccelList.getZ(i);
        }
    }

    /**
     * Subtracts the means of each accelerometer axis from the corresponding
     * axis.
     */
    private void subtractMeans()
    {
        double xMean = HelperClasses.sumArray(accelResampled[1])
                / accelResampled[0].length;
        double yMean = HelperClasses.sumArray(accelResampled[2])
                / accelResampled[0].length;
        double zMean = HelperClasses.sumArray(accelResampled[3])
                / accelResampled[0].length;

        for (int i = 0; i < numSamples; ++i) {
            accelResampled[1][i] = accelResampled[1][i] - xMean;
            accelResampled[2][i] = accelResampled[2][i] - yMean;
            accelResampled[3][i] = accelResampled[3][i] - zMean;
        }
    }

    /**
     * Estimates the exercise rate distribution using autocorrelation.
     *
     * @return Distribution over the set of exercise rates.
     */
    private double[] getExerciseRateDist()
    {
        double rxX[] = AutoCorrelation.getAutoCorrelation(accelResampled[1]);
        double rxY[] = AutoCorrelation.getAutoCorrelation(accelResampled[2]);
        double rxZ[] = AutoCorrelation.getAutoCorrelation(accelResampled[3]);

        // Lag i has numSamples - i overlapping pairs, so dividing by that count averages each lag
        // instead of summing it.
        for (int i = 0; i < numSamples; ++i) {
            rxX[i] = rxX[i] / (numSamples - i);
            rxY[i] = rxY[i] / (numSamples - i);
            rxZ[i] = rxZ[i] / (numSamples - i);

        }
        // Gives seconds per sample. For example, 100 samples whose timestamps span 2 s give 0.02
        // s.
        double frameDuration = (accelResampled[0][numSamples - 1] - accelResampled[0][0])
                / numSamples / (double)Params.TIME_SCALE;
        int maxLen = (int) Math.round(60.0 / rates[0] / frameDuration);
        int minLen = (int) Math.round(60.0 / rates[rates.length - 1]
                / frameDuration);
        // minLen is the lag, in samples, of the fastest rate, and is at least 1. numSamples must
        // exceed it, or rxNorm gets a negative size.
        minLen = Math.max(minLen, 1);
        // rxNorm[k] holds the summed x, y and z autocorrelation at lag k + minLen.
        double rxNorm[] = new double[numSamples - minLen];
        for (int i = minLen; i < numSamples; ++i) {
            rxNorm[i - minLen] = rxX[i] + rxY[i] + rxZ[i];
        }
        // Form rate distribution from autocorrelation
        double rateDist[] = new double[rates.length];
        for (int i = 0; i < rates.length; ++i) {
            int rateIndex = (int) Math.max(
                    1,
                    Math.ceil(60.0 / frameDuration / rates[i] - minLen));
            // Example: rate 120 with 0.02 s per sample gives 25 samples per period. rateIndex is
            // then 25 - minLen, which reads lag 24. Lags past the window are clamped to the last
            // entry of rxNorm.
            rateDist[i] = rxNorm[Math.min(numSamples - minLen, rateIndex) - 1];
        }
        double rateDistMin = rateDist[HelperClasses.min(rateDist)];
        double rateDistMax = rateDist[HelperClasses.max(rateDist)];
        // Scales each bin to [0, 1] before the exponent. If every bin is equal, the range is zero
        // and every bin becomes NaN.
        for (int i = 0; i < rates.length; ++i) {
            rateDist[i] = (rateDist[i] - rateDistMin)
                    / (rateDistMax - rateDistMin);
            rateDist[i] = Math.pow(rateDist[i], Params.RATE_DIST_EXP);
            // REG lifts the minimum bin off zero before the distribution is normalised to sum to
            // 1.
            rateDist[i] = rateDist[i] + Params.REG;
        }

        double rateDistSum = HelperClasses.sumArray(rateDist);
        for (int i = 0; i < rates.length; ++i) {
            rateDist[i] = rateDist[i] / rateDistSum;
        }
        return rateDist;
    }

    /**
     * Reshapes the passed-in long-format rate distribution to the dimension of
     * ratesShort by folding the highest octave onto the two octaves below it.
     *
     * @param hLong Long-format rate distribution
     * @return hShort Short-format rate distribution
     */
    private double[] reshapeRateDistVector(double[] hLong)
    {
        // hShort is the rateDist field itself, so the result is written in place. hLong must be a
        // different array.
        double[] hShort = rateDist;

        // Copy over the entries covered by ratesShort
        for (int i = 0; i < ratesShort.length; ++i) {
            hShort[i] = hLong[i];
        }
        // Add the highest octave to each of the two octaves below it
        for (int i = 0; i < Params.NUM_BINS_PER_OCTAVE; ++i) {
            // Needs NUM_OCTAVES of at least 3. Example: with 4 octaves of 12 bins, long bin 36 + i
            // is added to short bins 12 + i and 24 + i.
            hShort[i + (Params.NUM_OCTAVES - 3) * Params.NUM_BINS_PER_OCTAVE] += hLong[i
                    + (Params.NUM_OCTAVES - 1) * Params.NUM_BINS_PER_OCTAVE];
            hShort[i + (Params.NUM_OCTAVES - 2) * Params.NUM_BINS_PER_OCTAVE] += hLong[i
                    + (Params.NUM_OCTAVES - 1) * Params.NUM_BINS_PER_OCTAVE];
        }

        // Renormalise, because the top octave has been counted twice.
        double hShortSum = HelperClasses.sumArray(hShort);
        for (int i = 0; i < ratesShort.length; ++i) {
            hShort[i] = hShort[i] / hShortSum;
        }
        return hShort;
    }

    /**
     * Perform filtering of the rate distribution by averaging with the previous
     * rate distribution.
     */
    private void filterRateDist()
    {
        for (int i = 0; i < rateDist.length; ++i) {
            // Weighted geometric mean, prev^FILT_CONST * cur^(1 - FILT_CONST). REG keeps both logs
            // finite when a bin is zero. The result is not renormalised.
            rateDist[i] = Math.exp(Params.FILT_CONST
                    * Math.log(Params.REG + previousRateDist[i]) + (1 - Params.FILT_CONST)
                    * Math.log(Params.REG + rateDist[i]));
        }
    }

    /**
     * Compute the standard deviation of the norms of the model accelerometer
     * data.
     */
    private void computeAccelNormStDev()
    {
        // The mean of squares equals the variance only because subtractMeans has already zeroed
        // each axis mean. This replaces the smoothed value before filterAccelNormStDev mixes in
        // the previous one.
        double xSS = 0;
        for (int i = 0; i < accelResampled[0].length; ++i) {
            xSS += accelResampled[1][i] * accelResampled[1][i];
        }
        xSS = xSS / accelResampled[0].length;
        double ySS = 0;
        for (int i = 0; i < accelResampled[0].length; ++i) {
            ySS += accelResampled[2][i] * accelResampled[2][i];
        }
        ySS = ySS / accelResampled[0].length;
        double zSS = 0;
        for (int i = 0; i < accelResampled[0].length; ++i) {
            zSS += accelResampled[3][i] * accelResampled[3][i];
        }
        zSS = zSS / accelResampled[0].length;
        accelNormStDevHat = Math.sqrt(xSS + ySS + zSS);
    }

    /**
     * Compute instantaneous st dev.
     */
    private void computeAccelNormStDevInst()
    {
        int numInstSamples = 0;
        // Uses only the most recent FS samples, or all of them if the frame is shorter.
        if (numSamples > Params.FS) {
            numInstSamples = Params.FS;
        } else {
            numInstSamples = numSamples;
        }
        // The tail is re-centred on its own means, because subtracting the whole-frame mean does
        // not make the tail mean zero.
        double xMean = 0;
        for (int i = 0; i < numInstSamples; ++i) {
            xMean += accelResampled[1][numSamples - numInstSamples + i];
        }
        xMean = xMean / numInstSamples;

        double yMean = 0;
        for (int i = 0; i < numInstSamples; ++i) {
            yMean += accelResampled[2][numSamples - numInstSamples + i];
        }
        yMean = yMean / numInstSamples;

        double zMean = 0;
        for (int i = 0; i < numInstSamples; ++i) {
            zMean += accelResampled[3][numSamples - numInstSamples + i];
        }
        zMean = zMean / numInstSamples;

        double xV = 0;
        for (int i = 0; i < numInstSamples; ++i) {
            xV += (accelResampled[1][numSamples - numInstSamples + i] - xMean)
                    * (accelResampled[1][numSamples - numInstSamples + i] - xMean);
        }
        xV = xV / numInstSamples;
        double yV = 0;
        for (int i = 0; i < numInstSamples; ++i) {
            yV += (accelResampled[2][numSamples - numInstSamples + i] - yMean)
                    * (accelResampled[2][numSamples - numInstSamples + i] - yMean);
        }
        yV = yV / numInstSamples;
        double zV = 0;
        for (int i = 0; i < numInstSamples; ++i) {
            zV += (accelResampled[3][numSamples - numInstSamples + i] - zMean)
                    * (accelResampled[3][numSamples - numInstSamples + i] - zMean);
        }
        zV = zV / numInstSamples;
        accelNormStDevHatInst = Math.sqrt(xV + yV + zV);
    }

    /**
     * Perform filtering of the standard deviation by averaging with the
     * previous value.
     */
    private void filterAccelNormStDev()
    {
        // Example: FILT_CONST_NORM 0.8, previous 2.0 and current 1.0 give 1.8.
        accelNormStDevHat = Params.FILT_CONST_NORM * previousAccelNormStDevHat
                + (1 - Params.FILT_CONST_NORM) * accelNormStDevHat;
    }

    /**
     * Determines if the rate estimate is in the higher or lower octave and
     * selects the highest probability rate in that octave.
     */
    private void selectRateHat()
    {
        int lowerOctaveStart = 0;
        // This loop has no bound check. It always stops because ratesShort[posHat] itself is at
        // least 3/4 of its own value.
        while (ratesShort[lowerOctaveStart] < ratesShort[posHat] * 3.0 / 4.0) {
            ++lowerOctaveStart;
        }
        int higherOctaveStart = lowerOctaveStart;
        // Together with the loop above, this bounds a window of about [3/4, 3/2) times the current
        // rate. Example: rate 100 gives a window of 75 to 150.
        while ((higherOctaveStart < ratesShort.length)
                && (ratesShort[higherOctaveStart] < ratesShort[posHat] * 3.0 / 2.0)) {
            ++higherOctaveStart;
        }
        int higherOctaveEnd = higherOctaveStart - 1;
        int lowerOctaveEnd = lowerOctaveStart - 1;

        // Find max below the lower octave and from the end of the higher
        // octave onwards
        double maxHigh = -Double.MAX_VALUE;
        int posHigh = 0;
        // The high candidate is the best bin outside the window. The bin at lowerOctaveEnd is in
        // neither set, and the bin at higherOctaveEnd is in the high set.
        for (int i = 0; i < lowerOctaveEnd; ++i) {
            if (rateDist[i] > maxHigh) {
                maxHigh = rateDist[i];
                posHigh = i;
            }
        }
        for (int i = higherOctaveEnd; i < rateDist.length; ++i) {
            if (rateDist[i] > maxHigh) {
                maxHigh = rateDist[i];
                posHigh = i;
            }
        }
        // Find max within lowerOctave
        double maxLow = -Double.MAX_VALUE;
        int posLow = 0;
        // The low candidate is the best bin inside the window, excluding its last bin.
        for (int i = lowerOctaveStart; i < higherOctaveEnd; ++i) {
            if (rateDist[i] > maxLow) {
                maxLow = rateDist[i];
                posLow = i;
            }
        }
        // Computed likelihoods of accelerometer data being generated by low and
        // high octave
        double pLowLikelihood = Math.exp((double)-.5
                * (accelNormStDevHat - (Params.LR_COEFFS_MEAN[0] * ratesShort[posLow] + Params.LR_COEFFS_MEAN[1]))
                * (accelNormStDevHat - (Params.LR_COEFFS_MEAN[0] * ratesShort[posLow] + Params.LR_COEFFS_MEAN[1]))
                / (Params.LR_COEFFS_STD[0] * ratesShort[posLow] + Params.LR_COEFFS_STD[1]));
        // Gaussian-shaped score of the measured spread. Both its mean and its spread term are
        // linear in the candidate rate, and there is no normalising constant.
        double pHighLikelihood = Math.exp((double)-.5
                * (accelNormStDevHat - (Params.LR_COEFFS_MEAN[0] * ratesShort[posHigh] + Params.LR_COEFFS_MEAN[1]))
                * (accelNormStDevHat - (Params.LR_COEFFS_MEAN[0] * ratesShort[posHigh] + Params.LR_COEFFS_MEAN[1]))
                / (Params.LR_COEFFS_STD[0] * ratesShort[posHigh] + Params.LR_COEFFS_STD[1]));

        // Compute joint likelihoods
        // Use a Gaussian prior centered on the middle of the rate range
        double pLow1 = Math.exp(-.5
                * (ratesShort[posLow] - (ratesShort[0] + ratesShort[ratesShort.length - 1]) / 2.0)
                * (ratesShort[posLow] - (ratesShort[0] + ratesShort[ratesShort.length - 1]) / 2.0)
                / 400);
        // The prior variance is 400. A rate 20 away from the middle of the range scores exp(-0.5),
        // about 0.61.
        double pHigh1 = Math.exp(-.5
                * (ratesShort[posHigh] - (ratesShort[0] + ratesShort[ratesShort.length - 1]) / 2.0)
                * (ratesShort[posHigh] - (ratesShort[0] + ratesShort[ratesShort.length - 1]) / 2.0)
                / 400);
        // If both products are zero, postProbOctave below is NaN.
        double pLow = maxLow * pLowLikelihood * pLow1;
        double pHigh = maxHigh * pHighLikelihood * pHigh1;
        // Update octave probability
        double postProbOctave = (pLow / (pLow + pHigh));
        // Two-state forward step: predict with switch probability PROB_OCTAVE_SWITCH, then weight
        // by postProbOctave. Example: probOctave 1, switch 0.1 and post 0.3 give 0.27 / (0.27 +
        // 0.07), about 0.79.
        probOctave = ((probOctave * (1 - Params.PROB_OCTAVE_SWITCH) + (1 - probOctave)
                * (Params.PROB_OCTAVE_SWITCH))
                * postProbOctave / ((probOctave * (1 - Params.PROB_OCTAVE_SWITCH) + (1 - probOctave)
                * (Params.PROB_OCTAVE_SWITCH))
                * postProbOctave + (Params.PROB_OCTAVE_SWITCH * probOctave + (1 - Params.PROB_OCTAVE_SWITCH)
                * (1 - probOctave))
                * (1 - postProbOctave)));
        // Choose rate estimate based on octave probability
        if (probOctave < .5) {
            // Flipped so that probOctave always holds the probability of the chosen octave, which
            // is at least 0.5.
            probOctave = 1 - probOctave;
            posHat = posHigh;
        } else {
            posHat = posLow;
        }

        rateHat = ratesShort[posHat];

    }

    /**
     * Gets the set of exercise rates.
     *
     * @return the rates
     */
    private double[] getRates()
    {
        rates = new double[Params.NUM_OCTAVES * Params.NUM_BINS_PER_OCTAVE];
        int k = 0;
        for (int i = 0; i < Params.NUM_OCTAVES; ++i) {
            for (int j = 0; j < Params.NUM_BINS_PER_OCTAVE; ++j) {
                // Each octave doubles the rate. With 12 bins per octave, bin 12 is 2 * R_MIN. This
                // also assigns the rates field.
                rates[k] = Params.R_MIN * Math.pow(2, (i + (double) j / (double) Params.NUM_BINS_PER_OCTAVE));
                ++k;
            }
        }
        return rates;
    }

    /**
     * Gets the rates of short.
     *
     * @param rates the rates
     * @return the rates of short
     */
    private double[] getRatesShort(double[] rates)
    {
        ratesShort = new double[(Params.NUM_OCTAVES - 1) * Params.NUM_BINS_PER_OCTAVE];
        int k = 0;
        for (int i = 0; i < Params.NUM_OCTAVES - 1; ++i) {
            for (int j = 0; j < Params.NUM_BINS_PER_OCTAVE; ++j) {
                // Uses the same formula as getRates, so ratesShort[k] equals rates[k].
                // reshapeRateDistVector copies by index and relies on this.
                ratesShort[k] = Params.R_MIN * Math.pow(2, (i + (double) j / (Params.NUM_BINS_PER_OCTAVE)));
                ++k;
            }
        }
        return ratesShort;
    }

    /**
     * Finds the peak acceleration norm within each expected beat region and
     * uses the time since the previous beat to compute the instantaneous
     * rate.
     */
    private void computeBeatTime()
    {
        // If no beat is found in this frame, the instant rate stays at the current estimate.
        instantRate = rateHat;
        int maxIndex;
        if (beatTime == 0.0f) {
            beatTime = accelResampled[0][0];
        }
        int searchStart = 0;
        double searchRegionStart = beatTime + 60.0 / ratesShort[posHat]
                * Params.TIME_SCALE * (1 - Params.BEAT_FINDER_FRAC);
        double searchRegionEnd = beatTime + 60.0 / ratesShort[posHat]
                * Params.TIME_SCALE * (1 + Params.BEAT_FINDER_FRAC);

        // The inner scans below have no bound checks. They stay inside the frame because the
        // window end lies before the last timestamp.
        while (searchRegionEnd < accelResampled[0][accelResampled[0].length - 1]) {
            while (accelResampled[0][searchStart] < searchRegionStart) {
                ++searchStart;
            }
            double maxMag = -1E20;
            // If no sample falls inside the window, index 1 is used as the beat.
            maxIndex = 1;
            // Find the largest acceleration norm within the search region
            while (accelResampled[0][searchStart] < searchRegionEnd) {
                if (HelperClasses.getNorm(accelResampled[1][searchStart],
                        accelResampled[2][searchStart],
                        accelResampled[3][searchStart]) > maxMag) {
                    maxMag = HelperClasses.getNorm(accelResampled[1][searchStart],
                            accelResampled[2][searchStart],
                            accelResampled[3][searchStart]);
                    maxIndex = searchStart;
                }
                ++searchStart;
            }
            double dt = accelResampled[0][maxIndex] - beatTime;
            // Skips zero or negative gaps, which would give a division by zero or a negative rate.
            if (dt > + 0) {
                // Converts the gap in timestamp units to a rate per minute. For example, with
                // TIME_SCALE 1000 and dt 500, the rate is 120.
                instantRate = 60*Params.TIME_SCALE / dt;
            }
            beatTime = accelResampled[0][maxIndex];
            // Later windows in this frame also use ratesShort[posHat].
            searchRegionStart = beatTime + 60.0 / ratesShort[posHat] * Params.TIME_SCALE
                    * (1 - Params.BEAT_FINDER_FRAC);
            searchRegionEnd = beatTime + 60.0 / ratesShort[posHat] * Params.TIME_SCALE
                    * (Params.BEAT_FINDER_FRAC + 1);
            // The scan resumes from the last beat rather than from the start of the frame.
            searchStart = maxIndex;

        }

    }

    /**
     * Gets the accel norm st dev hat.
     *
     * @return the accelNormStDevHat
     */
    public double getAccelNormStDevHat()
    {
        return accelNormStDevHat;
    }

    /**
     * Sets the accel norm st dev hat.
     *
     * @param accelNormStDevHat the accelNormStDevHat to set
     */
    public void setAccelNormStDevHat(double accelNormStDevHat)
    {
        this.accelNormStDevHat = accelNormStDevHat;
    }

    /**
     * Gets the accel resampled.
     *
     * @return the accelResampled
     */
    public double[][] getAccelResampled()
    {
        // Returns the live array, so changes made by the caller alter this detector's state.
        return accelResampled;
    }

    /**
     * Sets the accel resampled.
     *
     * @param accelResampled the accelResampled to set
     */
    public void setAccelResampled(double[][] accelResampled)
    {
        this.accelResampled = accelResampled;
    }

    /**
     * Gets the initial frame.
     *
     * @return the initialFrame
     */
    public boolean isInitialFrame()
    {
        return initialFrame;
    }

    /**
     * Sets the initial frame.
     *
     * @param initialFrame the initialFrame to set
     */
    public void setInitialFrame(boolean initialFrame)
    {
        this.initialFrame = initialFrame;
    }

    /**
     * Gets the instant rate.
     *
     * @return the instantRate
     */
    public double getInstantRate()
    {
        return instantRate;
    }

    /**
     * Sets the instant rate.
     *
     * @param instantRate the instantRate to set
     */
    public void setInstantRate(double instantRate)
    {
        this.instantRate = instantRate;
    }

    /**
     * Gets the num rates.
     *
     * @return the numRates
     */
    public int getNumRates()
    {
        return numRates;
    }

    /**
     * Sets the num rates.
     *
     * @param numRates the numRates to set
     */
    public void setNumRates(int numRates)
    {
        this.numRates = numRates;
    }

    /**
     * Gets the num samples.
     *
     * @return the numSamples
     */
    public int getNumSamples()
    {
        return numSamples;
    }

    /**
     * Sets the num samples.
     *
     * @param numSamples the numSamples to set
     */
    public void setNumSamples(int numSamples)
    {
        this.numSamples = numSamples;
    }

    /**
     * Gets the pos hat.
     *
     * @return the posHat
     */
    public int getPosHat()
    {
        return posHat;
    }

    /**
     * Sets the pos hat.
     *
     * @param posHat the posHat to set
     */
    public void setPosHat(int posHat)
    {
        this.posHat = posHat;
    }

    /**
     * Gets the previous accel st dev hat.
     *
     * @return the previousAccelNormStDevHat
     */
    public double getPreviousAccelNormStDevHat()
    {
        return previousAccelNormStDevHat;
    }

    /**
     * Sets the previous accel norm st dev hat.
     *
     * @param previousAccelNormStDevHat the previousAccelNormStDevHat to set
     */
    public void setPreviousAccelNormStDevHat(double previousAccelNormStDevHat)
    {
        this.previousAccelNormStDevHat = previousAccelNormStDevHat;
    }

    /**
     * Gets the st dev of norm of instant accel.
     *
     * @return the accelNormStDevHatInst
     */
    public double getAccelNormStDevHatInst()
    {
        return accelNormStDevHatInst;
    }

    /**
     * Sets the st dev of norm of instant accel.
     *
     * @param accelNormStDevHatInst the accelNormStDevHatInst to set
     */
    public void setAccelNormStDevHatInst(double accelNormStDevHatInst)
    {
        this.accelNormStDevHatInst = accelNormStDevHatInst;
    }

    /**
     * Gets the previous rate dist.
     *
     * @return the previousRateDist
     */
    public double[] getPreviousRateDist()
    {
        return previousRateDist;
    }

    /**
     * Sets the previous rate dist.
     *
     * @param previousRateDist the previousRateDist to set
     */
    public void setPreviousRateDist(double[] previousRateDist)
    {
        this.previousRateDist = previousRateDist;
    }

    /**
     * Gets the prob octave.
     *
     * @return the probOctave
     */
    public double getProbOctave()
    {
        return probOctave;
    }

    /**
     * Sets the prob octave.
     *
     * @param probOctave the probOctave to set
     */
    public void setProbOctave(double probOctave)
    {
        this.probOctave = probOctave;
    }

    /**
     * Sets the rates.
     *
     * @param rates the rates to set
     */
    public void setRates(double[] rates)
    {
        // ratesShort and numRates are not rebuilt, and the rate arrays must stay consistent for
        // reshapeRateDistVector to index correctly.
        this.rates = rates;
    }

    /**
     * Gets the rate dist.
     *
     * @return the rateDist
     */
    public double[] getRateDist()
    {
        return rateDist;
    }

    /**
     * Sets the rate dist.
     *
     * @param rateDist the rateDist to set
     */
    public void setRateDist(double[] rateDist)
    {
        // The next analysed frame writes into this array, so it needs ratesShort.length entries.
        this.rateDist = rateDist;
    }

    /**
     * Gets the rate hat.
     *
     * @return the rateHat
     */
    public double getRateHat()
    {
        return rateHat;
    }

    /**
     * Sets the rate hat.
     *
     * @param rateHat the rateHat to set
     */
    public void setRateHat(double rateHat)
    {
        this.rateHat = rateHat;
    }

    /**
     * Gets the rates short.
     *
     * @return the ratesShort
     */
    public double[] getRatesShort()
    {
        return ratesShort;
    }

    /**
     * Sets the rates short.
     *
     * @param ratesShort the ratesShort to set
     */
    public void setRatesShort(double[] ratesShort)
    {
        this.ratesShort = ratesShort;
    }

    /**
     * Gets the beat time.
     *
     * @return the beatTime
     */
    public double getBeatTime()
    {
        return beatTime;
    }

    /**
     * Sets the beat time.
     *
     * @param beatTime the beatTime to set
     */
    public void setBeatTime(double beatTime)
    {
        this.beatTime = beatTime;
    }

    /**
     * instantRate and accelNormStDevHatInst are not compared.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o instanceof ExerciseRateDetection == false)
            return false;
        ExerciseRateDetection compareERD = (ExerciseRateDetection) o;
        if (!HelperClasses.doubleArrays2DEqual(compareERD.accelResampled,
                accelResampled, .0001))
            return false;
        if (!HelperClasses.doublesEqual(compareERD.accelNormStDevHat,
                accelNormStDevHat, .0001))
            return false;
        // Unlike the other doubles, beatTime is compared exactly.
        if (beatTime != compareERD.beatTime)
            return false;
        if (initialFrame != compareERD.initialFrame)
            return false;
        if (numRates != compareERD.numRates)
            return false;
        if (numSamples != compareERD.numSamples)
            return false;
        if (posHat != compareERD.posHat)
            return false;
        if (!HelperClasses.doublesEqual(compareERD.previousAccelNormStDevHat,
                previousAccelNormStDevHat, .0001))
            return false;
        if (!HelperClasses.doublesEqual(compareERD.probOctave, probOctave,
                .0001))
            return false;
        if (!HelperClasses.doublesEqual(compareERD.rateHat, rateHat, .0001))
            return false;
        if (!HelperClasses.doubleArraysEqual(compareERD.previousRateDist,
                previousRateDist, .0001))
            return false;
        if (!HelperClasses.doubleArraysEqual(compareERD.rateDist, rateDist,
                .0001))
            return false;
        if (!HelperClasses.doubleArraysEqual(compareERD.rates, rates, .0001))
            return false;
        if (!HelperClasses.doubleArraysEqual(compareERD.ratesShort, ratesShort,
                .0001))
            return false;
        return true;
    }
}
