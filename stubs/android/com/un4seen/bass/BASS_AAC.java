package com.un4seen.bass;

/**
 * Stand-in for the BASS AAC add-on: AAC streams open like any other (see {@link BASS}).
 */
public class BASS_AAC {

    public static int BASS_AAC_StreamCreateURL(String url, int offset, int flags, BASS.DOWNLOADPROC proc, Object user) {
        return BASS.streamCreateURL(url, proc, user);
    }

    public static int BASS_AAC_StreamCreateFile(String file, long offset, long length, int flags) {
        return BASS.BASS_StreamCreateFile(file, offset, length, flags);
    }
}
