/*
 * Single callback fired when an audio track finishes playing.
 */
package com.quamevio.quamevio.interfaces;

public interface OnCompletedAudioTrackListener {
    public void onCompleted();
}
