/*
 * A checked exception that carries a numeric status code and builds its message from that code
 * only when getMessage is called; the texts describe audio channel and output errors, one of them
 * naming BASS_Start.
 */
package com.quamevio.quamevio.player;

public class RMRPlayerException extends Exception {

    private int code;

    public RMRPlayerException(int status){
        code = status;
    }

    @Override
    public String getMessage() {
        // Codes other than the seven listed give an empty string rather than null, so callers can
        // print the message without a null check.
        switch (code){
            case 1:
                return "Memory error";
            case 4:
                return "Buffer lost";
            case 5:
                return "Handle is not a valid channel";
            case 9:
                return "The output is paused/stopped, use BASS_Start to start it";
            case 14:
                return "The channel is already paused.";
            case 24:
                return "The channel is not playing (or handle is not a valid channel).";
            case 38:
                return "The channel is not playable; it is a \"decoding channel\"";
            default:
                return "";
        }
    }
}
