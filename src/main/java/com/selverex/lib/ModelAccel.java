package com.selverex.lib;

import java.util.Arrays;

/**
 * Accelerometer data sensed from this model exercisers movement at a particular instant.
 */
public class ModelAccel
{
    /**
     * The tag.
     */
    public static final String TAG = ModelAccel.class.getSimpleName();

    private long[] timestamp;
    private double[] x;

    private double[] y;
    private double[] z;
    private int arraySize;

    /**
     * Creates empty sample buffers of the given capacity.
     *
     * @param numSamples The number of (timestamp, x, y, z) samples in the corresponding frame
     */
    public ModelAccel(int numSamples)
    {
        // Capacity is fixed here. A negative count throws NegativeArraySizeException.
        timestamp = new long[numSamples];
        x = new double[numSamples];
        y = new double[numSamples];
        z = new double[numSamples];
        arraySize = 0;
    }

    /**
     * Add a 3-axis accelerometer sample from this model exerciser.
     * Samples beyond the capacity are ignored.
     *
     * @param timestamp Timestamp when the sample was taken.
     * @param x         X acceleration.
     * @param y         Y acceleration.
     * @param z         Z acceleration.
     */
    public void addSample(long timestamp, double x, double y, double z)
    {
        // Samples past the capacity are dropped silently, and arraySize never exceeds the
        // capacity.
        if (arraySize < this.timestamp.length)
        {
            this.timestamp[arraySize] = timestamp;
            this.x[arraySize] = x;
            this.y[arraySize] = y;
            this.z[arraySize] = z;
            ++arraySize;
        }
    }

    /**
     * Get all the sample timestamps.
     *
     * @return the timestamps.
     */
    public long[] getTimestamp()
    {
        // This and the other array getters return the backing arrays at full capacity. Only the
        // first getArraySize() entries hold samples, and the rest stay zero.
        return timestamp;
    }

    /**
     * Get all the sample X acceleration values.
     *
     * @return the X acceleration values.
     */
    public double[] getX()
    {
        return x;
    }

    /**
     * Get all the sample Y acceleration values.
     *
     * @return the Y acceleration values.
     */
    public double[] getY()
    {
        return y;
    }

    /**
     * Get all the sample Z acceleration values.
     *
     * @return the Z acceleration values.
     */
    public double[] getZ()
    {
        return z;
    }

    public int getArraySize()
    {
        return arraySize;
    }



    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o instanceof ModelAccel == false)
            return false;
        ModelAccel compareAccel = (ModelAccel) o;
        // The arrays are compared in full, including unused slots, so equal samples held at
        // different capacities are not equal.
        if (arraySize != compareAccel.arraySize)
            return false;
        if (!Arrays.equals(timestamp, compareAccel.timestamp))
            return false;
        if (!Arrays.equals(x, compareAccel.x))
            return false;
        if (!Arrays.equals(y, compareAccel.y))
            return false;
        if (!Arrays.equals(z, compareAccel.z))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        // Uses the same fields as equals, so equal objects hash alike.
        int result = timestamp != null ? Arrays.hashCode(timestamp) : 0;
        result = 31 * result + (x != null ? Arrays.hashCode(x) : 0);
        result = 31 * result + (y != null ? Arrays.hashCode(y) : 0);
        result = 31 * result + (z != null ? Arrays.hashCode(z) : 0);
        result = 31 * result + arraySize;
        return result;
    }
} // end of class
