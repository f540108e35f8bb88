/*
 * Keeps one error code for all threads, where the native library keeps the last error for each
 * thread.
 */
package com.un4seen.bass;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the BASS native audio engine (a proprietary device library that can't be had
 * here). It decodes and sounds nothing: a channel is a stream it fetches through the code's
 * download callback, or a local file, with a play state, a volume, a tempo and a position that
 * advances with the clock, faster or slower by the tempo. Positions in bytes stand for 16-bit
 * stereo at 44.1 kHz.
 */
public class BASS {

    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_INIT = 8;
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_FILEOPEN = 2;

    public static final int BASS_CONFIG_NET_PREBUF = 15;
    public static final int BASS_CONFIG_NET_PLAYLIST = 21;
    public static final int BASS_STREAM_DECODE = 0x200000;
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_SYNC_END = 2;
    public static final int BASS_FILEPOS_CURRENT = 0;
    public static final int BASS_FILEPOS_END = 2;
    public static final int BASS_FILEPOS_BUFFER = 5;

    /**
     * Every channel converts at 44100 four-byte frames a second, whatever its format; the native
     * library uses each channel's own format, and the handle passed to the conversions below is
     * ignored.
     */
    private static final double BYTES_PER_SECOND = 44100 * 4;

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    /** One stream: what has arrived of it, and where playback stands. */
    static final class Channel {
        volatile long downloaded;
        volatile long total = -1;
        volatile boolean closed;
        boolean playing;
        double position;
        long playingSince;
        float tempo;

        synchronized double position() {
            if (!playing) {
                return position;
            }
            long now = System.currentTimeMillis();
            // Playback time is wall-clock time scaled by the tempo percent: at tempo 50, two
            // seconds of play add three. Nothing stops it at the stream's end.
            position += (now - playingSince) / 1000.0 * (1 + tempo / 100.0);
            playingSince = now;
            return position;
        }

        synchronized void setPlaying(boolean play) {
            position();
            playing = play;
            playingSince = System.currentTimeMillis();
        }

        synchronized void seek(double seconds) {
            position();
            position = seconds;
        }
    }

    static final Map<Integer, Channel> channels = new HashMap<>();
    private static int nextHandle = 1;
    private static int errorCode = BASS_OK;
    private static boolean initialized;
    private static float volume = 1f;

    static synchronized int add(Channel channel) {
        int handle = nextHandle++;
        channels.put(handle, channel);
        errorCode = BASS_OK;
        return handle;
    }

    static synchronized Channel get(int handle) {
        Channel channel = channels.get(handle);
        errorCode = channel == null ? BASS_ERROR_HANDLE : BASS_OK;
        return channel;
    }

    /**
     * Always succeeds whatever the device, rate and flags, where the native call fails when the
     * device can't be set up.
     */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        initialized = true;
        return true;
    }

    public static synchronized boolean BASS_Free() {
        for (Channel channel : channels.values()) {
            channel.closed = true;
        }
        channels.clear();
        initialized = false;
        return true;
    }

    /**
     * Each option is ignored and reported as set.
     */
    public static boolean BASS_SetConfig(int option, int value) {
        return true;
    }

    public static int BASS_ErrorGetCode() {
        return errorCode;
    }

    public static synchronized float BASS_GetVolume() {
        return volume;
    }

    public static synchronized boolean BASS_SetVolume(float newVolume) {
        volume = Math.max(0f, Math.min(1f, newVolume));
        return true;
    }

    /**
     * Opens any existing file whatever its format, offset, length or flags, even before BASS_Init,
     * unlike the native call.
     */
    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        File f = new File(file);
        if (!f.isFile()) {
            errorCode = BASS_ERROR_FILEOPEN;
            return 0;
        }
        Channel channel = new Channel();
        channel.total = f.length();
        channel.downloaded = f.length();
        return add(channel);
    }

    /** Tracker modules are not among the formats this stand-in opens. */
    public static int BASS_MusicLoad(String file, long offset, int length, int flags, int freq) {
        errorCode = BASS_ERROR_FILEOPEN;
        return 0;
    }

    /**
     * Fetches the address on its own thread, handing each chunk to the callback and a null buffer
     * at the end.
     */
    static int streamCreateURL(final String url, final DOWNLOADPROC proc, final Object user) {
        if (!initialized) {
            errorCode = BASS_ERROR_INIT;
            return 0;
        }
        final Channel channel = new Channel();
        int handle = add(channel);
        Thread fetch = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    channel.total = connection.getContentLengthLong();
                    try (InputStream in = connection.getInputStream()) {
                        byte[] chunk = new byte[16 * 1024];
                        for (int n; !channel.closed && (n = in.read(chunk)) > 0; ) {
                            if (proc != null) {
                                proc.DOWNLOADPROC(ByteBuffer.wrap(chunk, 0, n), n, user);
                            }
                            channel.downloaded += n;
                        }
                    }
                    if (channel.total < 0) {
                        channel.total = channel.downloaded;
                    }
                    if (proc != null && !channel.closed) {
                        proc.DOWNLOADPROC(null, 0, user);
                    }
                } catch (Exception e) {
                    channel.total = Math.max(channel.downloaded, 1);
                }
            }
        }, "BASS-download");
        fetch.setDaemon(true);
        fetch.start();
        return handle;
    }

    public static synchronized boolean BASS_StreamFree(int handle) {
        Channel channel = channels.remove(handle);
        if (channel != null) {
            channel.closed = true;
        }
        return channel != null;
    }

    /**
     * BASS_FILEPOS_BUFFER and BASS_FILEPOS_CURRENT give the bytes that have arrived,
     * BASS_FILEPOS_END the stream's size (1 while it is unknown).
     */
    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        Channel channel = get(handle);
        if (channel == null) {
            return -1;
        }
        if (mode == BASS_FILEPOS_END) {
            return channel.total > 0 ? channel.total : 1;
        }
        return channel.downloaded;
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = get(handle);
        if (channel == null) {
            return false;
        }
        if (restart) {
            channel.seek(0);
        }
        channel.setPlaying(true);
        return true;
    }

    public static boolean BASS_ChannelPause(int handle) {
        Channel channel = get(handle);
        if (channel == null) {
            return false;
        }
        channel.setPlaying(false);
        return true;
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        Channel channel = get(handle);
        // The mode is ignored; the position is always in bytes.
        return channel == null ? -1 : (long) (channel.position() * BYTES_PER_SECOND);
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel channel = get(handle);
        if (channel == null) {
            return false;
        }
        channel.seek(pos / BYTES_PER_SECOND);
        return true;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        return pos / BYTES_PER_SECOND;
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        return (long) (pos * BYTES_PER_SECOND);
    }

    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Channel channel = get(handle);
        if (channel == null) {
            return false;
        }
        if (attrib == BASS_FX.BASS_ATTRIB_TEMPO) {
            channel.position();
            channel.tempo = value;
        }
        return true;
    }

    /**
     * The stand-in knows no stream's length, so an end sync is accepted and never fires; the
     * service ends a mix from its own length.
     */
    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        return get(handle) == null ? 0 : 1;
    }
}
