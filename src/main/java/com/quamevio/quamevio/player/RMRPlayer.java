/*
 * Declares integer state codes for a player, from idle through paused, and the fields holding its
 * current state, player info, mix, play mode and channel.
 */
package com.quamevio.quamevio.player;

import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRPlayerInfo;

public class RMRPlayer {

    protected static final int STATE_IDLE = 0;
    protected static final int STATE_BUFFERING = 1;
    protected static final int STATE_READY = 2;
    protected static final int STATE_PLAYING = 3;
    protected static final int STATE_PAUSED = 4;
    private static final long PLAYBACK_ACTIONS = 6L;

    private int currentState;
    private RMRPlayerInfo playerInfo;
    private RMRMix rmrMix;

    private int playMode;
    private int mChannel;

}
