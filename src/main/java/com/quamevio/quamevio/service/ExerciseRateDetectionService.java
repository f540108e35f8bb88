/*
 * Runs an Android service that turns accelerometer readings into a live step rate for a workout.
 * Each sample goes to a StepDetector, and each step it finds starts a short thread that feeds
 * steps per minute and acceleration spread into RMRStepAlgorithm and then broadcasts the totals. A
 * once-a-second check in the sample callback also advances the elapsed time and broadcasts. A
 * chain of exact alarms every 250 ms re-registers the accelerometer listener when steps stop
 * arriving. Start, pause, stop and mode changes arrive as start-command intents and act on the
 * algorithm that onCreate builds.
 */
package com.quamevio.quamevio.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.interfaces.StepListener;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.utils.RMRStepAlgorithm;
import com.quamevio.quamevio.utils.RMRUtils;

import java.util.concurrent.TimeUnit;

public class ExerciseRateDetectionService extends Service {

    private static final String TAG = ExerciseRateDetectionService.class.getSimpleName();

    /**
     * Action of the local broadcast that carries the counts; receivers must filter on this exact
     * string.
     */
    public static final String INTENT_ACTION_EXERCISE_RATE_UPDATE = "com.selverex.INTENT_ACTION_EXERCISE_RATE_UPDATE";
    /**
     * Start-command actions read by handleIntent; any other action is ignored.
     */
    public static final String ACTION_SET_COUNT_MODE = "com.quamevio.exercisetempo.ACTION_SET_COUNT_MODE";
    public static final String ACTION_START_DETECTION = "com.exercisetempo.ACTION_START_DETECTION";
    public static final String ACTION_PAUSE_DETECTION = "com.exercisetempo.ACTION_PAUSE_DETECTION";
    public static final String ACTION_STOP_DETECTION = "com.quamevio.exercisetempo.ACTION_STOP_DETECTION";

    private SensorManager sensorManager = null;
    private SensorEventListener sensorEventListener = null;
    private StepDetector stepDetector = null;
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * While set, detected steps are only logged and no rate update runs; collectAccel and a failed
     * thread start clear it.
     */
    private boolean ACCEL_SWAP_FLAG;
    /**
     * Set by each step and cleared after a re-registration, so the watchdog re-registers at most
     * once per stretch without steps.
     */
    private boolean accelSampleObtained;
    /**
     * Wall-clock time of the last detected step, written in the step callback and read by the
     * alarm receiver.
     */
    private volatile long comparisonTimeStampAccel;

    /**
     * Last normalized sample time in ms; getNormalizedTimeStamp also writes it.
     */
    private long timeStamp;
    /**
     * Wall-clock target for the next one-second tick, moved forward 1000 ms at a time.
     */
    private long nextCheckTime;
    /**
     * Target of the next watchdog alarm, moved forward 250 ms per alarm from the moment the
     * receiver was set up.
     */
    private long nextWakeTime;

    //Stuff that allows the accelerometer to be polled
    private AlarmManager accelCorrectionAlarmManager;
    private AccelCorrectionAlarmReceiver accelCorrectionAlarmReceiver;
    private PendingIntent sender;
    private NotificationManager notificationManager;

    /**
     * Stays 0 unless a set-count-mode intent carries another value; mode 2 adds the mix tempo to
     * broadcasts.
     */
    private int myBeatMode;

    private RMRStepAlgorithm stepAlgorithm = null;

    /**
     * Passes start-command actions to stepAlgorithm. A null intent, which a restarted service can
     * receive, or an intent with no action is ignored.
     */
    private void handleIntent(Intent intent) {
        if(intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch(action) {
                case ACTION_START_DETECTION:
                    Log.d(TAG, "Starting Step Detection");
                    stepAlgorithm.startCounting();
                    break;
                case ACTION_PAUSE_DETECTION:
                    Log.d(TAG, "Pausing Step Detection");
                    stepAlgorithm.pauseCounting();
                    break;
                case ACTION_STOP_DETECTION:
                    // Data is sent before counting stops; stopSelf then leads to onDestroy, which
                    // releases the sensor, alarm and receiver.
                    stepAlgorithm.sendJSONData();
                    stepAlgorithm.stopCounting();

                    this.stopSelf();

                    break;
                case ACTION_SET_COUNT_MODE:
                    // A missing mode extra gives 0, and a missing mix extra passes null to the
                    // algorithm.
                    myBeatMode = intent.getIntExtra("mode", 0);
                    RMRMix mix = intent.getParcelableExtra("mix");
                    stepAlgorithm.setCurrentMix(mix);
                    stepAlgorithm.setMyBeatMode(myBeatMode);
                    break;
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();

        /*
         * When API >= 26, create a background notification so the service will persist.
         */
        if(RMRUtils.hasOreo()) {
            // From Android 8 the service runs in the foreground with this notification on the
            // "background_tasks" channel, under id 451.
            Notification notification = new NotificationCompat.Builder(this, "background_tasks")
                    .setContentTitle(getString(R.string.background_service_title))
                    .setContentText(getString(R.string.background_service_text))
                    .build();
            startForeground(451, notification);
        }

        // Cleared first so the watchdog does nothing until a real step has been seen.
        accelSampleObtained = false;
        setupAccelCorrectionReceiver();
        collectAccel(); // starts acceleration reading

        // The sensor and step callbacks call into stepAlgorithm, so it has to exist before any of
        // them run.
        stepAlgorithm = new RMRStepAlgorithm(this);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        //Remove notification from notification bar when task removed
        if(RMRUtils.hasOreo()) {
            // Leaving the foreground drops the notification; killing the process afterwards ends
            // the listener, the alarm chain and the receiver along with the service.
            stopForeground(1);
            stopSelf();
        } else {
            stopSelf();
        }
        android.os.Process.killProcess(android.os.Process.myPid());

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the base class's default restart policy; a restart can bring a null intent,
        // which handleIntent skips.
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /*
    The below method sets up a new thread for the exercise rate update
     */
    private void updateExerciseRateThread() {
        try{
            // Each step gets its own thread, so the rate update and broadcast run off the sensor
            // callback; updateExerciseRate is synchronized, so overlapping threads feed the
            // algorithm one at a time.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    updateExerciseRate();
                    broadcastRate();
                }
            });
            thread.start();
        }
        catch(Exception e)
        {e.printStackTrace();
            ACCEL_SWAP_FLAG = false;}
    }

    /**
     * Hands the detector's current steps per minute and acceleration standard deviation to the
     * algorithm.
     */
    private synchronized void updateExerciseRate() {
        stepAlgorithm.newStepsPerMinute(stepDetector.getStepsPerMinute(), stepDetector.getAccelerationStd());
    }

    private void setupAccelCorrectionReceiver() {
        accelCorrectionAlarmReceiver = new AccelCorrectionAlarmReceiver();
        // The receiver listens for the same action string that the pending intent broadcasts, so
        // each alarm lands in AccelCorrectionAlarmReceiver.
        registerReceiver(accelCorrectionAlarmReceiver, new IntentFilter("accelCorrectionAlarmReceiver"));
        accelCorrectionAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE); // creates alarmmanager (service)
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // Android 12 and later require a mutability flag on pending intents; older versions
            // use FLAG_CANCEL_CURRENT to replace any existing one.
            sender = PendingIntent.getBroadcast(this, 0, new Intent("accelCorrectionAlarmReceiver"), PendingIntent.FLAG_IMMUTABLE);
        } else {
            sender = PendingIntent.getBroadcast(this, 0, new Intent("accelCorrectionAlarmReceiver"), PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // Seeds the chain with the current time, so the first alarm is due 250 ms later.
        nextWakeTime = System.currentTimeMillis();
        setWakeup();
        Log.v(TAG, "alarmManager created");

    }

    private void setWakeup() {
        // Targets move in fixed 250 ms steps from the seed, not from when an alarm actually fired,
        // so a late alarm is followed by one that is due sooner or is already due.
        nextWakeTime += 250;
        // ***************************************************************** CHANGE THIS VALUE TO CHANGE INTERNAL WAKEUP FREQUENCY ********************************
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setExact keeps the 250 ms spacing on KitKat and later, where plain set may be
            // batched; RTC_WAKEUP wakes the device.
            accelCorrectionAlarmManager.setExact(AlarmManager.RTC_WAKEUP, nextWakeTime, sender);
        } else {

            accelCorrectionAlarmManager.set(AlarmManager.RTC_WAKEUP, nextWakeTime, sender);
        }
    }

    private void collectAccel() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // The first one-second tick is due one second after setup.
        nextCheckTime = System.currentTimeMillis() + 1000;


        // Accelerometer set up

        if (stepDetector == null)
        {
            // The detector and its step listener are built only while none exists, so a repeated
            // call keeps the existing ones.
            stepDetector = new StepDetector();
            stepDetector.addStepListener(new StepListener() {

                @Override
                public void onStep(SensorEvent event) {
                    if (!ACCEL_SWAP_FLAG) {
                        // Recording the step time and setting the flag arm the watchdog in
                        // AccelCorrectionAlarmReceiver.
                        comparisonTimeStampAccel = System.currentTimeMillis();
                        accelSampleObtained = true;
                        //update users tempo with latest sensor info
                        updateExerciseRateThread();
                    } else {
                        Log.v(TAG, "accel swap flag = true");
                    }
                }

                @Override
                public void passValue() {
                }
            });
        }


        sensorEventListener = new SensorEventListener(){

            @Override
            public void onSensorChanged(SensorEvent event) {
                // Every sample goes to the detector first, which calls onStep when it finds a
                // step.
                stepDetector.onSensorChanged(event);

                timeStamp = getNormalizedTimeStamp(event.timestamp);
                // When a sample's time passes the target, the target moves on one second. Example:
                // with a target of 10,000 ms, a sample at 10,020 ms moves it to 11,000; after a
                // 3-second gap, each later sample moves it only one second until it catches up.
                if (timeStamp > nextCheckTime) {
                    nextCheckTime += 1000;
                    //Updates the time every second on the UI
                    stepAlgorithm.updateElapsedTime();
                    broadcastRate();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int i) {
            }
        };
        ACCEL_SWAP_FLAG = false;
        registerAccel();
    }

    private void registerAccel() {
        // Registers only when both the manager and the listener exist, at SENSOR_DELAY_GAME rate;
        // a refusal is only logged.
        boolean registered = sensorManager != null & sensorEventListener != null;
        if(registered) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

            if(!sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_GAME)){
                Log.v(TAG, "Accelerometer registration failed");
            }
            else {
                Log.v(TAG, "Accelerometer registered");
            }
        }
    }

    /**
     * Watchdog run on every alarm. Example: last step at 1,000 ms and alarm at 1,500 ms gives 500
     * > 400, so the listener is unregistered, registered again, and the flag is cleared until the
     * next step.
     */
    public class AccelCorrectionAlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Rearming first keeps the 250 ms chain going whatever the check finds.
            setWakeup();

            if (System.currentTimeMillis() - comparisonTimeStampAccel > 400 && accelSampleObtained) {// if we haven't seen a sample in the last 400 ms

                // unregister accel and reregister
                if (sensorManager != null & sensorEventListener != null) {
                    sensorManager.unregisterListener(sensorEventListener);
                }
                registerAccel();
                accelSampleObtained = false;
            }

        }
    }

    private void broadcastRate() {
        // Runs from the per-step thread and from the once-a-second sensor tick. The elapsed time
        // is sent in every mode; steps only count while counting.
        if(stepAlgorithm != null) {

            Intent intent = new Intent(INTENT_ACTION_EXERCISE_RATE_UPDATE);
            // Only mode 2 adds the mix's bpm.
            if (this.getMyBeatMode() == 2) {
                intent.putExtra("mix_bpm", stepAlgorithm.getBpm());
            }
            intent.putExtra("total_steps", stepAlgorithm.getTotalSteps());
            intent.putExtra("steps_per_minute", stepAlgorithm.getSpm());
            intent.putExtra("elapsed_time", stepAlgorithm.getElapsedTime());
            // Sent through LocalBroadcastManager, so only receivers inside this app's process get
            // it.
            LocalBroadcastManager.getInstance(ExerciseRateDetectionService.this).sendBroadcast(intent);
        }
    }

    /**
     * Maps the sensor clock onto wall-clock ms: the current time plus the event's offset from
     * System.nanoTime. Example: an event 5,000,000 ns older than nanoTime gives the current time
     * minus 5 ms.
     */
    private long getNormalizedTimeStamp(long timestamp)
    {
        timeStamp = System.currentTimeMillis() +
                TimeUnit.MILLISECONDS.convert((timestamp -
                        System.nanoTime()), TimeUnit.NANOSECONDS);
        if (Math.abs(System.currentTimeMillis() - timeStamp) > 31536000000L) { // if calculated time stamp is off by more than a year, fall back to the event time stamp.
            timeStamp = TimeUnit.MILLISECONDS.convert(timestamp, TimeUnit.NANOSECONDS); // first try just using the event time stamp
        }
        if (Math.abs(System.currentTimeMillis() - timeStamp) > 20000) { // if calculated time stamp is off by more than 20 seconds, default to current time stamp.
            timeStamp = System.currentTimeMillis(); // second try just using System.currentTimeMillis()
        }
        return timeStamp;
    }

    public int getMyBeatMode() {
        return myBeatMode;
    }

    @Override
    public void onDestroy() {
        // Releases the sensor listener, then the pending alarm so the chain stops, then the
        // broadcast receiver.
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        if (accelCorrectionAlarmManager != null) {
            accelCorrectionAlarmManager.cancel(sender);
        }
        if (accelCorrectionAlarmReceiver != null) {
            unregisterReceiver(accelCorrectionAlarmReceiver);
        }
        super.onDestroy();
    }
}
