/*
 * Base for playback screens that turns user actions into intents sent with startService to
 * RMRPlaybackService and ExerciseRateDetectionService, without waiting for any result. Each call
 * builds a fresh intent with an action string and extras, so the services must recognise these
 * exact names. setMyBeatMode is the only call that reaches both services. Subclasses share a
 * lazily created Handler and override destroy.
 */
package com.quamevio.quamevio.activities;

import android.content.Intent;
import android.os.Handler;

import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.service.ExerciseRateDetectionService;
import com.quamevio.quamevio.service.RMRPlaybackService;

public abstract class RMRPlayActivity extends BaseActivity {

    /**
     * Play modes sent as the mode extra to both services; only MY_BEAT_STEPS turns step detection
     * on.
     */
    public static final int STANDARD = 0;
    public static final int MY_BEAT_MANUAL = 1;
    public static final int MY_BEAT_STEPS = 2;

    protected Handler mHandler;

    /**
     * Three requests go out in order: counting mode with the mix, then start or pause of
     * detection, then the play mode to the playback service.
     */
    public void setMyBeatMode(int mode, RMRMix rmrMix) {
        Intent intent = new Intent(RMRPlayActivity.this, ExerciseRateDetectionService.class);
        intent.setAction("com.quamevio.exercisetempo.ACTION_SET_COUNT_MODE");
        intent.putExtra("mix", rmrMix);
        intent.putExtra("mode", mode);
        startService(intent);

        // Steps are counted only while the steps mode is on.
        intent = new Intent(RMRPlayActivity.this, ExerciseRateDetectionService.class);
        intent.setAction(mode == MY_BEAT_STEPS ? ExerciseRateDetectionService.ACTION_START_DETECTION
                : ExerciseRateDetectionService.ACTION_PAUSE_DETECTION);
        startService(intent);

        intent = new Intent(RMRPlayActivity.this, RMRPlaybackService.class);
        intent.setAction("com.quamevio.quamevio.SET_PLAY_MODE");
        intent.putExtra("mode", mode);
        startService(intent);
    }

    public void finishPlayback() {
        // The go-to-fragment preference is stored before the FINISH request is sent.
        RMRPreferences.setGoToFragment(RMRPlayActivity.this, 13);
        Intent intent = new Intent(RMRPlayActivity.this, RMRPlaybackService.class);
        intent.setAction("com.quamevio.quamevio.FINISH");
        startService(intent);
    }

    public void startMixStream(final RMRMix rmrMix, final int startPosition) {
        Intent intent = new Intent(RMRPlayActivity.this, RMRPlaybackService.class);
        intent.setAction("com.quamevio.quamevio.NEW_MIX_STREAM");
        intent.putExtra("mix", rmrMix);
        intent.putExtra("startPosition", startPosition);
        startService(intent);
    }

    /**
     * play and pause send the same PLAY_PAUSE action with no extras, so the service's own state
     * decides the result.
     */
    public void play() {
        Intent intent = new Intent(RMRPlayActivity.this, RMRPlaybackService.class);
        intent.setAction("com.quamevio.quamevio.PLAY_PAUSE");
        startService(intent);
    }

    public void pause() {
        Intent intent = new Intent(RMRPlayActivity.this, RMRPlaybackService.class);
        intent.setAction("com.quamevio.quamevio.PLAY_PAUSE");
        startService(intent);
    }

    public void restart() {
        Intent intent = new Intent(RMRPlayActivity.this, RMRPlaybackService.class);
        intent.setAction("com.quamevio.quamevio.RESTART");
        startService(intent);
    }

    public void seekTo(float percentage) {
        Intent intent = new Intent(RMRPlayActivity.this, RMRPlaybackService.class);
        intent.setAction("com.quamevio.quamevio.SEEK_TO");
        intent.putExtra("percentage", percentage);
        startService(intent);
    }

    public void skip() {
        Intent intent = new Intent(RMRPlayActivity.this, RMRPlaybackService.class);
        intent.setAction("com.quamevio.quamevio.SKIP");
        startService(intent);
    }

    public void updateTempo(float bpmPercentage) {
        Intent intent = new Intent(RMRPlayActivity.this, RMRPlaybackService.class);
        intent.setAction("com.quamevio.quamevio.UPDATE_BPM");
        // The cast drops the fraction, so 87.9 is sent as 87.
        intent.putExtra("bpmPercentage", (int) bpmPercentage);
        startService(intent);
    }

    public Handler getHandler() {
        // The no-argument Handler binds to the calling thread's Looper, so the first call must
        // come from a thread that has one.
        if (mHandler == null) {
            mHandler = new Handler();
        }

        return mHandler;
    }

    /**
     * Releases what the screen holds when it is destroyed; the subclasses that hold something
     * override it.
     */
    public void destroy() {
    }
}
