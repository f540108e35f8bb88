package com.quamevio.quamevio.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.quamevio.quamevio.interfaces.StepListener;
import com.quamevio.quamevio.utils.ConfigParams;
import com.selverex.lib.HelperClasses;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Finds steps in accelerometer readings: a step is the acceleration's magnitude rising clearly
 * above gravity after it has fallen back, at most one every 250 ms. It also gives the cadence of
 * the last steps and how much the acceleration varies, which tells walking or running from
 * standing still.
 */
public class StepDetector implements SensorEventListener {

    /** How far above gravity (m/s²) the magnitude must rise to count as a step. */
    private static final float RISE = 1.5f;
    /** How close to gravity it must come back before the next step can count. */
    private static final float FALL = 0.5f;
    private static final long MIN_STEP_NANOS = 250_000_000L;
    /** The cadence is taken over this many of the latest steps. */
    private static final int CADENCE_STEPS = 8;

    private final List<StepListener> stepListeners = new ArrayList<>();
    private final Deque<Long> stepTimes = new ArrayDeque<>();
    private final double[] magnitudes = new double[ConfigParams.ACCEL_BUFFER_SIZE];
    private int samples;
    private boolean armed = true;
    private long lastStepNanos;

    public void addStepListener(StepListener listener) {
        stepListeners.add(listener);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        double magnitude = HelperClasses.getNorm(event.values[0], event.values[1], event.values[2]);
        boolean step;
        synchronized (this) {
            magnitudes[samples++ % magnitudes.length] = magnitude;
            double excess = magnitude - 9.81;
            step = armed && excess > RISE && (lastStepNanos == 0 || event.timestamp - lastStepNanos >= MIN_STEP_NANOS);
            if (step) {
                armed = false;
                lastStepNanos = event.timestamp;
                stepTimes.addLast(event.timestamp);
                if (stepTimes.size() > CADENCE_STEPS) {
                    stepTimes.removeFirst();
                }
            } else if (!armed && excess < FALL) {
                armed = true;
            }
        }
        if (step) {
            for (StepListener listener : stepListeners) {
                listener.onStep(event);
            }
        }
    }

    /**
     * Steps per minute over the latest steps, or 0 before there are two.
     */
    public synchronized double getStepsPerMinute() {
        if (stepTimes.size() < 2) {
            return 0;
        }
        return (stepTimes.size() - 1) * 60e9 / (stepTimes.getLast() - stepTimes.getFirst());
    }

    /**
     * The standard deviation of the acceleration's magnitude over the latest readings.
     */
    public synchronized double getAccelerationStd() {
        int n = Math.min(samples, magnitudes.length);
        if (n == 0) {
            return 0;
        }
        double sum = 0, squares = 0;
        for (int i = 0; i < n; i++) {
            sum += magnitudes[i];
            squares += magnitudes[i] * magnitudes[i];
        }
        double mean = sum / n;
        return Math.sqrt(Math.max(0, squares / n - mean * mean));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
