/*
 * Checks the playback features tied to the exercise rate detection service by feeding a shadowed
 * accelerometer and reading the playback service's player-info broadcasts. playing() starts a
 * premium user's mix from its details screen and waits until the step control exists and a
 * broadcast reports the playing state. playerState() reads the newest player-info broadcast, and
 * playMode() reads the newest broadcast of any action. The tests cover tempo that follows cadence,
 * the interruption of a free listener, refusal of step mode for a mix whose BPM varies, and a
 * target BPM set by turning the record.
 */
package com.quamevio.quamevio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.dialogs.InterruptionDialog;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.models.RMRPlayerInfo;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.APIUtils;
import com.quamevio.quamevio.utils.RMRUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExerciseRateDetectionServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The acceleration (m/s²) through one stride: the jolt of the foot landing, then the swing. */
    private static final float[] STRIDE = {16f, 14f, 9.81f, 6f, 4f, 6f, 9.81f};

    /** A premium user playing the mix, on the now-playing screen. */
    private MixContentActivity playing(String username, int mixId) {
        AppTestSupport.premiumUser(username);
        Intent intent = new Intent(app, MixContentActivity.class);
        intent.putExtra("Mix", QuameVioDb.getInstance().getMix(app.getContentResolver(), mixId));
        MixContentActivity screen = Robolectric.buildActivity(MixContentActivity.class, intent).setup().get();
        screen.findViewById(R.id.play_pause).performClick();
        AppTestSupport.waitFor("the now playing screen", () -> screen.findViewById(R.id.button_steps) != null
                && playerState() == RMRPlaybackService.STATE_PLAYING);
        return screen;
    }

    private int playMode() {
        // The newest broadcast, whatever its action, must carry a player_info extra.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return ((RMRPlayerInfo) sent.get(sent.size() - 1).getParcelableExtra("player_info")).getPlayMode();
    }

    private int playerState() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scans from the newest broadcast back; -1 means no player-info broadcast has been sent
        // yet.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (RMRPlaybackService.BROADCAST_PLAYER_INFO.equals(sent.get(i).getAction())) {
                return ((RMRPlayerInfo) sent.get(i).getParcelableExtra("player_info")).getPlayerState();
            }
        }
        return -1;
    }

    @Test
    @Config(instrumentedPackages = "com.quamevio.quamevio.service")
    public void stepsAtASteadyCadenceMoveTheTempoTowardItWithinTheCap() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MixContentActivity screen = playing("stepper", 101); // a steady 160 BPM mix

        screen.findViewById(R.id.button_steps).performClick();
        AppTestSupport.waitFor("step detection", () -> AppTestSupport.service(ExerciseRateDetectionService.class) != null);

        // The phone in the runner's pocket: a jolt every 353 ms, 170 steps a minute.
        long t = SystemClock.elapsedRealtimeNanos();
        for (int step = 0; step < 24; step++) {
            for (int sample = 0; sample < 17; sample++) {
                // Samples 0 to 6 follow STRIDE, and samples 7 to 16 repeat its last value, 9.81,
                // so each step has one jolt followed by a still stretch.
                float z = STRIDE[Math.min(sample, STRIDE.length - 1)];
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                        .setValues(new float[]{0f, 0f, z}).setTimestamp(t).build());
                // Integer division gives 352,941,176 / 17 = 20,761,245 ns a sample, so a step
                // lasts 352,941,165 ns, about 0.353 s, which is 60 / 0.353 ≈ 170 steps a minute
                // over 24 steps.
                t += 352_941_176L / 17;
            }
        }

        // A cadence of 170 against the mix's 160 BPM is (170 − 160) / 160 × 100 = 6.25 percent by
        // the formula the manual test checks; here the setting only has to be positive and at most
        // 30.
        AppTestSupport.waitFor("the tempo to follow", () -> RMRPreferences.getBpmSetting(app) > 0);
        assertTrue(RMRPreferences.getBpmSetting(app) <= 30f);
        // Now playing shows the steps counted.
        TextView steps = (TextView) screen.findViewById(R.id.text_step_count);
        // The shown count must be a positive integer with no leading zero.
        AppTestSupport.waitFor("the step count", () -> steps.getText().toString().matches("[1-9][0-9]*"));
    }

    /** The services' clock is the test's, so the minutes of a workout pass at once. */
    @Test
    @Config(instrumentedPackages = "com.quamevio.quamevio.service")
    public void aFreeListenerPastTheIntervalIsInterrupted() {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        AppTestSupport.register("freelistener");
        AppTestSupport.nextStartedActivity(10);
        APIUtils.getExistingMixesIds(app);
        // A freshly registered user needs the catalogue fetched before mix 102 can be read from
        // the database.
        AppTestSupport.waitFor("the catalogue", () -> QuameVioDb.getInstance().getMix(app.getContentResolver(), 102) != null);
        Intent intent = new Intent(app, MixContentActivity.class);
        intent.putExtra("Mix", QuameVioDb.getInstance().getMix(app.getContentResolver(), 102));
        MixContentActivity screen = Robolectric.buildActivity(MixContentActivity.class, intent).setup().get();
        screen.findViewById(R.id.button_now_playing).performClick();
        AppTestSupport.waitFor("the mix to play", () -> playerState() == RMRPlaybackService.STATE_PLAYING
                && AppTestSupport.service(ExerciseRateDetectionService.class) != null);

        // The phone lies still while the mix plays on, a reading a second, past the interval.
        for (long second = 0; second <= RMRUtils.getInterruptInterval(app); second++) {
            // The loop runs interval + 1 times because it counts from 0 inclusive; each pass
            // advances the main looper by one second and then sends a reading of gravity alone on
            // the z axis, with no jolt.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0f, 0f, 9.81f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }

        AppTestSupport.waitFor("the interruption", () -> ShadowDialog.getLatestDialog() instanceof InterruptionDialog);
    }

    @Test
    public void aMixWhoseBpmVariesOffersNoStepMode() {
        MixContentActivity screen = playing("varier", 105);

        screen.findViewById(R.id.button_steps).performClick();

        // The step button opens a dialog with this title for this mix.
        assertEquals("Not that Magical (yet)", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
        // Waits for a fresh playing update first, so that playMode reads a current broadcast.
        AppTestSupport.waitFor("a player update", () -> playerState() == RMRPlaybackService.STATE_PLAYING);
        assertTrue(playMode() != 2);
    }

    @Test
    public void aTargetBpmSetByHandSetsTheTempoFromTheMixBpm() {
        MixContentActivity screen = playing("manual", 101); // a steady 160 BPM mix
        screen.findViewById(R.id.button_manual).performClick();
        android.app.Dialog bpm = ShadowDialog.getLatestDialog();
        View record = bpm.findViewById(R.id.record);
        // A width above zero shows the record has been laid out, which the centre and radius below
        // need.
        AppTestSupport.waitFor("the record", () -> record.getWidth() > 0);

        TextView target = (TextView) bpm.findViewById(R.id.fixed_bpm_value);
        int start = Integer.parseInt(target.getText().toString());
        // Turning the record clockwise by 35 degrees at a time raises the target one BPM a turn.
        float cx = record.getWidth() / 2f, cy = record.getHeight() / 2f, r = cx / 2;
        // r is a quarter of the record's width, and y is subtracted because screen y grows
        // downwards, so a lower angle turns clockwise on screen.
        for (int round = 0; round < 4; round++) {
            // Each round presses at 170 degrees and moves to 135, 100, 65 and 30; four rounds of
            // four moves make 16 steps, so a start of 160 would end at 176.
            double angle = 170;
            record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                    (float) (cx + r * Math.cos(Math.toRadians(angle))), (float) (cy - r * Math.sin(Math.toRadians(angle))), 0));
            for (int turn = 0; turn < 4; turn++) {
                angle -= 35;
                record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
                        (float) (cx + r * Math.cos(Math.toRadians(angle))), (float) (cy - r * Math.sin(Math.toRadians(angle))), 0));
            }
        }

        // In that example the tempo becomes (176 − 160) / 160 × 100 = 10 percent.
        assertEquals(start + 16, Integer.parseInt(target.getText().toString()));
        // The tempo is the target's difference from the mix's 160 BPM, in percent.
        assertEquals((start + 16 - 160) / 160f * 100, RMRPreferences.getBpmSetting(app), 0.01f);
        AppTestSupport.waitFor("the manual mode", () -> playMode() == 1);
    }
}
