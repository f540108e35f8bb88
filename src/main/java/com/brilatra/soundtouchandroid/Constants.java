package com.brilatra.soundtouchandroid;

public class Constants {
    /**
     * The default buffer size
     */
    public final static int DEFAULT_BUFFER_SIZE = 4096;
    /**
     * The default bytes per sample
     */
    public final static int DEFAULT_BYTES_PER_SAMPLE = 2;
    /**
     * The maximum chunk size to read
     */
    public static final int MAX_CHUNK_SIZE = 4096;
    /**
     * The buffer size to use for storing data
     */
    public static final int BUFFER_SIZE_TRACK = MAX_CHUNK_SIZE * 8;
    /**
     * The maximum output buffer size
     */
    public static final long MAX_OUTPUT_BUFFER_SIZE = 8192;
}
