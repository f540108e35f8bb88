/*
 * Callbacks a BPM dialog uses to play the mix, preview a sample at a given tempo and stop that
 * preview.
 */
package com.quamevio.quamevio.interfaces;

public interface BpmDialogListener {
    void playBpmMix();
    void playBpmSample(float bpm);
    void stopBpmSample();
}
