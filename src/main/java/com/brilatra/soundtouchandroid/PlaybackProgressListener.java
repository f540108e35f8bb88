/*
 * Callbacks reporting playback position with a BPM and a time, and the completion of a mix.
 */
package com.brilatra.soundtouchandroid;

public interface PlaybackProgressListener {
    void onProgressChanged(int currentPosition, double bpmMin, long timeMs);

    void onBpmMixCompleted();
}
