package com.un4seen.bass;

/**
 * Stand-in for the BASS FX add-on: a tempo channel is the source channel itself, whose tempo
 * attribute changes the speed its position advances at (see {@link BASS}).
 */
public class BASS_FX {

    public static final int BASS_FX_FREESOURCE = 0x10000;
    public static final int BASS_ATTRIB_TEMPO = 0x10000;

    public static int BASS_FX_TempoCreate(int channel, int flags) {
        return BASS.get(channel) == null ? 0 : channel;
    }

    public static boolean BASS_FX_BPM_Free(int handle) {
        return true;
    }
}
