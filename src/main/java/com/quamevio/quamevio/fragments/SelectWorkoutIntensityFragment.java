/*
 * Asks for workout intensity with three image banners whose pictures, question text and returned
 * codes depend on the boolean IS_RUNNING argument. The question and images are set at once. The
 * title, subtitle, question and banners then appear in a chain: the question slides in after the
 * subtitle's fade-in ends, and the banners container gets a layout animation and becomes visible
 * after the question's slide ends. The fragment is its own click listener; a tap on any banner
 * builds one InitialPreference and sends it through the inherited callback.
 */
package com.quamevio.quamevio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.InitialPreferencesActivity;
import com.quamevio.quamevio.animations.AnimationUtils;
import com.quamevio.quamevio.animations.RMRAnimationListener;
import com.quamevio.quamevio.interfaces.InitialPreference;

import java.util.Arrays;

public class SelectWorkoutIntensityFragment extends BaseInitialPreferencesFragment implements View.OnClickListener {
    /**
     * Arguments key; when the arguments or the key are absent the screen uses the non-running
     * texts and codes.
     */
    public static final String IS_RUNNING = "IS_RUNNING";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_workout_intensity, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean isRunningWorkout = false;
        // Guards against a fragment created without arguments.
        if (getArguments() != null) isRunningWorkout = getArguments().getBoolean(IS_RUNNING, false);

        // The question depends on whether the workout is a running one; it is set before the animations
        final TextView questionView = view.findViewById(R.id.intensityQuestionView);
        questionView.setText(isRunningWorkout ? R.string.what_s_your_running_pace : R.string.what_s_your_workout_intensity);

        ImageView topIntensity = view.findViewById(R.id.topIntensity);
        ImageView middleIntensity = view.findViewById(R.id.middleIntensity);
        ImageView bottomIntensity = view.findViewById(R.id.bottomIntensity);

        // Also we define the resource if the activity is a running activity or not
        if (isRunningWorkout) {
            topIntensity.setImageResource(R.drawable.intensity_cruzin_pace);
            middleIntensity.setImageResource(R.drawable.intensity_rockin_pace);
            bottomIntensity.setImageResource(R.drawable.intensity_flyin_pace);
        } else {
            topIntensity.setImageResource(R.drawable.intensity_chillin_intensity);
            middleIntensity.setImageResource(R.drawable.intensity_rockin_intensity);
            bottomIntensity.setImageResource(R.drawable.intensity_beast_mode_intensity);
        }

        // All three banners share this fragment's onClick, which tells them apart by view id.
        topIntensity.setOnClickListener(this);
        middleIntensity.setOnClickListener(this);
        bottomIntensity.setOnClickListener(this);

        AnimationUtils.applyAnimToView(view.findViewById(R.id.titleView), R.anim.fade_in_from_below);
        AnimationUtils.applyAnimToView(view.findViewById(R.id.subTitleView), R.anim.fade_in_from_below, new RMRAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationUtils.applyAnimToView(questionView, R.anim.bottom_slide_in, new RMRAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Animate the banners in
                        ViewGroup bannersContainer = view.findViewById(R.id.bannersContainer);
                        // The layout animation is set before the container is shown, so its
                        // children animate in as it becomes visible.
                        bannersContainer.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext(), R.anim.banners_enter));
                        view.findViewById(R.id.bannersContainer).setVisibility(View.VISIBLE);
                    }
                });
                // Shown only after its slide-in has started, so it does not appear early in place.
                questionView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setStatus(TextView statusView, TextView statusTextView) {
        // Shows the status text with the almost_done message
        AnimationUtils.setViewVisibilityWithAnimation(
                statusView, View.VISIBLE, R.anim.fade_in_from_below, R.anim.fade_out_to_below
        );
        // Uses statusView, the first of the two status views, for the almost_done message.
        statusView.setText(R.string.almost_done);
    }

    @Override
    protected int getProgressPercentage() {
        // Progress for this step, below mood at 70.
        return 60;
    }

    @Override
    public void onClick(View v) {
        // Re-reads the argument at click time; the anonymous preferences below capture this value.
        boolean isRunningWorkout = getArguments() != null && getArguments().getBoolean(IS_RUNNING, false);
        InitialPreference workoutIntensity;

        switch (v.getId()){
            // Top banner: "cruzin" when running, otherwise "chillin", for both name and code.
            case R.id.topIntensity:
                workoutIntensity = new InitialPreference() {
                    @Override
                    public String getName() {
                        return isRunningWorkout ? "cruzin" : "chillin";
                    }
                    @Override
                    public String getCode() {
                        return isRunningWorkout ? "cruzin" : "chillin";
                    }
                };
                break;
            // Middle banner returns "rockin" in both modes.
            case R.id.middleIntensity:
                workoutIntensity = new InitialPreference() {
                    @Override
                    public String getCode() {
                        return "rockin";
                    }
                    @Override
                    public String getName() {
                        return "rockin";
                    }
                };
                break;
            // Only three views get this listener, so the default branch is the bottom banner:
            // "flyin" when running, otherwise "beast_mode".
            default:
                workoutIntensity = new InitialPreference() {
                    @Override
                    public String getName() {
                        return isRunningWorkout ? "flyin" : "beast_mode";
                    }
                    @Override
                    public String getCode() {
                        return isRunningWorkout ? "flyin" : "beast_mode";
                    }
                };
                break;
        }

        // Return the data when an intensity is clicked
        callback.call(new InitialPreferencesActivity.PreferencesDataTransfer(
            SelectWorkoutIntensityFragment.class, Arrays.asList(workoutIntensity)
        ));
    }
}
