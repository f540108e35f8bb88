/*
 * Plays one mix at a time, either through the platform MediaPlayer or through a SoundTouchPlayable
 * tempo player, and the bpm preference, read on each call, picks which one. onStartCommand takes
 * the mix from the start intent, sets a data source or builds and starts the tempo player thread,
 * puts the service in the foreground with a notification, and starts a once-per-second broadcast
 * of position and duration. Bound clients get the instance through LocalBinder and call the play,
 * pause, seek and restart methods. Headset, phone-call, audio-focus and notification-stop
 * receivers call those same methods. Both players are static, so the static playing* helpers can
 * query them, and accelerometer step tracking is switched on and off alongside playback.
 */
package com.quamevio.quamevio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.quamevio.quamevio.MixContentActivity;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.interfaces.MusicFocusable;
import com.quamevio.quamevio.interfaces.OnCompletedAudioTrackListener;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.receivers.RemoteControlReceiver;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.StepDetector;
import com.quamevio.quamevio.utils.StepDisplayer;
import com.quamevio.quamevio.utils.StringUtil;
import com.brilatra.soundtouchandroid.PlaybackProgressListener;
import com.brilatra.soundtouchandroid.SoundTouchPlayable;

import java.io.IOException;

/**
 * Gets MediaPlayer callbacks for the standard path, and focus, track-completion and progress
 * callbacks for the tempo path.
 */
public class RMRPlayService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener,
        MusicFocusable, OnCompletedAudioTrackListener,
        PlaybackProgressListener {
    /**
     * Rebuilt by each initNotification call.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Left and right volume while focus is lost and ducking is allowed; onGainedAudioFocus
     * restores both to 1.0.
     */
    public static final float DUCK_VOLUME = 0.1f;

    /**
     * Action of bufferIntent, whose "buffering" extra is 1 when preparing starts, 0 once prepared,
     * 2 on destroy and 3 after a play failure.
     */
    public static final String BROADCAST_BUFFER = "com.quamevio.quamevio.broadcastbuffer";
    /**
     * Action of seekIntent, which carries "mix_current_position" and "mix_duration" in the units
     * the active player reports.
     */
    public static final String BROADCAST_ACTION = "com.quamevio.quamevio.seekprogress";

    /**
     * Sent by the notification's Finish action and by its delete intent, handled by
     * stopBroadcastReceiver, and re-sent through stopIntent for the UI.
     */
    public static final String BROADCAST_PLAYBACK_STOP = "com.quamevio.quamevio.stop";
    private static final String TAG = "TELSERVICE";
    /**
     * Set only when ringing actually paused playback, so the idle state resumes only what the call
     * interrupted.
     */
    private boolean isPausedInCall = false;
    /**
     * Scaled copies of the tempo player's progress, written in onProgressChanged.
     */
    private double currentPorcentage;
    private double currentPosition;
    public float startPosition;
    public float endPos;
    public PlaybackProgressListener bpmListener;


    int intSeekPos;
    /**
     * Made true by every play path and false by pause or stop of the standard player; a headset
     * reconnect resumes only when it is true.
     */
    public boolean wasPlaying;

    /**
     * Bound to the thread that creates the service and runs sendUpdatesToUI there.
     */
    private final Handler handler = new Handler();
    // Set once the mix has finished playing.
    public boolean isMixCompleted = false;


    private static final String URL_STRING = "";

    private RMRMix rmrMix; // RmrMix that will be played.
    /**
     * Last values read by logMediaPosition and copied into seekIntent.
     */
    public int mediaPosition;
    int mediaMax;

    String sntSeekPos;
    Intent seekIntent;
    Intent bufferIntent;
    Intent stopIntent;

    /**
     * Registered as the media button receiver on focus gain and on every play.
     */
    public static ComponentName remoteControlReceiver;

    private Sensor mSensor;
    private SensorManager mSensorManager;
    private StepDetector mStepDetector;
    private StepDisplayer mStepDisplayer;

    /**
     * Null until the first tempo start, and playingBpmMix treats null as not playing; static, so
     * it is shared with the static helpers.
     */
    public static SoundTouchPlayable st = null;
    /**
     * onCreate replaces this instance and attaches the listeners there.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set to 1 once a data source or tempo player has been set up; the headset reconnect branch
     * requires it.
     */
    public int prepared;

    private WifiManager.WifiLock wifiLock;

    public static AudioManager am;
    public static AudioManager.OnAudioFocusChangeListener afChangeListener;


    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;

    /**
     * tryToGetAudioFocus and giveUpAudioFocus contact the helper only when this state differs from
     * the target.
     */
    enum AudioFocus {
        NoFocusNoDuck, NoFocusCanDuck, Focused
    }

    public static int mixPlaying;

    private static final int NOTIFICATION_ID = 1;

    private static int songEnded;

    /**
     * Stops playback, drops the notification, tells the UI, then unregisters itself, so later stop
     * intents go unhandled until the next onStartCommand registers it again.
     */
    final BroadcastReceiver stopBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BROADCAST_PLAYBACK_STOP)) {
                RMRPlayService.this.stopMedia();
                RMRPlayService.this.cancelNotification();
                sendBroadcast(stopIntent);
                unregisterReceiver(stopBroadcastReceiver);
            }

        }
    };

    /**
     * Starts unfocused, so the first tryToGetAudioFocus makes a request.
     */
    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

    // HEADSET CONNECTION RECEIVER
    private int headsetSwitch = 1;

    // 0 until the media player has been asked to prepare, 1 afterwards
    public int currentState = 0;
    /**
     * Stays null below API 8, which turns both focus methods into no-ops.
     */
    AudioFocusHelper mAudioFocusHelper = null;

    /**
     * Gets headset plug and media button intents and keeps its own connected flag, which starts
     * false, so an unplug event is acted on only after a plug event has been seen.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        private boolean headsetConnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only plug events carry "state"; media button intents skip straight to the switch
            // below.
            if (intent.hasExtra("state")) {
                // Example: connected and state 0 clears the flag, sets headsetSwitch to 0 and
                // pauses if playing; later state 1 sets both back and resumes only when prepared
                // is 1 and wasPlaying is true.
                if (headsetConnected && intent.getIntExtra("state", 0) == 0) {
                    headsetConnected = false;
                    headsetSwitch = 0;
                    if (playingMedia()) {
                        // Pauses before setting the flag, since pauseMedia clears it.
                        headsetDisconnected();
                        wasPlaying = true;
                    }
                } else if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
                    headsetConnected = true;
                    headsetSwitch = 1;
                    if (!playingMedia() && prepared == 1
                            && wasPlaying) {
                        playMedia();
                    }
                }

            }
            // While headsetSwitch is 0, every intent this receiver gets, including media buttons,
            // pauses again; pauseMedia acts only when a player reports playing.
            switch (headsetSwitch) {
                case 0:
                    headsetDisconnected();
                    break;

            }
        }
    };


    /**
     * The state changes only if the helper reports that abandoning succeeded.
     */
    void giveUpAudioFocus() {
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.abandonFocus())

            mAudioFocus = AudioFocus.NoFocusNoDuck;
    }

    /**
     * The state changes only if the helper reports that the request was granted.
     */
    void tryToGetAudioFocus() {
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.requestFocus())

            mAudioFocus = AudioFocus.Focused;
    }

    // Called by AudioFocusHelper.
    // Called when we have audio focus.
    @Override
    public void onGainedAudioFocus() {
        // Full volume undoes any duck applied in onLostAudioFocus.
        mAudioFocus = AudioFocus.Focused;
        mediaPlayer.setVolume(1.0f, 1.0f);

        am.registerMediaButtonEventReceiver(remoteControlReceiver);

    }

    // Called by AudioFocusHelper.
    // Called when we have lost audio focus.
    @Override
    public void onLostAudioFocus(boolean canDuck) {
        // Ducks the standard player when allowed, otherwise pauses; regaining focus restores the
        // volume.
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
        if (canDuck)
            mediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        else
            pauseMedia();

    }

    @Override
    public void onCreate() {

        // These intents are reused, so each send overwrites the extras left by the last one.
        bufferIntent = new Intent(BROADCAST_BUFFER);
        rmrMix = new RMRMix();
        mediaPlayer = new MediaPlayer();
        seekIntent = new Intent(BROADCAST_ACTION);
        stopIntent = new Intent(BROADCAST_PLAYBACK_STOP);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        // Puts the new player in the idle state, the only state that accepts setDataSource.
        mediaPlayer.reset();

        // Held from creation until onDestroy so Wi-Fi stays up while a mix streams.
        wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
        wifiLock.acquire();

        // Registration of the headset plug and unplug.
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // Media button intents reach the headset receiver too; they have no "state" extra.
        registerReceiver(headsetReceiver, new IntentFilter("android.intent.action.MEDIA_BUTTON"));

        remoteControlReceiver = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());


        am = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);

        // The focus helper is created only on API 8 and above.
        if (Build.VERSION.SDK_INT >= 8)
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        // Accelerometer samples go to the step detector at the fastest rate, and its steps go to
        // the step displayer.
        mStepDetector = new StepDetector();
        mSensorManager = (SensorManager) getSystemService(
                Context.SENSOR_SERVICE);
        registerDetector();
        this.mStepDisplayer = new StepDisplayer(this);
        mStepDetector.addStepListener(mStepDisplayer);

    }


    private void registerDetector() {
        mSensor = mSensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(mStepDetector,
                mSensor,
                SensorManager.SENSOR_DELAY_FASTEST);
    }


    /**
     * Each start registers the seek and stop receivers, requests focus, replaces the call
     * listener, loads the mix from the extras, resets the standard player, posts the notification
     * and prepares the chosen player.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        registerReceiver(broadcastReceiver, new IntentFilter(
                "com.quamevio.quamevio.sendseekbar"));
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Requests long-term music focus; the button receiver is registered only if it is granted.
        int result = am.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            am.registerMediaButtonEventReceiver(remoteControlReceiver);
        }
        // Create a PhoneStateListener to watch for ringing and idle events, replacing the one an
        // earlier start registered
        if (phoneStateListener != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        // Ringing pauses only when something is playing, and idle resumes only when this listener
        // did the pausing.
        phoneStateListener = new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {

                    case TelephonyManager.CALL_STATE_RINGING:
                        //A call has come in
                        if (RMRPlayService.playingMedia()) {
                            RMRPlayService.this.pauseMedia();
                            isPausedInCall = true;
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        //A call has ended or a call has been declined in which case we are idle
                        if (isPausedInCall) {
                            isPausedInCall = false;
                            RMRPlayService.this.playMedia();
                        }


                        break;
                }
                super.onCallStateChanged(state, incomingNumber);

            }
        };


        //Start listening for PhoneState changes
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Without extras, the previous mix is kept (the empty RMRMix from onCreate on the first
        // start).
        if (intent != null) {
            if (intent.getExtras() != null) {
                rmrMix = intent.getExtras().getParcelable("rmr_mix");
                startPosition = 0L;
            }
        }
        wasPlaying = false;
        // Reset stops any standard playback, so the playingStandardMix check below then finds
        // nothing playing and a new source can be set.
        mediaPlayer.reset();


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_PLAYBACK_STOP);
        registerReceiver(stopBroadcastReceiver, intentFilter);
        // Titles the notification with the current mix, so the mix must be loaded first.
        initNotification();


        if (RMRPreferences.getBpmMix(getApplicationContext())) {
            // A running, unpaused tempo player is left alone.
            if (!playingBpmMix()) {

                try {
                    // Builds the tempo player from the local mix file at the saved bpm setting and
                    // runs it on its own thread; playback starts only when playMedia calls play.
                    st = new SoundTouchPlayable(this, RMRUtils.getMixFile(getApplicationContext(), rmrMix), 0,
                            (RMRPreferences.getBpmSetting(getApplicationContext())),
                            0);
                    prepared = 1;
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                new Thread(st).start();
            }

        } else {
            if (!playingStandardMix()) {
                try {
                    // Source order: the downloaded file, else the ogg URL when it is non-empty,
                    // else the stream URL.
                    if (RMRUtils.userDownloadedMix(getApplicationContext(), rmrMix)) {
                        mediaPlayer.setDataSource(RMRUtils.getMixFile(getApplicationContext(), rmrMix));
                    } else if (StringUtil.isNotEmpty(rmrMix.getMixOggFile())) {
                        mediaPlayer.setDataSource(rmrMix.getMixOggFile());
                    } else
                        mediaPlayer.setDataSource(rmrMix.getMixStreamFile());
                    // MediaPlayer holds a partial wake lock while playing, so the CPU keeps
                    // running with the screen off.
                    mediaPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
                    prepared = 1;
                    // 0 makes the next playTheMusic call prepareAsync instead of start.
                    currentState = 0;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
        setupHandler();
        MediaButtonHelper
                .registerMediaButtonEventReceiverCompat(am, remoteControlReceiver);

        // Ends the started state right after setup; a bound client keeps the service alive until
        // it unbinds.
        stopSelf();
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Removing first leaves exactly one pending update chain.
     */
    private void setupHandler() {
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second

    }

    // Sends the playback position to the UI every second.
    private Runnable sendUpdatesToUI = new Runnable() {
        @Override
        public void run() {
            logMediaPosition();
            // Reposts itself, so reports continue until removeCallbacks is called.
            handler.postDelayed(this, 1000); // 1 seconds
        }
    };

    // Receives seek requests from the UI.
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSeekPos(intent);
        }
    };

    @Override
    public void onProgressChanged(int track, double currentPercentage, long position) {
        // Example: a percentage of 456.0 becomes 0.456, and a position of 12345 uses long division
        // and becomes 12.0.
        currentPorcentage = currentPercentage / 1000L;
        currentPosition = position / 1000L;
    }

    @Override
    public void onBpmMixCompleted() {
        isMixCompleted = true;
    }

    /**
     * The zeros are broadcast as-is if nothing is playing at the next tick; otherwise
     * logMediaPosition overwrites them.
     */
    public void resetSeekIntent() {
        seekIntent.putExtra("mix_current_position", 0);
        seekIntent.putExtra("mix_duration", 0);
    }

    /**
     * When neither player is playing, the extras from the last tick are broadcast unchanged, so a
     * paused mix keeps showing its last position.
     */
    private void logMediaPosition() {


        if (RMRPlayService.playingStandardMix()) {
            mediaPosition = mediaPlayer.getCurrentPosition();
            mediaMax = mediaPlayer.getDuration();
            seekIntent.putExtra("mix_current_position", mediaPosition);
            seekIntent.putExtra("mix_duration", mediaMax);


        } else if (playingBpmMix()) {
            mediaPosition = st.getCurrentPosition();
            mediaMax = st.getDuration();
            seekIntent.putExtra("mix_current_position", mediaPosition);
            seekIntent.putExtra("mix_duration", mediaMax);


        }
        sendBroadcast(seekIntent);

    }

    /**
     * Acts only while the standard player is playing and ignores the tempo player; the update
     * chain is restarted so the next report comes one second after the seek.
     */
    public void updateSeekPos(Intent intent) {

        int seekPos = intent.getIntExtra("seekpos", 0);
        if (mediaPlayer.isPlaying()) {
            handler.removeCallbacks(sendUpdatesToUI);
            mediaPlayer.seekTo(seekPos);
            setupHandler();
        }

    }

    // Pauses playback when the headset is unplugged.
    private void headsetDisconnected() {
        pauseMedia();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
        }

        // Only a running tempo player is stopped; a paused one is left in st.
        if (playingBpmMix()) {
            st.stop();
        }
        mSensorManager.unregisterListener(mStepDetector);

        if (phoneStateListener != null)
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        cancelNotification();
        // Each unregister is wrapped in a try because a receiver that is not registered makes
        // unregisterReceiver throw, as happens after stopBroadcastReceiver unregisters itself.
        if (headsetReceiver != null) {
            try {
                unregisterReceiver(headsetReceiver);
                headsetReceiver = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        if (broadcastReceiver != null) {
            try {
                unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (stopBroadcastReceiver != null) {
            try {
                unregisterReceiver(stopBroadcastReceiver);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        handler.removeCallbacks(sendUpdatesToUI);
        // Code 2 tells the UI to reset its play/stop button.
        resetButtonPlayStopBroadcast();

        currentState = 0;

        // Drops both the direct focus request from onStartCommand and the helper's focus.
        am.abandonAudioFocus(afChangeListener);
        giveUpAudioFocus();
        // Releases the Wi-Fi lock taken in onCreate.
        wifiLock.release();
        mediaPlayer.release();

    }

    private void sendBufferingBroadcast() {

        bufferIntent.putExtra("buffering", 1);
        sendBroadcast(bufferIntent);
    }

    private void sendBufferCompleteBroadcast() {

        bufferIntent.putExtra("buffering", 0);
        sendBroadcast(bufferIntent);
    }

    private void resetButtonPlayStopBroadcast() {
        bufferIntent.putExtra("buffering", 2);
        sendBroadcast(bufferIntent);
    }

    private void sendBufferErrorBroadCast() {
        bufferIntent.putExtra("buffering", 3);
        sendBroadcast(bufferIntent);
    }


    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * If the player is not playing when a seek ends, it starts playback and shows a toast.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (!mediaPlayer.isPlaying()) {
            playMedia();
            Toast.makeText(this, "SeekComplete", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Known codes show a toast and others are logged; returning false makes MediaPlayer go on to
     * call onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                Toast.makeText(
                        this,
                        "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK "
                                + extra, Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Toast.makeText(this, "MEDIA ERROR SERVER DIED " + extra,
                        Toast.LENGTH_SHORT).show();
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Toast.makeText(this, "MEDIA ERROR UNKNOWN " + extra,
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                Log.e(getClass().getSimpleName(), "What: " + what);
        }
        return false;
    }


    /**
     * Reached after prepareAsync: tells the UI buffering is done (0) and starts playback.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        sendBufferCompleteBroadcast();
        playMedia();

    }

    /**
     * Reached at the end of the mix or after an unhandled error, and marks the mix finished.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopMedia();
        cancelNotification();

        isMixCompleted = true;
    }

    /**
     * Tempo-path track end; only the notification is removed.
     */
    @Override
    public void onCompleted() {
        cancelNotification();

    }

    /**
     * On the standard path, the first call after a new source prepares asynchronously and
     * onPrepared starts playback; later calls start directly. The tempo path goes to playMedia.
     */
    public void playTheMusic() {


        if (RMRPreferences.getBpmMix(getApplicationContext())) {
            playMedia();


        } else {
            if (!mediaPlayer.isPlaying()) {
                try {

                    if (currentState == 0) {

                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mediaPlayer.prepareAsync();
                        currentState = 1;

                        sendBufferingBroadcast();
                        // The step count restarts at 0 for each newly prepared mix.
                        mStepDisplayer.setSteps(0);


                    } else {


                        mediaPlayer.start();
                        tryToGetAudioFocus();
                        am.registerMediaButtonEventReceiver(remoteControlReceiver);
                        wasPlaying = true;


                    }
                    // Step tracking is tagged with the current mix id.
                    mStepDisplayer.setMixId(rmrMix.getMixId());
                    mStepDisplayer.enableStepTrack();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    sendBufferErrorBroadCast();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    sendBufferErrorBroadCast();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    sendBufferErrorBroadCast();
                }
            }
        }

    }

    private final IBinder mBinder = new LocalBinder();


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Gives in-process clients the service instance itself.
     */
    public class LocalBinder extends Binder {
        public RMRPlayService getService() {
            return RMRPlayService.this;
        }
    }

    /**
     * Replaces st with a freshly built tempo player at the current bpm setting, runs its thread
     * and plays; the previous player is not stopped here.
     */
    public void resetSTPlayer() {

        if (RMRPreferences.getBpmMix(getApplicationContext())) {
            try {
                st = new SoundTouchPlayable(RMRUtils.getMixFile(getApplicationContext(), rmrMix), 0,
                        RMRPreferences.getBpmSetting(getApplicationContext()),
                        0);

                prepared = 1;

            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                return;
            }
            new Thread(st).start();
            st.play();
        }

    }

    public void changeBpmTempo(float newPercentage) {
        RMRPreferences.getMixBpmLength(getApplicationContext());
        RMRPreferences.getBpmSetting(getApplicationContext());
        RMRPreferences.getManualMixBpm(getApplicationContext());
    }

    /**
     * On the tempo path, if play throws (for example when st is null), the player is rebuilt from
     * the mix file and played. Both paths then request focus, register the buttons, set wasPlaying
     * and enable step tracking.
     */
    public void playMedia() {

        if (RMRPreferences.getBpmMix(getApplicationContext())) {
            try {
                st.play();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                try {
                    st = new SoundTouchPlayable(RMRUtils.getMixFile(getApplicationContext(), rmrMix), 0,
                            RMRPreferences.getBpmSetting(getApplicationContext()),
                            0);

                    prepared = 1;

                } catch (IOException e1) {
                    e1.printStackTrace();
                    Crashlytics.logException(e1);
                    return;
                }
                new Thread(st).start();
                st.play();
            }
        } else {
            if (!mediaPlayer.isPlaying())
                mediaPlayer.start();
        }
        tryToGetAudioFocus();
        am.registerMediaButtonEventReceiver(remoteControlReceiver);
        wasPlaying = true;
        mStepDisplayer.enableStepTrack();

    }

    /**
     * The standard path also clears wasPlaying and turns off step tracking; the tempo path only
     * pauses.
     */
    public void pauseMedia() {
        if (playingStandardMix()) {
            mediaPlayer.pause();
            wasPlaying = false;
            mStepDisplayer.disableStepTrack();
            mStepDisplayer.enableNewFile();
        } else if (playingBpmMix()) {
            st.pause();
        }
    }

    public void stopMedia() {
        if (playingStandardMix()) {
            mediaPlayer.stop();
            wasPlaying = false;
            mStepDisplayer.disableStepTrack();
        } else if (playingBpmMix()) {
            st.stop();
        }
    }

    /**
     * Stops the tempo player whenever one exists, playing or paused.
     */
    public void stopQuickCircleMedia() {
        if (st != null)
            st.stop();
    }

    public void restartMedia() {
        //BPM Mix Needs very HARD reset.
        if (RMRPreferences.getBpmMix(getApplicationContext())) {
            // Runs pause, seek to 0 and play four times (repeat 0 to 3).
            for (int repeat = 0; repeat <= 3; repeat++) {
                st.pause();
                st.seekTo(0.0);
                st.play();
            }
        } else { //Standard Mix restarting
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
            mediaPlayer.start();

        }
    }


    public void seekMedia() {
        mediaPlayer.pause();
        // Moves forward 150000 ms (2.5 minutes); for example, at 60000 it seeks to 210000.
        mediaPlayer.seekTo(this.getCurrentMediaPosition() + 150000);
        mediaPlayer.start();
    }


    /**
     * Unlike seekBpm, this does not pause before seeking.
     */
    public void seekBpmQuickCircle(double seekPos) {
        st.seekTo(seekPos);
        st.play();
    }

    public void seekBpm(double seekPos) {
        st.pause();
        st.seekTo(seekPos);
        st.play();
    }


    /**
     * The tempo path returns 5000 when there is no tempo player yet.
     */
    public int getMediaDuration() {
        int duration;
        if (RMRPreferences.getBpmMix(getApplicationContext())) {
            if (st != null)
                duration = st.getDuration();
            else duration = 5000;
        } else
            duration = mediaPlayer.getDuration();

        return duration;
    }

    /**
     * The tempo path returns 5000 when there is no tempo player yet.
     */
    public int getCurrentMediaPosition() {
        int position;
        if (RMRPreferences.getBpmMix(getApplicationContext())) {
            if (st != null)
                position = st.getCurrentPosition();
            else position = 5000;
        } else
            position = mediaPlayer.getCurrentPosition();
        return position;
    }

    /**
     * An exception from isPlaying, such as on a released player, is logged and counts as not
     * playing.
     */
    public static boolean playingStandardMix() {
        boolean playing = false;
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            playing = false;
        }
        return playing;

    }

    /**
     * The tempo player counts as playing when it exists and is not paused.
     */
    public static boolean playingBpmMix() {

        return st != null && !st.isPaused();
    }

    public static boolean playingMedia() {
        return (playingStandardMix() || playingBpmMix());
    }

    public void initNotification() {


        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = "QuameVio";
        long when = System.currentTimeMillis();
        CharSequence contentText = rmrMix.getMixTitle();

        // Both the Finish Mix action and swiping the notification away send the stop broadcast.
        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(icon)
                .setContentTitle(tickerText)
                .setContentText(contentText)
                .setWhen(when)
                .addAction(R.drawable.finish, "Finish Mix", makePendingIntent(BROADCAST_PLAYBACK_STOP))
                .setDeleteIntent(makePendingIntent(BROADCAST_PLAYBACK_STOP));


        Intent notificationIntent = new Intent(this, MixContentActivity.class);
        notificationIntent.putExtra("Mix", rmrMix);
        notificationIntent.putExtra("display_view", 2);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The tap opens MixContentActivity with the mix and display_view 2; UPDATE_CURRENT
        // refreshes the extras, and ONE_SHOT allows the intent to be used only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        mBuilder.setContentIntent(contentIntent);

        Notification notification = mBuilder.build();

        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Request code 0 and flags 0 mean repeated calls for the same action get the same
     * PendingIntent.
     */
    private PendingIntent makePendingIntent(String broadcast) {
        Intent intent = new Intent(broadcast);
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    public void cancelNotification() {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
        // stopForeground(true) also removes the notification posted by startForeground.
        stopForeground(true);
    }


}
