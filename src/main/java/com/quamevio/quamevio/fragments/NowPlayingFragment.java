/*
 * Drives the now-playing screen for a mix: it shows track, tempo, step and elapsed-time data
 * pushed by the playback service and the exercise-rate service, lets the listener switch between
 * tempo modes, and adds the mix to the user's favorites. Two receivers are registered in onResume
 * and unregistered in onPause: the player-info receiver updates buffering state, track labels and
 * mode buttons, and the local exercise-rate receiver updates steps, bpm and elapsed time. A
 * ViewPager, filled by a background task, holds one page per queued mix. A swipe, or a mismatch
 * between the shown page and the playing mix id, goes through onMixChanged, which replaces rmrMix
 * in both the fragment and the host activity. The host activity is cached in onAttach and used
 * throughout, so no method here may run before attach.
 */
package com.quamevio.quamevio.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.adapters.QueuedMixesAdapter;
import com.quamevio.quamevio.dialogs.GetMovingDialog;
import com.quamevio.quamevio.dialogs.GoMyMixesDialog;
import com.quamevio.quamevio.dialogs.PushOptInDialog;
import com.quamevio.quamevio.dialogs.SetBpmDialog;
import com.quamevio.quamevio.dialogs.StepsInstructionDialog;
import com.quamevio.quamevio.interfaces.OnDialogDismiss;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRMixTrack;
import com.quamevio.quamevio.models.RMRPlayerInfo;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.service.ExerciseRateDetectionService;
import com.quamevio.quamevio.service.RMRPlaybackService;
import com.quamevio.quamevio.tasks.GetUserInfoTask;
import com.quamevio.quamevio.tasks.PostAddUserMixTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.Connectivity;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.widgets.BubbleDrawable;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves the favorite, manual, standard and steps buttons, and onClick
 * dispatches on the view id.
 */
public class NowPlayingFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by the cast in onAttach and null before it; onCreateView reads activity.rmrMix from it
     * straight away.
     */
    private MixContentActivity activity;
    private TextView textTrackTitle;
    private TextView textTrackArtist;
    private LinearLayout buttonAddMix;
    private TextView textAddMix;
    private TextView textElapsedTime;
    private TextView textStepCount;
    private TextView textBpm;

    private ImageView buttonTempo;
    private ImageView buttonSteps;
    private ImageView buttonStandard;
    private ProgressDialog bufferingDialog;
    /**
     * Cached result of RMRUtils.hasSteadyBpm for the current mix and recomputed in onMixChanged;
     * it decides whether the steps button gets its normal or its disabled image.
     */
    private boolean mixHasSteadyBpm;
    /**
     * Guards the local exercise-rate receiver so that it is registered at most once and
     * unregistered only when registered.
     */
    private boolean myBeatReceiverIsRegistered = false;
    /**
     * True from the moment the buffering dialog is shown until option 0 or 2 of
     * showBufferingDialog dismisses it.
     */
    private boolean buffering = false;
    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    /**
     * True when the current mix id appears in the active user's subscription downloads string.
     * pressAddMixButton also sets it before the server confirms, which stops the add-mix bubble
     * from appearing.
     */
    private boolean mixInMyMixes;
    private boolean registeredMediaReceiver;
    private RMRMix rmrMix;
    /**
     * Last non-empty player info received by broadcast, and null until the first one arrives; read
     * it through getPlayerInfo, which never returns null.
     */
    private RMRPlayerInfo playerInfo;
    private ViewPager mixPager;
    /**
     * Written both by the tempo-label methods (preset bpm times the percentage) and by the
     * exercise-rate receiver (detected bpm), so its meaning depends on which one ran last.
     */
    private float bpmValue;
    private int stepCount;
    /**
     * Treated as seconds: updateDisplay splits it into minutes and seconds with /60 and %60.
     */
    private long elapsedTime;
    /**
     * Starts at -1, which matches none of the modes 0, 1 and 2, so the first real mode passed to
     * setActivatedPlayMode is never skipped.
     */
    private int currentPlayMode = -1;
    private RelativeLayout bubbleLayout;


    private BroadcastReceiver mediaInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.quamevio.quamevio.BROADCAST_PLAYER_INFO".equals(intent.getAction())) {
                if (intent.hasExtra("player_info")) {
                    RMRPlayerInfo receivedInfo = intent.getParcelableExtra("player_info");
                    // An empty info is dropped before it replaces playerInfo, so the screen keeps
                    // its last known state.
                    if (receivedInfo.isEmpty()) return;
                    playerInfo = receivedInfo;
                    int playerState = getPlayerInfo().getPlayerState();
                    // Controls start disabled on every broadcast, and only STATE_PLAYING turns
                    // them back on, so every other state leaves them off.
                    activity.setButtonsState(false);
                    activity.togglePlayButton(false);
                    // Leaving buffering: option 0 closes the dialog and re-enables the play
                    // button, then returns early. Track labels and mode buttons wait for the next
                    // broadcast.
                    if (buffering && playerState != RMRPlaybackService.STATE_BUFFERING) {
                        showBufferingDialog(0);
                        return;
                    }
                    switch (playerState) {
                        case RMRPlaybackService.STATE_BUFFERING:
                            // Repeated buffering broadcasts arrive while the dialog is already up;
                            // the flag keeps them from stacking a second dialog.
                            if (!buffering) {
                                showBufferingDialog(1);
                            }
                            break;

                        case RMRPlaybackService.STATE_PLAYING:
                            activity.setButtonsState(true);
                            activity.togglePlayButton(true);
                            break;
                    }
                    RMRMixTrack rmrMixTrack = getPlayerInfo().getCurrentTrack();
                    if (rmrMixTrack != null) {
                        // The label is rewritten only when the artist differs, so the change is
                        // logged once per new track and not on every broadcast.
                        if (textTrackArtist.getText() != null
                                && !(textTrackArtist.getText().toString().equals(rmrMixTrack.getTrackArtist()))) {
                            Log.d("TRACK_CHANGE", "Old Artist: " + textTrackArtist.getText().toString() + ", New Artist: " + rmrMixTrack.getTrackArtist());
                            textTrackArtist.setText(rmrMixTrack.getTrackArtist());
                        }
                        if (textTrackTitle.getText() != null
                                && !(textTrackTitle.getText().toString().equals(rmrMixTrack.getTrackTitle()))) {
                            Log.d("TRACK_CHANGE", "Old Title: " + textTrackTitle.getText().toString() + ", New Title: " + rmrMixTrack.getTrackTitle());
                            textTrackTitle.setText(rmrMixTrack.getTrackTitle());
                        }
                    }
                    // Mode button images follow the service's play mode; setActivatedPlayMode
                    // returns at once when the mode has not changed.
                    setActivatedPlayMode(getPlayerInfo().getPlayMode());
                    updateTempoViews();
                    //Only check position every 10 seconds
                    if (getPlayerInfo().getCurrentPosition() % 10 == 0) {
                        Log.d("ScrollView", "Checking pager position, current progress: " + getPlayerInfo().getCurrentPosition());
                        checkPagerPosition();
                    }
                }
            }
        }
    };

    /**
     * Tempo label from the stored percentage setting. With bpm "120" and setting 10 the label
     * shows 120 × 1.1 = 132 as "132". A mix without a steady bpm shows "+10%" or, for -5, "-5%". A
     * setting of 0 shows the raw bpm string.
     */
    private void updateTempoViews() {
        //Update displays
        float mIncr = RMRPreferences.getBpmSetting(activity);
        if (mIncr != 0) {
            if (RMRUtils.hasSteadyBpm(rmrMix)) {
                // Float.parseFloat needs getMixBpm to hold a plain number whenever hasSteadyBpm is
                // true; otherwise it throws NumberFormatException.
                bpmValue = Float.parseFloat(rmrMix.getMixBpm().trim()) * ((mIncr / 100) + 1);
                // The "#" pattern prints no decimals and uses DecimalFormat's default half-even
                // rounding, so 132.5 prints "132" and 133.5 prints "134".
                DecimalFormat df = new DecimalFormat("#");
                textBpm.setText(String.valueOf(df.format(bpmValue)));
            } else {
                if (mIncr > 0) {
                    textBpm.setText("+" + Math.round(mIncr) + "%");
                } else {
                    textBpm.setText("" + Math.round(mIncr) + "%");
                }
            }
        } else {
            textBpm.setText(rmrMix.getMixBpm().trim());
        }
    }

    /**
     * Moves the pager to the page of the mix the player reports and adopts that mix when the two
     * differ. The pager and the play queue must list mixes in the same order for this to work.
     */
    public void checkPagerPosition(){
        if(mixPager!=null) {
            // The adapter stays null until PopulatePlayQueueTask finishes, so any call made
            // earlier, such as the first onResume, does nothing.
            QueuedMixesAdapter adapter = (QueuedMixesAdapter) mixPager.getAdapter();
            if(adapter!=null){
                //Check if we are scrolled on the current mix.
                QueuedMixFragment frag = (QueuedMixFragment) adapter.getItem(mixPager.getCurrentItem());
                //Update pager if needed
                if (frag != null && frag.getCurrentMix().getMixId() != getPlayerInfo().getMixId()) {
                    // Loads the playing mix from the database by the id in the latest player info;
                    // nothing happens if that id is not found.
                    RMRMix currentMix = mRMRDbHelper.getMix(activity.getContentResolver(), getPlayerInfo().getMixId());
                    if (currentMix != null) {
                        //Refresh the adapter here
                        int pos = mRMRDbHelper.getPlayQueue(activity.getContentResolver()).indexOf(currentMix.getMixId());
                        // The playing mix is not queued, so it is appended to both the database
                        // queue and the adapter and then looked up again, which gives the last
                        // index.
                        if (pos == -1) {
                            mRMRDbHelper.appendToPlayQueue(activity.getContentResolver(), currentMix);
                            adapter.appendMixFragment(new QueuedMixFragment().newInstance(activity, currentMix.getMixId()));
                            pos = mRMRDbHelper.getPlayQueue(activity.getContentResolver()).indexOf(currentMix.getMixId());
                        }
                        // onMixChanged runs right after the scroll starts, so the delayed check in
                        // onPageSelected compares against the rmrMix that has already been
                        // updated.
                        mixPager.setCurrentItem(pos,true);
                        onMixChanged(currentMix);
                    }
                }
            }
        }
    }

    /**
     * Only registers the local receiver for rate updates; it never starts the detection service.
     */
    private void startExerciseRateMonitoring() {
        if (myBeatReceiverIsRegistered) return;

        LocalBroadcastManager.getInstance(activity).registerReceiver(myBeatBroadcastReceiver,
                new IntentFilter(ExerciseRateDetectionService.INTENT_ACTION_EXERCISE_RATE_UPDATE));

        myBeatReceiverIsRegistered = true;
    }

    /**
     * Draws the latest values from the exercise-rate receiver and, once per install, shows a
     * prompt to favorite a long-played mix.
     */
    private void updateDisplay() {
        DecimalFormat df = new DecimalFormat("#");
        textStepCount.setText(String.valueOf(df.format(stepCount)));
        // In steps mode (2) the bpm label shows the detected value in place of the preset tempo.
        if (getPlayerInfo().getPlayMode() == 2){
            textBpm.setText(String.valueOf(df.format(bpmValue)));
        }
        // 425 seconds prints "07:05". There is no hour field, so 3725 prints "62:05", and negative
        // values print zeros.
        String elapsedTimeString = String.format("%02d:%02d", Math.max(0, elapsedTime / 60),
                Math.max(0, elapsedTime % 60));
        textElapsedTime.setText(elapsedTimeString);
        //Show add mix bubble if user hasn't added this mix to playlist and more than 7 minutes played before
        if (!mixInMyMixes && elapsedTime > 420 && !RMRPreferences.getSeenBubbleNowPlaying(activity)) {
            bubbleLayout.setVisibility(View.VISIBLE);
            RMRPreferences.setSeenBubbleNowPlaying(activity, true);
            BubbleDrawable background = new BubbleDrawable(2);
            background.setCornerRadius(14);
            background.setAlpha(240);
            background.setColor(ContextCompat.getColor(activity, R.color.blue_dialogs));
            background.setPadding(25,25,25,25);

            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (RMRUtils.hasJellybeans()) {
                bubbleLayout.setBackground(background);
            } else {
                bubbleLayout.setBackgroundDrawable(background);
            }

            // A tap on the bubble goes straight to pressAddMixButton and skips the connectivity
            // check that onClick applies to the button.
            bubbleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bubbleLayout.setVisibility(View.GONE);
                    pressAddMixButton();
                }
            });

        }
    }

    /**
     * Looks of the favorite button: INITIAL offers the action, PROCESSING shows it as added while
     * the request runs, and GONE hides it.
     */
    private enum ButtonLevel {INITIAL, PROCESSING, GONE}

    /**
     * Needs onAttach to have run and activity.rmrMix to be non-null; both are read before any view
     * is bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_now_playing, container, false);
        rmrMix = activity.rmrMix;
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A mix counts as favorited when its id is a value in the active user's subscription
        // downloads string.
        RMRUser newUser = mRMRDbHelper.getActiveUser(activity.getContentResolver());
        if (newUser != null && RMRUtils.valueInString(newUser.getSubscriptionsDownloads(),
                String.valueOf(rmrMix.getMixId()))) {
            mixInMyMixes = true;
        }

        mixHasSteadyBpm = RMRUtils.hasSteadyBpm(rmrMix);
        Typeface boldColfaxFont = FontLoader.BOLD.getTypeFace();
        Typeface regularColfaxFont = FontLoader.REGULAR.getTypeFace();
        Typeface sourceSansProSemibold = FontLoader.SEMIBOLD.getTypeFace();

        // Visible at once but empty; PopulatePlayQueueTask sets its adapter later.
        mixPager = (ViewPager) view.findViewById(R.id.rotatingImage);
        mixPager.setVisibility(View.VISIBLE);
        //Populate Pager
        new PopulatePlayQueueTask().execute();

        if (rmrMix.isMixExplicitLyrics()) {
            view.findViewById(R.id.explicit).setVisibility(View.VISIBLE);
        }


        TextView mixNameText = (TextView) view.findViewById(R.id.mix_name);
        mixNameText.setTypeface(boldColfaxFont);
        mixNameText.setText(rmrMix.getMixTitle());
        mixNameText.setSelected(true);

        textElapsedTime = (TextView) view.findViewById(R.id.text_elapsed_time);
        textElapsedTime.setTypeface(regularColfaxFont);
        textStepCount = (TextView) view.findViewById(R.id.text_step_count);
        textStepCount.setTypeface(regularColfaxFont);

        textBpm = (TextView) view.findViewById(R.id.bpm_range);
        textBpm.setTypeface(regularColfaxFont);
        // Shows the bpm text with "TO" lowered to "to" for ranges; showPresetTempo in onResume
        // replaces it.
        textBpm.setText(rmrMix.getMixBpm().replace("TO", "to"));

        textTrackTitle = (TextView) view.findViewById(R.id.text_track_title);
        textTrackTitle.setTypeface(boldColfaxFont);
        textTrackTitle.setSelected(true);

        textTrackArtist = (TextView) view.findViewById(R.id.text_track_artist);
        textTrackArtist.setTypeface(sourceSansProSemibold);
        textTrackArtist.setSelected(true);

        textAddMix = (TextView) view.findViewById(R.id.text_button_add_mix);
        textAddMix.setTypeface(regularColfaxFont);

        buttonAddMix = (LinearLayout) view.findViewById(R.id.button_add_mix);
        buttonAddMix.setOnClickListener(this);

        // Favorited mixes get no favorite button.
        if (mixInMyMixes) {
            toggleAddMixButton(ButtonLevel.GONE);
        }

        //Bubble
        bubbleLayout = (RelativeLayout) view.findViewById(R.id.bubble);
        TextView bubbleText = (TextView) view.findViewById(R.id.text_bubble);
        bubbleText.setTypeface(sourceSansProSemibold);

        buttonTempo = (ImageView) view.findViewById(R.id.button_manual);
        buttonTempo.setOnClickListener(this);

        buttonSteps = (ImageView) view.findViewById(R.id.button_steps);
        buttonSteps.setOnClickListener(this);

        buttonStandard = (ImageView) view.findViewById(R.id.button_standard);
        buttonStandard.setOnClickListener(this);

        // A disabled look only; a press still reaches onClick, which explains why steps mode is
        // not available.
        if (!mixHasSteadyBpm) {
            buttonSteps.setImageResource(R.drawable.my_beat_steps_disabled);
        }

        FlurryAgent.logEvent("View Now Playing");
        MixpanelAPI m = MixpanelAPI.getInstance(activity, "YOUR_MIXPANEL_TOKEN");
        m.track("View Now Playing");

        //Check the pager - need to delay this slightly somehow
        activity.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 1.5 s delay gives the queue task and the first player broadcast time to
                // arrive; if the adapter is still unset, the call does nothing.
                checkPagerPosition();
            }
        }, 1500);

        return view;

    }

    /**
     * First-run tutorial: until the manual-tutorial flag is set, each new view switches to manual
     * mode 1 and opens the bpm dialog. The flag is set only in myBeatBpmDialogListener, so users
     * without My Beat access get this check again each time.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (RMRPreferences.getSeenManualTutorial(activity)) {
            return;
        }
        if (RMRUtils.verifyMyBeatAccess(activity)) {
            activity.setMyBeatMode(1, rmrMix);
            SetBpmDialog bpmDialog = new SetBpmDialog(activity, rmrMix);
            bpmDialog.setOnDismissListener(myBeatBpmDialogListener);
            bpmDialog.show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MixContentActivity.
        activity = (MixContentActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!myBeatReceiverIsRegistered) {
            startExerciseRateMonitoring();
        }
        // Registered in onResume and unregistered in onPause. The flags keep each unregister
        // matched to a register, because unregistering an unknown receiver throws.
        // Where supported, RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        if (!registeredMediaReceiver) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.registerReceiver(mediaInfoReceiver, new IntentFilter(
                        "com.quamevio.quamevio.BROADCAST_PLAYER_INFO"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(mediaInfoReceiver, new IntentFilter(
                        "com.quamevio.quamevio.BROADCAST_PLAYER_INFO"));
            }
            registeredMediaReceiver = true;
        }
        // Applies the stored tempo setting to the label and to the activity on every resume.
        showPresetTempo();
        //Check the pager
        checkPagerPosition();
    }


    @Override
    public void onPause() {
        // Unregisters both receivers so that no UI update arrives while paused; the flags allow
        // the next onResume to register again.
        super.onPause();
        if (myBeatReceiverIsRegistered) {
            LocalBroadcastManager.getInstance(activity)
                    .unregisterReceiver(myBeatBroadcastReceiver);
            myBeatReceiverIsRegistered = false;
        }
        if (registeredMediaReceiver) {
            activity.unregisterReceiver(mediaInfoReceiver);
            registeredMediaReceiver = false;
        }
    }

    /**
     * Each update carries total steps, detected bpm and elapsed time. Without extras the display
     * is redrawn with the previous values.
     */
    private BroadcastReceiver myBeatBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                stepCount = extras.getInt("total_steps");
                bpmValue = extras.getFloat("mix_bpm");
                elapsedTime = extras.getLong("elapsed_time");
            }
            updateDisplay();
        }
    };

    /**
     * Marks the active mode button: 0 is standard, 1 is manual tempo and 2 is steps. The steps
     * image is reset only for steady-bpm mixes, so a disabled image stays. Only mode 0 also clears
     * the stored tempo percentage.
     */
    private void setActivatedPlayMode(int playMode) {
        if (playMode == currentPlayMode) return;
        switch (playMode) {
            case 0:
                buttonStandard.setImageResource(R.drawable.my_beat_standard_tapped);
                buttonTempo.setImageResource(R.drawable.my_beat_manual);
                if(mixHasSteadyBpm){
                    buttonSteps.setImageResource(R.drawable.my_beat_steps);
                }
                //Update shared preference
                RMRPreferences.setBpmSetting(activity, 0);
                break;
            case 1:
                buttonStandard.setImageResource(R.drawable.my_beat_standard);
                buttonTempo.setImageResource(R.drawable.my_beat_manual_tapped);
                if(mixHasSteadyBpm){
                    buttonSteps.setImageResource(R.drawable.my_beat_steps);
                }
                break;
            case 2:
                buttonStandard.setImageResource(R.drawable.my_beat_standard);
                buttonTempo.setImageResource(R.drawable.my_beat_manual);
                buttonSteps.setImageResource(R.drawable.my_beat_steps_tapped);
                break;
        }
        // Recorded only after the images change, so a later call with the same mode returns early.
        currentPlayMode = playMode;
    }

    /**
     * Option 1 opens a blocking buffering dialog and disables the play button. Option 0 closes it,
     * re-enables the button, applies the tempo and records the last played mix. Option 2 closes
     * it, reports an error and leaves the screen.
     */
    private void showBufferingDialog(int option) {
        switch (option) {
            case 0:
                if (bufferingDialog != null) {
                    // The buffering flag is cleared only when a dialog exists to dismiss.
                    bufferingDialog.dismiss();
                    buffering = false;
                }
                if (RMRUtils.hasJellybeans()) {
                    activity.playPauseButton.setImageAlpha(255);
                }
                activity.playPauseButton.setClickable(true);
                showPresetTempo();
                RMRPreferences.setLastPlayedMix(activity, Integer.toString(rmrMix.getMixId()));
                break;

            case 1:
                bufferingDialog = new ProgressDialog(activity);
                bufferingDialog.setTitle(getString(R.string.buffering_mix));
                bufferingDialog.setMessage(getString(R.string.can_take_moments));
                bufferingDialog.setCancelable(false);
                // Cancel only dismisses the dialog; buffering stays true, so the next
                // non-buffering broadcast still runs option 0 and restores the play button.
                bufferingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                if (RMRUtils.hasJellybeans()) {
                    // Dims the play button while it cannot be clicked; image alpha needs API 16,
                    // so older devices only lose clickability.
                    activity.playPauseButton.setImageAlpha(120);
                }
                activity.playPauseButton.setClickable(false);
                bufferingDialog.show();
                buffering = true;
                break;

            case 2:
                if (bufferingDialog != null) {
                    bufferingDialog.dismiss();
                    buffering = false;
                }
                Toast.makeText(activity, "Something went wrong please try to play it again", Toast.LENGTH_LONG).show();
                activity.onBackPressed();
                break;
        }
    }

    /**
     * GONE resets the background and label to the initial look before hiding, so a later INITIAL
     * or PROCESSING starts from a known state.
     */
    public void toggleAddMixButton(ButtonLevel level) {
        switch (level) {
            case INITIAL:
                buttonAddMix.setVisibility(View.VISIBLE);
                buttonAddMix.setBackgroundResource(R.drawable.rectangle_rounded_light_blue_stroke);
                textAddMix.setText("FAVORITE");
                break;
            case PROCESSING:
                buttonAddMix.setVisibility(View.VISIBLE);
                buttonAddMix.setBackgroundResource(R.drawable.rectangle_rounded_dark_green_stroke);
                textAddMix.setText("ADDED");
                break;
            case GONE:
                buttonAddMix.setBackgroundResource(R.drawable.rectangle_rounded_light_blue_stroke);
                textAddMix.setText("FAVORITE");
                buttonAddMix.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs when the bpm dialog closes: it applies the new tempo, then shows the steps instructions
     * once and marks the manual tutorial as seen.
     */
    public OnDialogDismiss myBeatBpmDialogListener = new OnDialogDismiss() {
        @Override
        public void onDialogDismiss() {
            showPresetTempo();
            if (!activity.isFinishing() && !RMRPreferences.getSeenManualTutorial(activity)) {
                StepsInstructionDialog dialog = new StepsInstructionDialog(activity);
                dialog.show();
                //Update the shared preference
                RMRPreferences.setSeenManualTutorial(activity, true);
            }
        }
    };

    /**
     * Same label logic as updateTempoViews, plus it passes the percentage to activity.updateTempo.
     * Mode 0 stores 0, so after a standard-mode switch this shows the raw bpm.
     */
    private void showPresetTempo() {
        float mIncr = RMRPreferences.getBpmSetting(activity);
        if (mIncr != 0) {
            if (RMRUtils.hasSteadyBpm(rmrMix)) {
                bpmValue = Float.parseFloat(rmrMix.getMixBpm().trim()) * ((mIncr / 100) + 1);
                DecimalFormat df = new DecimalFormat("#");
                textBpm.setText(String.valueOf(df.format(bpmValue)));
            } else {
                if (mIncr > 0) {
                    textBpm.setText("+" + Math.round(mIncr) + "%");
                } else {
                    textBpm.setText("" + Math.round(mIncr) + "%");
                }
            }
        } else {
            textBpm.setText(rmrMix.getMixBpm().trim());
        }

        activity.updateTempo(mIncr);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_add_mix:
                // Favoriting needs the network; offline, only a Snackbar appears, and only while
                // the view exists.
                if (Connectivity.isConnected(activity)) {
                    pressAddMixButton();
                } else {
                    if (getView() != null) {
                        Snackbar.make(getView(), "Need connectivity to favorite a mix", Snackbar.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.button_manual:
                if (RMRUtils.verifyMyBeatAccess(activity)) {
                    activity.setMyBeatMode(1, rmrMix);
                    SetBpmDialog bpmDialog = new SetBpmDialog(activity, rmrMix);
                    bpmDialog.setOnDismissListener(myBeatBpmDialogListener);
                    bpmDialog.show();
                }
                break;
            case R.id.button_standard:
                // Standard mode: the stored percentage and the activity tempo both go to 0. The
                // label follows on the next player broadcast through updateTempoViews.
                activity.setMyBeatMode(0, rmrMix);
                RMRPreferences.setBpmSetting(activity, 0);
                //Update display
                activity.updateTempo(0);
                break;
            case R.id.button_steps:
                if (RMRUtils.verifyMyBeatAccess(activity)) {
                    // Mixes without a steady bpm cannot follow steps: an explanation dialog opens,
                    // the event is logged, and the play mode is left unchanged.
                    if(!RMRUtils.hasSteadyBpm(rmrMix)){
                        AlertDialog.Builder mixHasSteadyBpmDialog = RMRUtils.buildDialog(activity,
                                "Not that Magical (yet)",
                                "Syncing with your steps requires a station that has a steady BPM (beats per minute)");
                        mixHasSteadyBpmDialog.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        mixHasSteadyBpmDialog.create();
                        mixHasSteadyBpmDialog.show();

                        //Log event
                        Map<String, String> mapParams = new HashMap<>(1);
                        mapParams.put("keyword", "tempo_onvaries");
                        FlurryAgent.logEvent("modalOpen", mapParams);
                        MixpanelAPI m = MixpanelAPI.getInstance(activity, "YOUR_MIXPANEL_TOKEN");
                        m.track("modalOpen",new JSONObject(mapParams));
                    }
                    else {
                        // The steps intro dialog opens each time until the seen-steps flag is set;
                        // this class does not set that flag.
                        activity.setMyBeatMode(2, rmrMix);
                        if (!RMRPreferences.getSeenStepsTutorial(activity)) {
                            GetMovingDialog dialog = new GetMovingDialog(activity);
                            dialog.show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs after the refreshed user is fetched: it may open a follow-up dialog for certain
     * cohorts, stores the fresh user record, then hides the favorite button.
     */
    private TaskListener<RMRUser> userTaskListener = new TaskListener<RMRUser>() {
        @Override
        public void onTaskSuccess(RMRUser result) throws IOException, JSONException {
            // Splits on commas with any spaces around them. An empty string still gives one
            // element, so size 1 also holds for an empty list.
            List<String> subscriptions = new LinkedList<>(Arrays.asList(result.getSubscriptionsDownloads().split("\\s*,\\s*")));
            // The two branches check whether the cohort id string contains "60" or "59", and each
            // needs exactly one subscription entry.
            if (RMRUtils.valueInString(result.getCohortIds(), "60") && subscriptions.size() == 1) {
                if (!activity.isFinishing()) {
                    GoMyMixesDialog dialog = new GoMyMixesDialog(activity);
                    dialog.show();
                }
            } else if (RMRUtils.valueInString(result.getCohortIds(), "59")
                    && subscriptions.size() == 1) {
                if (!RMRPreferences.getShownPushOptIn(activity)) {
                    PushOptInDialog dialog = new PushOptInDialog(activity);
                    dialog.show();
                }
            }
            // Stores the fetched user, so later getActiveUser calls see the new subscription list
            // used for mixInMyMixes.
            mRMRDbHelper.setUserProperties(activity.getContentResolver(), result.getContentValues());
            toggleAddMixButton(ButtonLevel.GONE);
        }


        @Override
        public void onTaskFailure(Exception e) {
            // Failed refetch: the button goes back to its initial look after PROCESSING.
            toggleAddMixButton(ButtonLevel.INITIAL);
            if (getView() != null) {
                Snackbar.make(getView(), "Error adding station to your favorites, please try again.", Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onTaskCancelled() {
            toggleAddMixButton(ButtonLevel.INITIAL);
            if (getView() != null) {
                Snackbar.make(getView(), "Error adding station to your favorites, please try again.", Snackbar.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Never null: before the first broadcast each call returns a new empty RMRPlayerInfo, so
     * changes made to that object are lost.
     */
    public RMRPlayerInfo getPlayerInfo() {
        return playerInfo == null ? new RMRPlayerInfo() : playerInfo;
    }

    /**
     * Switches the screen to another mix. The fields are always updated, but without a view
     * nothing else happens: labels, tempo, receiver and last-played mix are all skipped.
     */
    protected void onMixChanged(RMRMix mix) {
        rmrMix = mix;
        activity.rmrMix = mix;
        if (getView() == null) return;
        View view = getView();
        //Update mixInMyMixes flag
        RMRUser mUser = mRMRDbHelper.getActiveUser(activity.getContentResolver());
        mixInMyMixes = mUser != null && RMRUtils.valueInString(mUser.getSubscriptionsDownloads(), String.valueOf(rmrMix.getMixId()));
        mixHasSteadyBpm = RMRUtils.hasSteadyBpm(rmrMix);
        // Looks up the title font by asset name here, where onCreateView used the preloaded bold
        // font.
        Typeface helveticaBoldFontFamily = FontLoader.getTypeFace(activity, "SourceSansPro-Bold");
        //Hide or show the explicit label
        TextView explicit = (TextView) view.findViewById(R.id.explicit);
        if (rmrMix.isMixExplicitLyrics()) {
            explicit.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the label's space in the layout, so the title does not shift between
            // mixes.
            explicit.setVisibility(View.INVISIBLE);
        }
        TextView mMixName = (TextView) view.findViewById(R.id.mix_name);
        mMixName.setTypeface(helveticaBoldFontFamily);
        mMixName.setText(rmrMix.getMixTitle());
        mMixName.setSelected(true);

        if (mixInMyMixes) {
            toggleAddMixButton(ButtonLevel.GONE);
        } else {
            toggleAddMixButton(ButtonLevel.INITIAL);
        }
        if (!mixHasSteadyBpm) {
            buttonSteps.setImageResource(R.drawable.my_beat_steps_disabled);
        } else {
            // With a steady bpm the steps image follows the current mode: tapped in mode 2, normal
            // otherwise.
            if(currentPlayMode == 2) {
                buttonSteps.setImageResource(R.drawable.my_beat_steps_tapped);
            }
            else{
                buttonSteps.setImageResource(R.drawable.my_beat_steps);
            }
        }
        // Steps mode cannot continue on a mix without a steady bpm, so the mode returns to
        // standard and the tempo percentage to 0.
        if (getPlayerInfo().getPlayMode() == 2
                && !RMRUtils.hasSteadyBpm(rmrMix)) {
            //Switch to off
            activity.setMyBeatMode(0, rmrMix);
            //Reset the tempo setting
            RMRPreferences.setBpmSetting(activity, 0);
        }
        // Registers the rate receiver only if it is not registered yet, because the flag makes
        // repeat calls do nothing.
        startExerciseRateMonitoring();
        RMRPreferences.setLastPlayedMix(activity, String.valueOf(rmrMix.getMixId()));
        // Runs after a mode reset, so the label and activity tempo reflect the cleared setting.
        showPresetTempo();
    }

    /**
     * Favorites the current mix in two steps: PostAddUserMixTask adds it, then GetUserInfoTask
     * fetches the user so the local record and dialogs reflect the change. Any failure or cancel
     * restores the button.
     */
    public void pressAddMixButton() {
        mixInMyMixes = true;
        //Hide any bubble
        bubbleLayout.setVisibility(View.GONE);
        //Try sending a PostAddUserMixTask
        PostAddUserMixTask mPostAddUserMixTask = new PostAddUserMixTask(activity, new TaskListener<String>() {
            @Override
            public void onTaskSuccess(String result) throws IOException, JSONException {
                // Needs an active user in the database; its id selects whose info is fetched and
                // handed to userTaskListener.
                new GetUserInfoTask(activity,
                        mRMRDbHelper.getActiveUser(activity.getContentResolver()).getUserId(),
                        userTaskListener).execute();
            }


            @Override
            public void onTaskFailure(Exception e) {
                toggleAddMixButton(ButtonLevel.INITIAL);
                if (getView() != null) {
                    Snackbar.make(getView(), "Error adding station to your favorites, please try again.", Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onTaskCancelled() {
                toggleAddMixButton(ButtonLevel.INITIAL);
                if (getView() != null) {
                    Snackbar.make(getView(), "Error adding station to your favorites, please try again.", Snackbar.LENGTH_SHORT).show();
                }
            }
        }, rmrMix.getMixId());
        //Show the button as added while the task runs
        toggleAddMixButton(ButtonLevel.PROCESSING);
        // The button shows PROCESSING before the task starts, so the result callbacks always move
        // it from that state.
        mPostAddUserMixTask.execute();
    }

    /**
     * Builds one QueuedMixFragment per stored queue id off the main thread, then installs the
     * adapter and listener and adopts the current mix.
     */
    private class PopulatePlayQueueTask extends AsyncTask<Void,Void,List<QueuedMixFragment>> {
        @Override
        protected List<QueuedMixFragment> doInBackground(Void... params) {
            List<QueuedMixFragment> playQueue = new ArrayList<>();
            // Reads the queue through the content resolver in the background; the page order here
            // is the order that checkPagerPosition and onPageSelected index into.
            List<Integer> stationQueue = mRMRDbHelper.getPlayQueue(activity.getContentResolver());
            for(int stationId : stationQueue){
                playQueue.add(new QueuedMixFragment().newInstance(activity,stationId));
            }
            return playQueue;
        }

        @Override
        protected void onPostExecute(List<QueuedMixFragment> queuedMixes) {
            // The fragment may have been detached while the task ran; child fragments cannot be
            // added then.
            if(activity == null || !isAdded()) return;
            QueuedMixesAdapter adapter = new QueuedMixesAdapter(getChildFragmentManager(), queuedMixes);
            if(mixPager!= null) {
                mixPager.setAdapter(adapter);
                try {
                    // Keeps many pages alive: 100 mixes give max(25, 15) = 25 and 20 mixes give
                    // 15.
                    mixPager.setOffscreenPageLimit(Math.max(adapter.getCount() / 4, 15));
                    mixPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
                    // With clipping off, neighboring pages can draw into the page margin beside
                    // the current page.
                    mixPager.setClipChildren(false);
                    mixPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            //Post a handler to test swipe and avoid conflicts
                            activity.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs 200 ms after selection. The position is used as an
                                    // index into the freshly read database queue, and an empty
                                    // queue does nothing.
                                    List<Integer> idsList = mRMRDbHelper.getPlayQueue(activity.getContentResolver());
                                    if (idsList == null || idsList.size() <= 0) return;
                                    RMRMix mix = mRMRDbHelper.getMix(activity.getContentResolver(), idsList.get(position));
                                    //If the rmrMix is different, restart mediaplayer service and pass it in
                                    if (!mix.equals(rmrMix)) {
                                        onMixChanged(mix);
                                        activity.startMixStream(mix, 0);
                                    }
                                }
                            }, 200);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // Refreshes the views for the mix that was already current once the pager
                    // exists.
                    onMixChanged(rmrMix);
                } catch (IllegalStateException ex) {
                    Log.e(getClass().getSimpleName(), ex.getMessage(), ex);
                }
            }

        }
    }
}
