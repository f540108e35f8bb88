/*
 * Offers three fitness-goal banners and sends the tapped one as a single InitialPreference through
 * the base class callback. The title and subtitle start fading in together, and the banners
 * container appears with its own layout animation only after the subtitle's animation ends. Each
 * tap submits right away, with no separate next button.
 */
package com.quamevio.quamevio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.InitialPreferencesActivity;
import com.quamevio.quamevio.animations.AnimationUtils;
import com.quamevio.quamevio.animations.RMRAnimationListener;
import com.quamevio.quamevio.interfaces.InitialPreference;

import java.util.Arrays;

public class SelectFitnessGoalFragment extends BaseInitialPreferencesFragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_fitness_goal, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View topIntensity = view.findViewById(R.id.topIntensity);
        View middleIntensity = view.findViewById(R.id.middleIntensity);
        View bottomIntensity = view.findViewById(R.id.bottomIntensity);

        // All three banners share this fragment's onClick, which tells them apart by view id.
        topIntensity.setOnClickListener(this);
        middleIntensity.setOnClickListener(this);
        bottomIntensity.setOnClickListener(this);

        AnimationUtils.applyAnimToView(view.findViewById(R.id.titleView), R.anim.fade_in_from_below);

        // The banners appear only in the end callback, so they stay hidden while the subtitle
        // animates; the layout animation is set before the visibility change so it plays as the
        // container appears.
        AnimationUtils.applyAnimToView(view.findViewById(R.id.subTitleView), R.anim.fade_in_from_below, new RMRAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewGroup) view.findViewById(R.id.bannersContainer)).setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getContext(), R.anim.banners_enter));
                ((ViewGroup) view.findViewById(R.id.bannersContainer)).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void setStatus(TextView bubbleText, TextView mainText) {
        // The bubble fades in and shows the last_one string, while mainText is left as it was.
        AnimationUtils.setViewVisibilityWithAnimation(bubbleText, View.VISIBLE, R.anim.fade_in_from_below, R.anim.fade_out_to_below);
        bubbleText.setText(R.string.last_one);
    }

    @Override
    protected int getProgressPercentage() {
        return 80;
    }

    @Override
    public void onClick(View view) {
        // For each choice, code and name are the same string.
        InitialPreference fitnessGoal;
        switch (view.getId()){
            case R.id.topIntensity:
                fitnessGoal = new InitialPreference() {
                    @Override
                    public String getCode() {
                        return "lose_weight";
                    }

                    @Override
                    public String getName() {
                        return "lose_weight";
                    }
                };
                break;
            case R.id.middleIntensity:
                fitnessGoal = new InitialPreference() {
                    @Override
                    public String getCode() {
                        return "perform better";
                    }

                    @Override
                    public String getName() {
                        return "perform better";
                    }
                };
                break;
            // Covers bottomIntensity and any other id routed here, so an unexpected view still
            // submits have fun.
            default:
                fitnessGoal = new InitialPreference() {
                    @Override
                    public String getCode() {
                        return "have fun";
                    }

                    @Override
                    public String getName() {
                        return "have fun";
                    }
                };
        }
        // The literal class is sent, so a subclass would still report this class; the list is
        // fixed-size with exactly one item.
        callback.call(new InitialPreferencesActivity.PreferencesDataTransfer(SelectFitnessGoalFragment.class, Arrays.asList(fitnessGoal)));
    }
}
