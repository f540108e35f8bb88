package com.selverex.lib;

/**
 * Turns irregularly timed samples into a fixed-rate series by linear interpolation.
 */
public class ResampleAccel {




    // populate resampledBuffer with resampled data
    public static void resampleAccelData(ModelAccelList accelBuffer, ModelAccelList resampledBuffer) {

        long latestBufferedTimestamp;

        // ensure we have buffered data to resample (e.g. will skip on first pass)
        if (accelBuffer.getNumSamples() != 0) {

            // get the timestamp of the latest sample in the buffer
            latestBufferedTimestamp = accelBuffer.getTimestamp(accelBuffer.getNumSamples() - 1);

            // ensure we have a minimum timescale over which to resample
            if ((latestBufferedTimestamp - accelBuffer.getTimestamp(0)) >= Params.TIME_SCALE) {

                long previousResamplePt, nextResamplePt;
                double x0, y0, z0, x1, y1, z1, t0, t1, x, y, z;

                if (resampledBuffer.getNumSamples() == 0) {

                   // add our first sample - where samples begin in accelBuffer
                   int i;
                   // The first resampled point is the first raw sample with a nonzero timestamp.
                   for (i = 0; accelBuffer.getTimestamp(i) == 0; i++) {}
                   // Chunks of FS samples hold one second each at the 20 ms step.
                   resampledBuffer.addSample(accelBuffer.getTimestamp(i), accelBuffer.getX(i), accelBuffer.getY(i), accelBuffer.getZ(i), Params.FS);
                }

                // while expected and actual timescales aren't lining up
                while (conditionMetric(accelBuffer, resampledBuffer) > 1) {

                    // add sample in new resampled array to fit our resampling constraint
                    previousResamplePt = resampledBuffer.getTimestamp(resampledBuffer.getNumSamples() - 1); // Latest entry into our resampledBuffer
                    nextResamplePt = previousResamplePt +  (Params.TIME_SCALE / Params.FS);
                    // Moves index to the first raw sample after nextResamplePt, so samples index -
                    // 1 and index bracket it. conditionMetric > 1 implies a raw sample more than
                    // 20 ms past the last resampled one, so this loop ends.
                    while (accelBuffer.getTimestamp(accelBuffer.getIndex()) <= nextResamplePt) {
                        accelBuffer.incrementIndex();
                    }
                    // Keeps index - 1 from going negative.
                    int accelBufferCumIndexSafe = Math.max(1, accelBuffer.getIndex());

                    // "line" is formed from two data points, interpolate at the desired time
                    t0 = accelBuffer.getTimestamp(accelBufferCumIndexSafe - 1);
                    t1 = accelBuffer.getTimestamp(accelBufferCumIndexSafe);
                    x0 = accelBuffer.getX(accelBufferCumIndexSafe - 1);
                    x1 = accelBuffer.getX(accelBufferCumIndexSafe);
                    // With t0 = 100, t1 = 130 and a target of 120, the weights are 10/30 on x0 and
                    // 20/30 on x1.
                    x = (x0 * (t1 - nextResamplePt) + x1 * (nextResamplePt - t0)) / (t1 - t0);

                    y0 = accelBuffer.getY(accelBufferCumIndexSafe - 1);
                    y1 = accelBuffer.getY(accelBufferCumIndexSafe);
                    y = (y0 * (t1 - nextResamplePt) + y1 * (nextResamplePt - t0)) / (t1 - t0);
                    z0 = accelBuffer.getZ(accelBufferCumIndexSafe - 1);
                    z1 = accelBuffer.getZ(accelBufferCumIndexSafe);
                    z = (z0 * (t1 - nextResamplePt) + z1 * (nextResamplePt - t0)) / (t1 - t0);

                    // add resampled sample to resampledBuffer
                    resampledBuffer.addSample(nextResamplePt, x, y, z, Params.FS);

                }

                // from the original array, remove samples that aren't needed any more for resampling
                while (accelBuffer.getIndex() > accelBuffer.getCumModelAccelListSizes().get(1)) {

                    // remove oldest chunk
                    accelBuffer.removeChunk();
                }



                // retain a reasonably sized signal in resampledBuffer buffer
                while (resampledBuffer.getNumChunks() > Params.WINDOW_WIDTH) {
                    // Drops the oldest chunks first, keeping at most WINDOW_WIDTH.
                    resampledBuffer.removeChunk();
                }

            }
        }
    } // end resampleAccelData()



    // check whether condition for our resampling is met
    private static double conditionMetric(ModelAccelList unsampledBuffer, ModelAccelList sampledBuffer) {

        long tNew, tResampled;
        double diff;

        tNew = unsampledBuffer.getTimestamp(unsampledBuffer.getNumSamples() - 1);
        tResampled = sampledBuffer.getTimestamp(sampledBuffer.getNumSamples()- 1);
        // Gap in seconds between the newest raw and newest resampled timestamps.
        diff = (double) (tNew - tResampled) / Params.TIME_SCALE;

        // With 120 resampled samples, 120 % 50 = 20, so 0.4 is added.
        diff = diff + (double) (sampledBuffer.getNumSamples() % Params.FS) / Params.FS; // add the fraction of the current period filled in the resampled buffer

        return diff;
    }




}
