package com.quamevio.quamevio.interfaces;

import android.hardware.SensorEvent;

/**
 * Told of each step the step detector finds.
 */
public interface StepListener {
    void onStep(SensorEvent event);
    void passValue();
}
