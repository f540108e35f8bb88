package com.brilatra.soundtouchandroid;

/**
 * A failure of the time-stretching audio pipeline, such as an undecodable chunk.
 */
public class SoundTouchAndroidException extends Exception {

    public SoundTouchAndroidException(String message) {
        super(message);
    }
}
