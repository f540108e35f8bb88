/*
 * Lets the user choose how a mix plays: standard, a manually set BPM, synced to steps, or a heart
 * option that only shows a notice. Each choice is a tappable layout handled by onClick. Modes are
 * set on the host as numbers (0 standard, 1 manual, 2 steps) together with the mix, and the
 * standard, manual and steps paths, when they go ahead, end in goToNowPlaying, which starts the
 * stream if needed and switches the host to its now-playing view. The host is stored from onAttach
 * as an RMRPlayActivity and cleared in onDetach; onCreateView also reads the mix from it as a
 * MixContentActivity, so the fragment expects to be hosted by one. A first-visit bubble behaves
 * like the standard choice.
 */
package com.quamevio.quamevio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.activities.RMRPlayActivity;
import com.quamevio.quamevio.dialogs.SetBpmDialog;
import com.quamevio.quamevio.interfaces.OnDialogDismiss;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.service.RMRPlaybackService;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.widgets.BubbleDrawable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlaySelectionFragment extends Fragment implements View.OnClickListener {

    /**
     * Read from the host in onCreateView and passed back to the host by every handler below.
     */
    private RMRMix rmrMix;
    private RMRPlayActivity activity;

    public PlaySelectionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_play_selection, container, false);

        // The host must be a MixContentActivity; any other host throws ClassCastException here.
        rmrMix = ((MixContentActivity) activity).rmrMix;

        RelativeLayout standard = (RelativeLayout) v.findViewById(R.id.layout_standard);
        RelativeLayout manual = (RelativeLayout) v.findViewById(R.id.layout_manual);
        RelativeLayout steps = (RelativeLayout) v.findViewById(R.id.layout_steps);
        RelativeLayout heart = (RelativeLayout) v.findViewById(R.id.layout_heart);

        // Attach onClick Handlers
        standard.setOnClickListener(this);
        manual.setOnClickListener(this);
        steps.setOnClickListener(this);
        heart.setOnClickListener(this);

        // Container for bubble
        RelativeLayout container_bubble = (RelativeLayout) v.findViewById(R.id.bubble);

        // Check if we need to add a bubble
        final boolean add_bubble = !RMRPreferences.getSeenBubblePlaySelection(activity);

        if (add_bubble) {
            container_bubble.setVisibility(View.VISIBLE);

            // Save that bubble has been seen (so we don't repeat)
            RMRPreferences.setSeenBubblePlaySelection(activity, true);

            // Create bubble
            BubbleDrawable mBackgroundDrawable = new BubbleDrawable(1);
            mBackgroundDrawable.setCornerRadius(14);
            mBackgroundDrawable.setAlpha(240);
            mBackgroundDrawable.setColor(activity.getResources().getColor(R.color.blue_dialogs));
            mBackgroundDrawable.setPadding(25, 25, 25, 25);

            Typeface source_sans_pro_bold = FontLoader.getTypeFace(activity, "SourceSansPro-Semibold");
            TextView bubble_text = (TextView) v.findViewById(R.id.text_bubble);
            bubble_text.setTypeface(source_sans_pro_bold);

            // View.setBackground exists only from API 16, so older devices use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < 16) {
                container_bubble.setBackgroundDrawable(mBackgroundDrawable);
            } else {
                container_bubble.setBackground(mBackgroundDrawable);
            }

            // On Click Handler
            container_bubble.setOnClickListener(this);
        }

        // Logged to both Flurry and Mixpanel each time the view is created.
        FlurryAgent.logEvent("View Play Selection");
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(activity, "YOUR_MIXPANEL_TOKEN");
        mixpanel.track("View Play Selection");

        return v;
    }

    /**
     * Both attach overloads store the host cast to RMRPlayActivity. Where both are called, the
     * same object is simply assigned twice; a host of another type throws ClassCastException.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (RMRPlayActivity) activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (RMRPlayActivity) activity;
    }

    @Override
    public void onDetach() {
        // Cleared so that callbacks firing after detach, such as the BPM dialog's dismiss
        // listener, can tell there is no host.
        this.activity = null;
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.layout_manual:
                // Manual and steps modes go through verifyMyBeatAccess first; when it returns
                // false, nothing else happens.
                if (RMRUtils.verifyMyBeatAccess(activity)) {
                    showBpmDialog();
                }

                break;

            case R.id.layout_heart:
                // TODO: Make available when heartrate sensing is available for Android
                AlertDialog.Builder builder = RMRUtils.buildDialog(activity, "Coming Soon!", "myBeat Heart technology is coming soon to Android, thanks for your patience!");
                builder.create();
                builder.show();

                break;

            // Standard mode opens now playing first, then sets mode 0 and resets both the stored
            // BPM setting and the tempo to 0.
            case R.id.layout_standard:
            case R.id.bubble:
                // Go to now playing
                goToNowPlaying();

                // Always set standard mode
                activity.setMyBeatMode(0, rmrMix);

                // Clear BPM
                RMRPreferences.setBpmSetting(activity, 0);

                // Update the WebView's Tempo
                activity.updateTempo(0);

                break;

            case R.id.layout_steps:
                // Steps mode needs a steady BPM. Without one, an explanation dialog is shown and
                // the same one-entry parameter map is logged to Flurry and, as JSON, to Mixpanel.
                if (!RMRUtils.hasSteadyBpm(rmrMix)) {
                    AlertDialog.Builder steadyBpmNeeded = RMRUtils.buildDialog(activity, "Not that Magical (yet)", "Syncing with your steps requires a station that has a steady BPM (beats per minute)");

                    steadyBpmNeeded.setPositiveButton("Got it", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // User clicked OK button
                            dialog.dismiss();
                        }

                    });

                    steadyBpmNeeded.create();
                    steadyBpmNeeded.show();

                    // Flurry Log
                    Map<String, String> flurryParams = new HashMap<>(1);
                    flurryParams.put("keyword", "tempo_onvaries");
                    FlurryAgent.logEvent("modalOpen", flurryParams);

                    // Mixpanel Log
                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(activity, "YOUR_MIXPANEL_TOKEN");
                    mixpanel.track("modalOpen", new JSONObject(flurryParams));
                } else if (RMRUtils.verifyMyBeatAccess(activity)) {
                    // Update MyBeat object Mode to 'Steps'
                    activity.setMyBeatMode(2, rmrMix);

                    // Go to now playing
                    goToNowPlaying();
                }

                break;

        }


    }

    public void showBpmDialog() {
        // This method and goToNowPlaying do nothing unless the host is a MixContentActivity.
        if (activity instanceof MixContentActivity) {
            SetBpmDialog setBpmDialog = new SetBpmDialog(activity, rmrMix);
            // Manual mode (1) is set only after the BPM dialog closes, and only if the fragment is
            // still attached. The null check depends on onDetach clearing the field.
            setBpmDialog.setOnDismissListener(new OnDialogDismiss() {

                @Override
                public void onDialogDismiss() {
                    // Set myBeat Mode to Manual
                    if (activity != null) {
                        activity.setMyBeatMode(1, rmrMix);

                        // Go to now playing
                        goToNowPlaying();
                    }
                }
            });
            setBpmDialog.show();
        }
    }

    public void goToNowPlaying() {
        if (activity instanceof MixContentActivity) {
            // Restart the stream unless this mix is already playing
            if ((((MixContentActivity) activity).getPlayerInfo().getMixId() != rmrMix.getMixId())
                    || (((MixContentActivity) activity).getPlayerInfo().getPlayerState() != RMRPlaybackService.STATE_PLAYING)) {
                activity.startMixStream(rmrMix, 0);
            }
            // Run NOW PLAYING fragment
            ((MixContentActivity) activity).displayView(4);
        }
    }

}
