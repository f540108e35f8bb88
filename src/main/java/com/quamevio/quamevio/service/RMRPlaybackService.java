/*
 * Plays mixes as a started Android service that is driven by intents. handleIntent maps each
 * action string to finishing, killing, starting a mix, play or pause, seeking, restarting,
 * skipping or a tempo change. Audio goes through BASS: a decode stream, read from a local file or
 * from a URL whose downloaded bytes are appended to a cache file, is wrapped in a BASS_FX tempo
 * channel held in mChannel. A Handler loop started in onCreate calls updatePlayer about once a
 * second; it moves currentState, caches finished downloads, advances to the next mix and
 * broadcasts an RMRPlayerInfo. Play, pause, finish and mix changes write play-log rows through
 * QuameVioDb.
 */
package com.quamevio.quamevio.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.PlayDataLog;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRMixTrack;
import com.quamevio.quamevio.models.RMRPlayerInfo;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.receivers.HeadsetButtonsReceiver;
import com.quamevio.quamevio.receivers.HeadsetPlugBroadcastReceiver;
import com.quamevio.quamevio.service.helpers.AudioManagerHelper;
import com.quamevio.quamevio.service.helpers.MediaSessionManager;
import com.quamevio.quamevio.tasks.GetPlayOrder;
import com.quamevio.quamevio.tasks.MixLogBatchTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.StringUtil;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_AAC;
import com.un4seen.bass.BASS_FX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Holds one BASS tempo channel at a time; every path that starts a mix frees the previous stream
 * and BPM state before it creates the next one.
 */
public class RMRPlaybackService extends Service {

    /**
     * Action strings read by handleIntent from onStartCommand; an intent with any other action is
     * only logged.
     */
    public static final String ACTION_FINISH = "com.quamevio.quamevio.FINISH";

    public static final String ACTION_KILL = "com.quamevio.quamevio.KILL";

    public static final String ACTION_NEW_MIX_STREAM = "com.quamevio.quamevio.NEW_MIX_STREAM";

    public static final String ACTION_PAUSE = "com.quamevio.quamevio.PAUSE";

    public static final String ACTION_PLAY = "com.quamevio.quamevio.PLAY";

    public static final String ACTION_PLAY_PAUSE = "com.quamevio.quamevio.PLAY_PAUSE";

    public static final String ACTION_RESTART = "com.quamevio.quamevio.RESTART";

    public static final String ACTION_SEEK_TO = "com.quamevio.quamevio.SEEK_TO";

    public static final String ACTION_SET_PLAY_MODE = "com.quamevio.quamevio.SET_PLAY_MODE";

    public static final String ACTION_SKIP = "com.quamevio.quamevio.SKIP";

    public static final String ACTION_UPDATE_BPM = "com.quamevio.quamevio.UPDATE_BPM";

    /**
     * Sent by broadcastPlayerInfo with the RMRPlayerInfo under the "player_info" extra, about once
     * per second from the update loop.
     */
    public static final String BROADCAST_PLAYER_INFO = "com.quamevio.quamevio.BROADCAST_PLAYER_INFO";

    private static final String TAG = RMRPlaybackService.class.getSimpleName();
    /**
     * Set to true in onCreate and to false in onDestroy, so it tracks the service lifetime rather
     * than whether audio is playing.
     */
    static boolean isRunning = false;

    public static ArrayList<Date> skipTimestamps = new ArrayList<>();

    private AudioManagerHelper mAudioManagerHelper;
    private AudioManager mAudioManager;

    private HeadsetPlugBroadcastReceiver mHeadsetPlugReceiver;

    private MediaSessionManager mMediaSessionManager;

    /**
     * Handle of the BASS_FX tempo channel that wraps the decode stream; play, pause, seek and
     * position calls all use it, and startPlayingStream replaces it for each mix.
     */
    private int mChannel;
    /**
     * Holds one of the STATE_ constants; most public operations check it before touching the
     * channel.
     */
    private int currentState;
    /**
     * Set only through ACTION_SET_PLAY_MODE; it is copied into playerInfo and into the play-log
     * rows.
     */
    private int playMode;

    /**
     * Track listing of internalMix; updatePlayer uses it to find the current track, and skip uses
     * it to find where the next track starts.
     */
    private ArrayList<RMRMixTrack> tracks;
    /**
     * Mix ids in station order as returned by GetPlayOrder, or just the requested mix when that
     * lookup fails or is cancelled; updatePlayer and skip walk it to pick the next mix.
     */
    private ArrayList<Integer> stationPlayQueue;

    private NotificationManager notificationManager;

    /**
     * Keeps startExerciseRateMonitoring from registering the receiver twice, and lets onDestroy
     * and finishPlayback unregister it only when it is registered.
     */
    private boolean myBeatReceiverIsRegistered;
    /**
     * True when the channel reads a local file or the streamed file has been cached; while it is
     * false, updatePlayer computes buffer progress from the network stream.
     */
    private boolean isDownloadedMix;
    private Handler updatePlayerHandler;

    /**
     * rmrMix is the mix the user asked for and seeds the station order; internalMix is the mix
     * actually loaded on the channel, and it differs from rmrMix when the station order starts
     * with another mix.
     */
    private RMRMix rmrMix;
    private RMRMix internalMix;
    private RMRPlayerInfo playerInfo;

    /**
     * prepare sets IDLE and then PREPARED on a successful BASS_Init; startPlayingStream sets
     * BUFFERING and then PREPARED; onDownloadProgress moves to PLAYING or BUFFERING; pause sets
     * PAUSED; finishPlayback sets ENDED.
     */
    public static final int STATE_IDLE = -1;
    public static final int STATE_PREPARED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_BUFFERING = 2;
    public static final int STATE_ENDED = 3;
    public static final int STATE_PAUSED = 4;

    private static final int NOTIFICATION_ID = 156;

    @Override
    public void onCreate() {
        // On Oreo and later the service enters the foreground with a generic notification before
        // any mix is known; prepare later calls startForeground again with the media notification
        // under NOTIFICATION_ID.
        if (RMRUtils.hasOreo()) {
            startForeground(453, new NotificationCompat.Builder(this, "background_tasks")
                    .setContentTitle(getString(R.string.background_service_title))
                    .setContentText(getString(R.string.background_service_text))
                    .build());
        }
        initAudioSession();
        isRunning = true;

        updatePlayerHandler = new Handler();
        // The first run is queued and executes after onCreate returns, so playerInfo and
        // currentState below are already set by then; until a mix is loaded, updatePlayer returns
        // without broadcasting.
        updatePlayerHandler.post(updatePlayerRunnable);

        playerInfo = new RMRPlayerInfo();
        currentState = STATE_IDLE;
    }

    /**
     * When the user removes the app's task, the service stops itself and sends a local "kill_app_"
     * broadcast to receivers inside the app.
     */
    public void onTaskRemoved(Intent rootIntent) {
        if (RMRUtils.hasOreo()) {
            stopForeground(1);
            stopSelf();
        } else stopSelf();
        Intent resultIntent = new Intent("kill_app_");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.sendBroadcast(resultIntent);
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Releases the BASS device and any stream still open on it, so mChannel is no longer valid
        // after this call.
        BASS.BASS_Free();

        if (updatePlayerHandler != null) {
            updatePlayerHandler.removeCallbacksAndMessages(null);
        }

        // unregisterReceiver throws if the receiver is not registered, for example after
        // finishPlayback has already removed it; the exception is absorbed here.
        try {
            unregisterReceiver(mHeadsetPlugReceiver);
        } catch (Exception e) {
            mHeadsetPlugReceiver = null;
        }

        if (mAudioManagerHelper != null) {
            mAudioManagerHelper.setHasAudioFocus(false);
        }

        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(audioFocusChangeListener);
            mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(), HeadsetButtonsReceiver.class.getName()));
            mAudioManager = null;
        }

        if (myBeatReceiverIsRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myBeatBroadcastReceiver);
            myBeatReceiverIsRegistered = false;
        }

        // The stored play queue is emptied whenever the service ends, so the next start begins
        // without a priority queue.
        QuameVioDb.getInstance().clearPlayQueue(getContentResolver());

        rmrMix = null;
        internalMix = null;
        playerInfo = null;
        tracks = null;

        if (RMRUtils.hasOreo()) {
            Log.e("on desttt ", "callededdd-------------");
            stopForeground(true);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service; clients talk to it through intents and
        // listen to its broadcasts.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system restarts the service, the intent can be null, and handleIntent ignores a
        // null intent.
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Does nothing on repeated calls while the receiver is registered; initAudioSession calls it
     * on every audio-session setup.
     */
    private void startExerciseRateMonitoring() {
        if (myBeatReceiverIsRegistered) {
            return;
        }

        // The rate updates carry the elapsed time while a mix plays, in every mode.
        startService(new Intent(this, ExerciseRateDetectionService.class));
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter(ExerciseRateDetectionService.INTENT_ACTION_EXERCISE_RATE_UPDATE);

        lbm.registerReceiver(myBeatBroadcastReceiver, filter);
        myBeatReceiverIsRegistered = true;
    }

    /**
     * On each rate update it fires an interruption when elapsed_time is a positive exact multiple
     * of the interrupt interval and the user is not premium, audio is playing and the user does
     * not own the mix. For example, with an interval of 300, 600 triggers it but 601 does not. It
     * then plays a bundled raw clip with MediaPlayer and ducks the music.
     */
    private BroadcastReceiver myBeatBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (rmrMix != null && internalMix != null) {
                long elapsedTime = intent.getExtras().getLong("elapsed_time");
                if (elapsedTime > 0 && elapsedTime % RMRUtils.getInterruptInterval(RMRPlaybackService.this) == 0 && !RMRUtils.userIsPremium(RMRPlaybackService.this) && isPlaying() && !RMRUtils.userOwnsMix(RMRPlaybackService.this, internalMix.getMixId())) {
                    RMRPreferences.setShowInterruption(RMRPlaybackService.this, true);
                    // A new MediaPlayer is created for each interruption; it is released when the
                    // clip completes, or at once if any setup step throws.
                    MediaPlayer mp = new MediaPlayer();
                    try{
                        AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.audio_megan_shitty_ad);
                        try {
                            mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                        } finally {
                            // The descriptor is closed in finally, whether or not setDataSource
                            // succeeds.
                            afd.close();
                        }
                        mp.prepare();
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                QuameVioDb db = QuameVioDb.getInstance();
                                RMRUser user = db.getActiveUser(getContentResolver());
                                // After the clip, the mix is paused only for an active user whose
                                // cohort ids contain one listed value and not the other; for every
                                // other user the music only fades back up.
                                if(isPlaying() && user != null && RMRUtils.valueInString(user.getCohortIds(),"75") && !RMRUtils.valueInString(user.getCohortIds(),"74")){
                                    pause();
                                }
                                //resume the music here
                                mAudioManagerHelper.setTargetVolume(mAudioManagerHelper.getOriginalVolume());
                                mAudioManagerHelper.setStepUpIncrement(0.1f);
                                mAudioManagerHelper.setCurrentVolume(BASS.BASS_GetVolume());
                                updatePlayerHandler.post(fadeUpVolumeRunnable);
                                mAudioManagerHelper.setAudioDucked(false);
                                mp.release();

                            }
                        });
                        mp.start();
                    } catch (Exception e) {
                        Log.d(TAG, "Error playing audio ad");
                        mp.release();
                    }

                    //fade down the music
                    mAudioManagerHelper.setAudioDucked(true);
                    mAudioManagerHelper.setTargetVolume(0.2f);
                    mAudioManagerHelper.setStepDownIncrement(0.1f);
                    mAudioManagerHelper.setCurrentVolume(BASS.BASS_GetVolume());
                    mAudioManagerHelper.setOriginalVolume(BASS.BASS_GetVolume());
                    updatePlayerHandler.post(fadeDownVolumeRunnable);
                }
            }
        }
    };

    /**
     * The value is treated as seconds and converted to a byte position. The call is ignored while
     * buffering or idle, or when the value is at or past the mix length; for example, 4000 with a
     * length of 3600 does nothing.
     */
    private void seekTo(double to) {
        if (currentState != STATE_BUFFERING && currentState != STATE_IDLE && to < playerInfo.getMaxLength()) {
            BASS.BASS_ChannelSetPosition(mChannel, BASS.BASS_ChannelSeconds2Bytes(mChannel, to), BASS.BASS_POS_BYTE);
        }
    }

    private boolean checkAndRequestAudioFocus() {
        // initAudioSession already requests focus and records the result, so the check below
        // usually reflects that fresh request; if it failed, a second request is made before the
        // toast is shown.
        initAudioSession();

        if (mAudioManagerHelper.hasAudioFocus()) {
            return true;
        } else if (requestAudioFocus()) {
            return true;
        } else {
            Toast.makeText(this, R.string.unable_to_get_audio_focus, Toast.LENGTH_LONG).show();
        }

        return false;
    }

    /**
     * Transient and permanent losses both pause and clear the focus flag. A loss that allows
     * ducking fades the volume to 0.2. A gain either fades back up when ducked or only marks focus
     * as held again; it does not resume playback after a pause.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                pause();
                mAudioManagerHelper.setHasAudioFocus(false);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                mAudioManagerHelper.setAudioDucked(true);
                mAudioManagerHelper.setTargetVolume(0.2f);
                mAudioManagerHelper.setStepDownIncrement(0.1f);
                mAudioManagerHelper.setCurrentVolume(BASS.BASS_GetVolume());
                mAudioManagerHelper.setOriginalVolume(BASS.BASS_GetVolume());
                updatePlayerHandler.post(fadeDownVolumeRunnable);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (mAudioManagerHelper.isAudioDucked()) {
                    mAudioManagerHelper.setTargetVolume(mAudioManagerHelper.getOriginalVolume());
                    mAudioManagerHelper.setStepUpIncrement(0.1f);
                    mAudioManagerHelper.setCurrentVolume(BASS.BASS_GetVolume());
                    updatePlayerHandler.post(fadeUpVolumeRunnable);
                    mAudioManagerHelper.setAudioDucked(false);
                } else {
                    mAudioManagerHelper.setHasAudioFocus(true);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                pause();
                mAudioManagerHelper.setHasAudioFocus(false);
            }
        }
    };

    /**
     * Each run lowers the global BASS volume by the step and reschedules itself 50 ms later until
     * the tracked volume is at or below the target. Because it reads the live volume each time,
     * volume changes made between steps are kept. For example, from 1.0 toward 0.2 in steps of 0.1
     * it takes about eight runs.
     */
    private Runnable fadeDownVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAudioManagerHelper.getCurrentVolume() > mAudioManagerHelper.getTargetVolume()) {
                float newVolume = BASS.BASS_GetVolume() - mAudioManagerHelper.getStepDownIncrement();
                BASS.BASS_SetVolume(newVolume);
                mAudioManagerHelper.setCurrentVolume(BASS.BASS_GetVolume());
                updatePlayerHandler.postDelayed(this, 50);
            }
        }
    };

    /**
     * Mirror of the fade-down: it raises the volume by the step every 50 ms until the tracked
     * volume reaches the target saved in the helper.
     */
    private Runnable fadeUpVolumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAudioManagerHelper.getCurrentVolume() < mAudioManagerHelper.getTargetVolume()) {
                float newVolume = BASS.BASS_GetVolume() + mAudioManagerHelper.getStepUpIncrement();
                BASS.BASS_SetVolume(newVolume);
                mAudioManagerHelper.setCurrentVolume(BASS.BASS_GetVolume());
                updatePlayerHandler.postDelayed(this, 50);
            }
        }
    };

    /**
     * Player info goes out through sendBroadcast to the whole system, not through
     * LocalBroadcastManager like the kill and rate broadcasts. Notification text is refreshed only
     * while playing, and session metadata only when Bluetooth A2DP or SCO is on.
     */
    private void broadcastPlayerInfo(RMRPlayerInfo playerInfo) {
        Intent intent = new Intent(BROADCAST_PLAYER_INFO);
        intent.putExtra("player_info", playerInfo);
        sendBroadcast(intent);

        if (mMediaSessionManager != null && isPlaying()) {
            //update the notification text
            mMediaSessionManager.updateNotificationText(rmrMix,internalMix);
            if (mAudioManager != null && (mAudioManager.isBluetoothA2dpOn() || mAudioManager.isBluetoothScoOn())) {
                mMediaSessionManager.updateMetadata(playerInfo);
            }
        }
    }

    /**
     * BASS hands each downloaded chunk of a URL stream to this callback, which appends it to
     * temp.aac in the cache directory, opening and closing a channel per chunk. Because it
     * appends, startPlayingStream deletes the file before a new mix streams. Null chunks are
     * ignored.
     */
    private BASS.DOWNLOADPROC downloadProgress = new BASS.DOWNLOADPROC() {
        @Override
        public void DOWNLOADPROC(ByteBuffer buff, int length, Object user) {
            if (buff != null) {
                File file = getBufferFile();
                FileChannel fileChannel = null;

                try {
                    if (file != null) {
                        fileChannel = new FileOutputStream(file, true).getChannel();
                        fileChannel.write(buff);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fileChannel != null) {
                        try {
                            fileChannel.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    };

    private BASS.SYNCPROC endSync = new BASS.SYNCPROC() {
        public void SYNCPROC(int handle, int channel, int data, Object user) {

        }
    };

    /**
     * Closes the current play-log row with the mix, mode and end position, then starts
     * MixLogBatchTask. It frees BASS and releases focus and receivers while the service and its
     * update loop keep running. playerInfo is kept so that updatePlayer can still broadcast the
     * ENDED state.
     */
    private void finishPlayback() {
        PlayDataLog playDataLog = getPlayDataLog();
        if (playDataLog != null && playerInfo != null && internalMix != null) {
            playDataLog.setMixId(internalMix.getMixId());
            playDataLog.setPlayType(playerInfo.getPlayMode());
            playDataLog.setEndTime(playerInfo.getCurrentPosition());
            QuameVioDb.getInstance().updateMixLog(getContentResolver(), playDataLog);
            new MixLogBatchTask(this).execute();
        }
        QuameVioDb.getInstance().clearPlayQueue(getContentResolver());

        BASS.BASS_Free();
        // ENDED makes updatePlayer broadcast only the state and makes play, pause and
        // onDownloadProgress do nothing until a new mix is started.
        currentState = STATE_ENDED;

        try {
            unregisterReceiver(mHeadsetPlugReceiver);
            mHeadsetPlugReceiver = null;
        } catch (Exception e) {
            mHeadsetPlugReceiver = null;
        }

        if (mAudioManagerHelper != null) {
            mAudioManagerHelper.setHasAudioFocus(false);
        }

        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(audioFocusChangeListener);
            mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(), HeadsetButtonsReceiver.class.getName()));
            mAudioManager = null;
        }

        if (myBeatReceiverIsRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(myBeatBroadcastReceiver);
            myBeatReceiverIsRegistered = false;
        }

        rmrMix = null;
        internalMix = null;
        tracks = null;
    }

    /**
     * Returns the existing cache file or creates it; it returns null when creation fails, and
     * callers then skip writing or caching.
     */
    private File getBufferFile() {
        File file = new File(RMRUtils.getCachePath(this) + "/temp.aac");

        if (file.exists()) {
            return file;
        }

        try {
            boolean created = file.createNewFile();

            if (created && file.exists()) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public PlayDataLog getPlayDataLog() {
        // Returns the open log row from the database, or null when there is none; callers treat
        // null as "start a new row".
        return QuameVioDb.getInstance().getCurrentMixLog(getContentResolver());
    }

    /**
     * Never returns null; when playerInfo is null it returns a fresh, unattached instance, so
     * values set on it are lost unless the caller assigns it, as updatePlayer does.
     */
    public RMRPlayerInfo getPlayerInfo() {
        if (playerInfo == null) {
            return new RMRPlayerInfo();
        }

        return playerInfo;
    }

    private void handleIntent(Intent intent) {
        // A null intent or a null action is ignored, for example when the system restarts the
        // service.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_FINISH:
                    finishPlayback();
                    break;
                case ACTION_KILL:
                    stopSelf();
                    Intent resultIntent = new Intent("kill_app_");
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                    localBroadcastManager.sendBroadcast(resultIntent);
                    break;
                case ACTION_NEW_MIX_STREAM:
                    Log.d("RMRRMR","reaching here 1");
                    initStream((RMRMix) intent.getParcelableExtra("mix"));
                    Log.d("RMRRMR","reaching here 2");
                    break;
                case ACTION_PLAY:
                    // Play and pause intents are ignored until initStream has set rmrMix and
                    // startPlayingStream has set internalMix.
                    if (rmrMix == null || internalMix == null) {
                        return;
                    }
                    if (!isPlaying()) {
                        play();
                    }
                    break;
                case ACTION_PAUSE:
                    if (rmrMix == null || internalMix == null) {
                        return;
                    }
                    if (isPlaying()) {
                        pause();
                    }
                    break;
                case ACTION_PLAY_PAUSE:
                    Log.e("ACTION_PLAY_PAUSE   ", "ACTION_PLAY_PAUSE----------------------");
                    if (rmrMix == null || internalMix == null) {
                        return;
                    }
                    if (isPlaying()) {
                        // When pause reports success the toggle ends; otherwise play is attempted,
                        // and play itself refuses the buffering and ended states.
                        if (pause()) {
                            break;
                        }
                    }

                    if (!isPlaying()) {
                        play();
                    }
                    break;
                case ACTION_SEEK_TO:
                    // The float extra is passed to seekTo, which treats it as seconds.
                    seekTo(intent.getFloatExtra("percentage", 0F));
                    break;
                case ACTION_SET_PLAY_MODE:
                    setPlayMode(intent.getIntExtra("mode", 0));
                    break;
                case ACTION_RESTART:
                    restart();
                    break;
                case ACTION_SKIP:
                    skip();
                    break;
                case ACTION_UPDATE_BPM:
                    // The integer extra is handed straight to the BASS tempo attribute; it is not
                    // saved to preferences here.
                    updateTempo(intent.getIntExtra("bpmPercentage", 0));
                    break;
                default:
                    Log.d(TAG, "Action not supported");
                    break;
            }
        }
    }

    /**
     * Sets the requested mix, pauses the current audio, frees the old channel and enters
     * BUFFERING; it then starts GetPlayOrder asynchronously. Playback begins only in its callback
     * through startPlayingStream, so this method returns before any audio is loaded.
     */
    private boolean initStream(RMRMix rmrMix) {
        this.rmrMix = rmrMix;

        initAudioSession();

        if (isPlaying()) {
            pause();
            playerInfo.setMaxLength((int) rmrMix.getTechnicalMixLength());
            playerInfo.setCurrentPosition(0);
        }

        // After the pause above the state is PAUSED, so prepare runs here unless the state was
        // PREPARED; prepare calls BASS_Init again each time, and the state is set to BUFFERING
        // right afterwards in any case.
        if (currentState == STATE_IDLE || currentState == STATE_BUFFERING || currentState == STATE_ENDED || currentState == STATE_PAUSED) {
            prepare();
        }

        // The tempo channel was created with BASS_FX_FREESOURCE, so freeing it also frees the
        // decode stream under it.
        BASS_FX.BASS_FX_BPM_Free(mChannel);
        BASS.BASS_StreamFree(mChannel);
        currentState = STATE_BUFFERING;

        GetPlayOrder getPlayOrder = new GetPlayOrder(this, new TaskListener<ArrayList<Integer>>() {
            @Override
            public void onTaskSuccess(ArrayList<Integer> result) throws IOException, JSONException {
                if (result != null && !result.isEmpty()) {
                    // The order is stored before the check below, so a late result still replaces
                    // the station queue even when it does not start playback.
                    setStationPlayQueue(result);

                    RMRMix internalStreamMix = QuameVioDb.getInstance().getMix(getContentResolver(), result.get(0));

                    if (internalStreamMix != null) {
                        // This reads the field at callback time; if another initStream changed
                        // rmrMix meanwhile and the result lacks the new id, the result is not
                        // played. If the first id has no stored mix, nothing plays and the state
                        // stays BUFFERING.
                        if (RMRPlaybackService.this.rmrMix != null && result.contains(RMRPlaybackService.this.rmrMix.getMixId())) {
                            startPlayingStream(internalStreamMix, true);
                        }
                    }
                } else {
                    // A null or empty order is routed to onTaskFailure, which falls back to a
                    // one-mix queue.
                    onTaskFailure(new Exception("Empty station play order"));
                }
            }

            @Override
            public void onTaskFailure(Exception ex) {
                // in case anything goes wrong still continue playing
                if (rmrMix != null) {
                    // Here rmrMix is the initStream parameter captured by the anonymous class, not
                    // the field, so the fallback plays the mix this call asked for even if the
                    // field has changed since.
                    ArrayList<Integer> orderedQueue = new ArrayList<>(1);
                    orderedQueue.add(rmrMix.getMixId());
                    setStationPlayQueue(orderedQueue);
                    startPlayingStream(rmrMix, true);
                }

            }

            @Override
            public void onTaskCancelled() {
                if (rmrMix != null) {
                    ArrayList<Integer> orderedQueue = new ArrayList<>(1);
                    orderedQueue.add(rmrMix.getMixId());
                    setStationPlayQueue(orderedQueue);
                    startPlayingStream(rmrMix, true);
                }
            }
        });
        // The order request carries the requested mix id and, when an active user exists, that
        // user's id.
        getPlayOrder.setMixId(rmrMix.getMixId());

        RMRUser activeUser = QuameVioDb.getInstance().getActiveUser(getContentResolver());
        if (activeUser != null) {
            getPlayOrder.setUserId(activeUser.getUserId());
        }

        getPlayOrder.execute();
        return true;
    }

    /**
     * Loads the track listing, frees the old channel and builds a new decode stream, either from a
     * local file or from the mix URL with the download callback. It wraps the stream in a tempo
     * channel, applies the saved BPM and leaves the state at PREPARED. Audio starts on the next
     * updatePlayer tick, when onDownloadProgress plays the channel unless the state is PAUSED.
     */
    public void startPlayingStream(RMRMix rmrMix, boolean newMix) {
        this.internalMix = rmrMix;
        setTrackListing(rmrMix);

        if (isPlaying()) {
            pause();
            playerInfo.setMaxLength((int) rmrMix.getTechnicalMixLength());
            playerInfo.setCurrentPosition(0);
        }

        if (currentState == STATE_IDLE || currentState == STATE_BUFFERING || currentState == STATE_ENDED || currentState == STATE_PAUSED) {
            prepare();
        }

        BASS_FX.BASS_FX_BPM_Free(mChannel);
        BASS.BASS_StreamFree(mChannel);
        currentState = STATE_BUFFERING;

        // A local file is used only when newMix is true; with newMix false the mix is always
        // streamed from its URL.
        if (newMix && RMRUtils.isDownloadedMix(this, rmrMix)) {
            playerInfo.setBufferProgress(100);
            String path = RMRUtils.getMixStreamFile(this, rmrMix);
            // A user download takes precedence over the cached stream file when both exist.
            if (RMRUtils.userDownloadedMix(this, rmrMix)) {
                path = RMRUtils.getMixFile(this, rmrMix);
            }

            // Paths whose extension contains "aac" go through the BASS_AAC loader; every other
            // path goes through the generic stream loader.
            if (StringUtil.getExtension(path).contains("aac")) {
                mChannel = BASS_AAC.BASS_AAC_StreamCreateFile(path, 0, 0, BASS.BASS_STREAM_DECODE);
            } else {
                mChannel = BASS.BASS_StreamCreateFile(path, 0, 0, BASS.BASS_STREAM_DECODE);
            }

            if (mChannel == 0) {
                // Falls back to BASS_MusicLoad; if that also returns 0, the alert activity opens
                // and the method returns with mChannel 0 and the state still BUFFERING.
                mChannel = BASS.BASS_MusicLoad(path, 0, 0, 1075839488, 1);

                if (mChannel == 0) {
                    // whatever it is, it ain't playable
                    showSystemAlert();
                    return;
                }
            }
            isDownloadedMix = true;
        } else {

            File file = getBufferFile();
            // A new streamed mix starts with an empty cache file, because downloadProgress only
            // appends to it.
            if (newMix && file != null && file.exists()) {
                file.delete();
            }

            mChannel = BASS_AAC.BASS_AAC_StreamCreateURL(rmrMix.getMixStreamFile(), 0, BASS.BASS_STREAM_DECODE, downloadProgress, null);
            isDownloadedMix = false;
        }

        BASS.BASS_ChannelSetSync(mChannel, BASS.BASS_SYNC_END, 0, endSync, 0);
        int sourceChannel = mChannel;
        // The tempo channel takes ownership of the decode stream; if it cannot be created, the
        // source is freed explicitly below, since FREESOURCE applies only to a tempo channel that
        // exists.
        mChannel = BASS_FX.BASS_FX_TempoCreate(sourceChannel, BASS_FX.BASS_FX_FREESOURCE);

        if (mChannel == 0) {
            BASS.BASS_StreamFree(sourceChannel);
            showSystemAlert();
            return;
        }

        // The saved BPM setting is truncated to an int; updateTempo skips only the IDLE state, and
        // the state here is BUFFERING, so the value is applied.
        int t = (int) RMRPreferences.getBpmSetting(this);

        updateTempo(t);
        //player should be paused
        currentState = STATE_PREPARED;

        // The length comes from the mix metadata rather than from the BASS stream, and the
        // position starts at 0 for each new mix.
        playerInfo.setMaxLength((int) rmrMix.getTechnicalMixLength());
        playerInfo.setCurrentPosition(0);

        PlayDataLog playDataLog = getPlayDataLog();
        QuameVioDb db = QuameVioDb.getInstance();

        // With no open log, a row starts at the current position; an open row for a different mix
        // is closed and a new one is started at 0; an open row for the same mix is kept.
        if (playDataLog == null && playerInfo != null) {
            playDataLog = new PlayDataLog();
            playDataLog.setStartPoint(playerInfo.getCurrentPosition());
            playDataLog.setMixId(rmrMix.getMixId());
            playDataLog.setPlayDate(RMRUtils.getCurrentDateString("yy-MM-dd"));
            db.addMixLog(getContentResolver(), playDataLog);
        } else if (playDataLog != null && playerInfo != null && playDataLog.getMixId() != rmrMix.getMixId()) {
            playDataLog.setEndTime(playerInfo.getCurrentPosition());
            playDataLog.setPlayType(playerInfo.getPlayMode());
            db.updateMixLog(getContentResolver(), playDataLog);

            playDataLog = new PlayDataLog();
            playDataLog.setStartPoint(0);
            playDataLog.setMixId(rmrMix.getMixId());
            playDataLog.setPlayDate(RMRUtils.getCurrentDateString("yy-MM-dd"));
            db.addMixLog(getContentResolver(), playDataLog);
        }

        // The full notification is rebuilt only for a new mix; pause, play and skip refresh only
        // its text.
        if (mMediaSessionManager != null && newMix) {
            mMediaSessionManager.updateNotification(this.rmrMix, this.internalMix);
        }
    }

    /**
     * Runs once a second. It refreshes the position, buffer progress, state, mode and track in
     * playerInfo; it drives play or buffering through onDownloadProgress, caches a completed
     * download and moves to the next mix at the end, then broadcasts the result.
     */
    private void updatePlayer() {
        if (currentState == STATE_ENDED) {
            playerInfo = getPlayerInfo();
            playerInfo.setPlayerState(currentState);
            broadcastPlayerInfo(playerInfo);
            return;
        }

        if (playerInfo == null || rmrMix == null || internalMix == null) {
            return;
        }

        playerInfo.setMixId(rmrMix.getMixId());
        playerInfo.setMaxLength((int) internalMix.getTechnicalMixLength());

        // While buffering the old channel may already be freed, so the position from the last tick
        // is kept.
        if (currentState != STATE_BUFFERING) {
            playerInfo.setCurrentPosition((int) BASS.BASS_ChannelBytes2Seconds(mChannel, BASS.BASS_ChannelGetPosition(mChannel, BASS.BASS_POS_BYTE)));
        }

        playerInfo.setPlayerState(currentState);
        playerInfo.setPlayMode(playMode);

        if (!isDownloadedMix) {
            // Progress is the file position in mode 5, times 100, over the end position, with long
            // division that truncates; for example, 1,200,000 and 4,800,000 give 25.
            long progress = BASS.BASS_StreamGetFilePosition(mChannel, 5) * 100 / BASS.BASS_StreamGetFilePosition(mChannel, BASS.BASS_FILEPOS_END);
            playerInfo.setBufferProgress((int) progress);

            if (!isDownloadedMix && progress == 100) {
                File tempFile = getBufferFile();
                File mixFile = new File(RMRUtils.getMixStreamFile(this, internalMix));

                // A complete and valid download is moved into place as the mix's stream file, and
                // its id is added to the cached-mix list. The split trims spaces around commas,
                // and LinkedHashSet removes repeats while keeping order, so "12, 15" plus 15 is
                // stored as "12,15".
                if (tempFile != null && internalMix != null && !RMRUtils.isCorruptedFile(internalMix, tempFile)) {
                    if (tempFile.renameTo(mixFile)) {
                        List<String> cachedMixes = new ArrayList<>(Arrays.asList(RMRPreferences.getCachedMixes(this).split("\\s*,\\s*")));
                        cachedMixes.add(String.valueOf(internalMix.getMixId()));

                        Set<String> mixSet = new LinkedHashSet<>(cachedMixes);
                        RMRPreferences.setCachedMixes(this, TextUtils.join(",", mixSet));

                        isDownloadedMix = true;
                    }
                }

                // Called on every tick that reaches 100 on a streamed mix, whether or not the
                // cache move succeeded.
                DownloadService.manageDownloads(this, internalMix);
            }

            // On the tick that reaches 100, onDownloadProgress is skipped; once the move succeeds,
            // isDownloadedMix is true and later ticks take the else branch.
            if (progress != 100) {
                onDownloadProgress();
            }
        } else {
            onDownloadProgress();
        }

        // The current track is looked up from the position; when no track matches, the previous
        // track stays in playerInfo.
        RMRMixTrack track = RMRUtils.getCurrentTrack(tracks, playerInfo.getCurrentPosition());
        if (track != null) {
            getPlayerInfo().setCurrentTrack(track);
        }

        if (mMediaSessionManager != null)
            mMediaSessionManager.onPlaybackStateChanged(playerInfo);

        // The end of a mix is reached one second before its length; for example, 3599 of 3600.
        // With the queue [7,9,4], mix 9 is followed by 4. After 4, the stored play queue is
        // advanced past rmrMix, wrapping to its start, and that mix gets a new station order
        // through initStream. Otherwise the station restarts at index 0.
        if (playerInfo.getCurrentPosition() >= playerInfo.getMaxLength() - 1) {
            if (stationPlayQueue != null && !stationPlayQueue.isEmpty()) {
                // indexOf returns -1 when the current mix is missing from the queue, so nextIndex
                // becomes 0 and the first station mix plays.
                int index = stationPlayQueue.indexOf(internalMix.getMixId());
                int nextIndex = index + 1;

                if (nextIndex >= stationPlayQueue.size()) {
                    List<Integer> priorityQueue = QuameVioDb.getInstance().getPlayQueue(getContentResolver());
                    if (priorityQueue != null && !priorityQueue.isEmpty()) {
                        int activeIndex = priorityQueue.indexOf(rmrMix.getMixId());
                        if (activeIndex >= 0) {
                            int newActiveIndex = activeIndex + 1;
                            if (newActiveIndex >= priorityQueue.size()) {
                                newActiveIndex = 0;
                            }

                            // Keeps the index within the play queue after the wrap above.
                            newActiveIndex = Math.min(priorityQueue.size() - 1, newActiveIndex);

                            RMRMix nextMix = QuameVioDb.getInstance().getMix(getContentResolver(), priorityQueue.get(newActiveIndex));
                            if (nextMix != null) {
                                initStream(nextMix);
                                return;
                            }
                        }
                    }
                    // Without a next mix from the play queue, the station starts over.
                    nextIndex = 0;
                } else {
                    nextIndex = Math.min(nextIndex, stationPlayQueue.size() - 1);
                }

                RMRMix nextMix = QuameVioDb.getInstance().getMix(getContentResolver(), stationPlayQueue.get(nextIndex));
                // If the next mix is not in the database nothing changes, and the same check runs
                // again on the next tick.
                if (nextMix != null) {
                    startPlayingStream(nextMix, true);
                }
            }
        }

        broadcastPlayerInfo(playerInfo);
    }

    private Runnable updatePlayerRunnable = new Runnable() {
        @Override
        public void run() {
            updatePlayer();
            // Reschedules itself one second after each run, until onDestroy removes all callbacks
            // from the handler.
            updatePlayerHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Each helper object is created only once, but audio focus is requested on every call. A
     * refusal calls finishPlayback, which sets mAudioManager and the headset receiver to null, so
     * the next call rebuilds them. Any exception is absorbed, which leaves the steps after it
     * undone.
     */
    private void initAudioSession() {
        try {
            if (mAudioManager == null) {
                mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }

            if (mAudioManagerHelper == null) {
                mAudioManagerHelper = new AudioManagerHelper();
            }

            if (mHeadsetPlugReceiver == null) {
                mHeadsetPlugReceiver = new HeadsetPlugBroadcastReceiver();
                registerReceiver(mHeadsetPlugReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            }

            mAudioManagerHelper.setHasAudioFocus(requestAudioFocus());

            if (mMediaSessionManager == null) {
                mMediaSessionManager = new MediaSessionManager(this, mAudioManager);
                // The session is registered with a mix only when it is created while rmrMix is
                // set; in onCreate rmrMix is still null, so registration is skipped there.
                if (rmrMix != null) {
                    mMediaSessionManager.register(rmrMix);
                }
            }

            startExerciseRateMonitoring();
        } catch (Exception e) {
        }
    }

    public void setTrackListing(RMRMix rmrMix) {
        tracks = QuameVioDb.getInstance().getMixTracks(getContentResolver(),rmrMix.getMixId());
    }

    /**
     * The buffer must cover the current position plus 3 seconds, as a percentage of the length. At
     * position 33 with length 3600 the threshold is 1, so any progress of at least 1 plays the
     * channel unless it is paused. Buffering starts only when progress is below the threshold and
     * also below 2; for example, progress 30 against a threshold of 50 changes nothing.
     */
    private void onDownloadProgress() {
        if (currentState == STATE_ENDED) {
            return;
        }

        double threshold = ((getPlayerInfo().getCurrentPosition() + 3) * 100 / internalMix.getTechnicalMixLength());

        if (getPlayerInfo().getBufferProgress() >= threshold) {
            if (currentState != STATE_PAUSED) {
                currentState = STATE_PLAYING;
                // Calling play with restart false on every tick resumes from the current position
                // instead of starting over.
                BASS.BASS_ChannelPlay(mChannel, false);
            }
        } else if (getPlayerInfo().getBufferProgress() < threshold && !(getPlayerInfo().getBufferProgress() >= 2)) {
            currentState = STATE_BUFFERING;
            // In BUFFERING, pause only pauses the channel and returns before it writes the log.
            pause();
        }
    }

    void onError(String msg) {
        // Adds the last BASS error code to the message and only logs it; callers decide how to
        // recover.
        String text = String.format("%s\n(error code: %d)", msg, BASS.BASS_ErrorGetCode());
        Log.e("RMRPlaybackService", "onError( : " + text + " )");
    }

    public boolean pause() {
        // The channel is paused first in every case, so buffering and ended states stop audio too,
        // even though they return false below.
        BASS.BASS_ChannelPause(mChannel);

        if (currentState == STATE_BUFFERING || currentState == STATE_ENDED) {
            return false;
        }

        PlayDataLog playDataLog = getPlayDataLog();
        if (playDataLog != null && playerInfo != null && internalMix != null) {
            playDataLog.setMixId(internalMix.getMixId());
            playDataLog.setPlayType(playerInfo.getPlayMode());
            playDataLog.setEndTime(playerInfo.getCurrentPosition());
            QuameVioDb.getInstance().updateMixLog(getContentResolver(), playDataLog);
        }

        // Only PLAYING becomes PAUSED; a PREPARED channel stays PREPARED, so onDownloadProgress
        // can still start it on the next tick.
        if (isPlaying()) {
            currentState = STATE_PAUSED;
        }

        if (mMediaSessionManager != null) {
            mMediaSessionManager.updateNotificationText(this.rmrMix,this.internalMix);
        }

        // Returns whether a mix is set rather than whether audio stopped.
        return rmrMix != null;
    }

    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    public boolean play() {
        // Refuses while playing, buffering or ended; audio focus is required before anything
        // starts.
        if (isPlaying() || currentState == STATE_BUFFERING || currentState == STATE_ENDED) {
            return false;
        }

        if (checkAndRequestAudioFocus()) {
            if (currentState != STATE_IDLE) {
                currentState = STATE_PLAYING;
                BASS.BASS_ChannelPlay(mChannel, false);
            } else if (rmrMix != null) {
                if(!rmrMix.getMixStreamFile().equals("")){
                    initStream(rmrMix);
                }
            }

            PlayDataLog playDataLog = getPlayDataLog();
            QuameVioDb db = QuameVioDb.getInstance();

            // The same log rules as in startPlayingStream apply, but keyed by internalMix: start a
            // row, or close a row for another mix and open a new one at 0.
            if (playDataLog == null && playerInfo != null) {
                playDataLog = new PlayDataLog();
                playDataLog.setStartPoint(playerInfo.getCurrentPosition());
                playDataLog.setMixId(internalMix.getMixId());
                playDataLog.setPlayDate(RMRUtils.getCurrentDateString("yy-MM-dd"));
                db.addMixLog(getContentResolver(), playDataLog);
            } else if (playDataLog != null && playerInfo != null && playDataLog.getMixId() != internalMix.getMixId()) {
                playDataLog.setEndTime(playerInfo.getCurrentPosition());
                playDataLog.setPlayType(playerInfo.getPlayMode());
                db.updateMixLog(getContentResolver(), playDataLog);

                playDataLog = new PlayDataLog();
                playDataLog.setStartPoint(0);
                playDataLog.setMixId(internalMix.getMixId());
                playDataLog.setPlayDate(RMRUtils.getCurrentDateString("yy-MM-dd"));
                db.addMixLog(getContentResolver(), playDataLog);
            }

            currentState = STATE_PLAYING;

            if (mMediaSessionManager != null) {
                mMediaSessionManager.updateNotificationText(rmrMix,this.internalMix);
            }
            return true;
        }

        // When focus is refused, the result only reports whether a mix is set, so true does not
        // mean playback started.
        return rmrMix != null;
    }

    private void prepare() {
        int freq = 44100; // default frequency
        currentState = STATE_IDLE;

        // -1 selects the default output device; the state becomes PREPARED only when
        // initialization succeeds.
        if (BASS.BASS_Init(-1, freq, 0)) {
            currentState = STATE_PREPARED;
        }

        if (currentState != STATE_PREPARED) {
            onError("Can't initialize device");
            return;
        }

        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PLAYLIST, 1); // enable playlist processing
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_PREBUF, 0); // minimize automatic pre-buffering, so we can do it (and show the buffering progress)

        // Without a mix the service stops itself; with one it enters the foreground with the media
        // notification built from rmrMix.
        if (rmrMix == null) {
            Log.d(TAG, "Service is attempting to begin without a valid mix, will call stopSelf()");
            stopSelf();
        } else {
            startForeground(NOTIFICATION_ID, mMediaSessionManager.buildNotification(rmrMix, null));
        }
    }

    /**
     * Returns false when there is no AudioManager. When another app keeps focus, it ends the
     * current mix through finishPlayback and shows a toast, so every focus request made while
     * focus is refused stops playback.
     */
    private boolean requestAudioFocus() {
        if (mAudioManager == null) {
            return false;
        }

        int result = mAudioManager.requestAudioFocus(
                audioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        } else {
            finishPlayback();
            Toast.makeText(this, R.string.close_other_audio_apps, Toast.LENGTH_LONG).show();
        }

        return false; // don't start the music
    }

    /**
     * Ignored while idle or buffering. With two or more station ids, the first id's mix is started
     * again through initStream, although the variable named activeIndex holds a mix id. With fewer
     * ids the channel seeks to 0. If that mix is missing, only the notification text is refreshed.
     */
    public void restart() {
        if (currentState == STATE_IDLE || currentState == STATE_BUFFERING) {
            return;
        }

        if (stationPlayQueue != null && stationPlayQueue.size() >= 2) {
            int activeIndex = stationPlayQueue.get(0);
            RMRMix prevMix = QuameVioDb.getInstance().getMix(getContentResolver(), activeIndex);

            if (prevMix != null) {
                initStream(prevMix);
                return;
            }
        } else {
            int pos = mChannel;
            BASS.BASS_ChannelSetPosition(pos, BASS.BASS_ChannelSeconds2Bytes(pos, 0), BASS.BASS_POS_BYTE);
        }

        if (mMediaSessionManager != null) {
            mMediaSessionManager.updateNotificationText(rmrMix,internalMix);
        }
    }

    private void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    private void setStationPlayQueue(ArrayList<Integer> stationPlayQueue) {
        this.stationPlayQueue = stationPlayQueue;
    }

    private void showSystemAlert() {
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
        Intent intent = new Intent(this, NoNetworkDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Jumps ahead 150 seconds by default, or to the next track's start when a listing of more than
     * one track contains the current track. On the last track, get(idx + 1) throws and the target
     * becomes length minus 1, which advances to the next mix just as updatePlayer does at the end.
     * Only jumps within a mix are counted as skips in the log.
     */
    public void skip() {
        if (currentState == STATE_BUFFERING) {
            return;
        }

        if (currentState == STATE_PLAYING || currentState == STATE_PAUSED) {
            int channel = mChannel;
            // For example, a position of 200 seconds gives a target of 350 when no track listing
            // applies.
            double time = BASS.BASS_ChannelBytes2Seconds(channel, BASS.BASS_ChannelGetPosition(channel, 0)) + 150;

            if (tracks != null && tracks.size() > 1 && getPlayerInfo().getCurrentTrack() != null) {
                int idx = tracks.indexOf(getPlayerInfo().getCurrentTrack());
                if (idx >= 0) {
                    try {
                        time = tracks.get(idx + 1).getTrackStartTime();
                    } catch (Exception e) {
                        time = getPlayerInfo().getMaxLength() - 1;
                    }
                }
            }

            // Reaching the end uses the same order as updatePlayer: the next station mix, then the
            // stored play queue through initStream, then the first station mix.
            if (time >= getPlayerInfo().getMaxLength() - 1) {
                if (stationPlayQueue != null && !stationPlayQueue.isEmpty()) {
                    int index = stationPlayQueue.indexOf(internalMix.getMixId());
                    int nextIndex = index + 1;

                    if (nextIndex >= stationPlayQueue.size()) {
                        List<Integer> priorityQueue = QuameVioDb.getInstance().getPlayQueue(getContentResolver());
                        if (priorityQueue != null && !priorityQueue.isEmpty()) {
                            int activeIndex = priorityQueue.indexOf(rmrMix.getMixId());
                            if (activeIndex >= 0) {
                                int newActiveIndex = activeIndex + 1;
                                if (newActiveIndex >= priorityQueue.size()) {
                                    newActiveIndex = 0;
                                }

                                newActiveIndex = Math.min(priorityQueue.size() - 1, newActiveIndex);

                                RMRMix nextMix = QuameVioDb.getInstance().getMix(getContentResolver(), priorityQueue.get(newActiveIndex));
                                if (nextMix != null) {
                                    initStream(nextMix);
                                    return;
                                }
                            }
                        }
                        // Without a next mix from the play queue, the station starts over.
                        nextIndex = 0;
                    } else {
                        nextIndex = Math.min(nextIndex, stationPlayQueue.size() - 1);
                    }

                    RMRMix nextMix = QuameVioDb.getInstance().getMix(getContentResolver(), stationPlayQueue.get(nextIndex));
                    if (nextMix != null) {
                        startPlayingStream(nextMix, true);
                    }
                }
            } else {
                // Seeks within the current mix and increments the skip count on the open log row.
                BASS.BASS_ChannelSetPosition(channel, BASS.BASS_ChannelSeconds2Bytes(channel, time), BASS.BASS_POS_BYTE);
                PlayDataLog playDataLog = getPlayDataLog();
                if (playDataLog != null) {
                    playDataLog.countSkip();
                    QuameVioDb.getInstance().updateMixLog(getContentResolver(), playDataLog);
                }
            }
        }

        if (mMediaSessionManager != null) {
            mMediaSessionManager.updateNotificationText(rmrMix,internalMix);
        }
    }

    /**
     * Updates the tempo/bpm to match the set value
     * @param t new value in percent
     */
    private void updateTempo(final int t) {
        // startPlayingStream applies the saved BPM preference to each new channel, while this
        // intent path changes only the live channel; it is skipped only in IDLE.
        if (currentState == STATE_IDLE) {
            return;
        }

        BASS.BASS_ChannelSetAttribute(mChannel, BASS_FX.BASS_ATTRIB_TEMPO, t);
    }
}
