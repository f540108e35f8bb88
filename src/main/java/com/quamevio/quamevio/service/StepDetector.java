package com.quamevio.quamevio.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.quamevio.quamevio.interfaces.StepListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds steps in accelerometer readings: a step is the acceleration's magnitude rising clearly
 * above gravity after it has fallen back, at most one every 250 ms.
 */
public class StepDetector implements SensorEventListener {

    /** How far above gravity (m/s²) the magnitude must rise to count as a step. */
    private static final float RISE = 1.5f;
    /** How close to gravity it must come back before the next step can count. */
    private static final float FALL = 0.5f;
    private static final long MIN_STEP_NANOS = 250_000_000L;

    private final List<StepListener> stepListeners = new ArrayList<>();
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
        float x = event.values[0], y = event.values[1], z = event.values[2];
        float excess = (float) Math.sqrt(x * x + y * y + z * z) - 9.81f;
        if (armed && excess > RISE && (lastStepNanos == 0 || event.timestamp - lastStepNanos >= MIN_STEP_NANOS)) {
            armed = false;
            lastStepNanos = event.timestamp;
            for (StepListener listener : stepListeners) {
                listener.onStep(event);
            }
        } else if (!armed && excess < FALL) {
            armed = true;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
