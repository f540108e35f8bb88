/*
 * Contract for a decoder that returns audio in byte chunks and reports duration, position, format
 * and end of stream.
 */
package com.brilatra.soundtouchandroid;

public interface Mp3Decoder {

    long getDuration();

    long getPlayedDuration();

    int getSamplingRate();

    int getChannels();

    boolean sawOutputEOS();

    void resetEOS();

    void close();

    void seek(long timeMs);

    byte[] decodeChunk() throws SoundTouchAndroidException;
}
