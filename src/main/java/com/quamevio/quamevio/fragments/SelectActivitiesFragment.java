/*
 * Lets the user pick activities from a three-column grid that appears only after the title's
 * fade-in ends, then sends the selected items through the base class callback. The adapter reports
 * selection changes with a Boolean, which either toggles the next button or submits at once,
 * depending on isExecutingExplore. The grid, adapter and next button are all set up in the same
 * animation-end callback, so the button is assigned before any selection event can fire.
 */
package com.quamevio.quamevio.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.InitialPreferencesActivity;
import com.quamevio.quamevio.adapters.ActivitiesAndMoodAdapter;
import com.quamevio.quamevio.animations.AnimationUtils;
import com.quamevio.quamevio.animations.RMRAnimationListener;
import com.quamevio.quamevio.interfaces.Callback;

public class SelectActivitiesFragment extends BaseInitialPreferencesFragment {
    /**
     * Public key for the running entry; the other entries use literal keys inside onViewCreated.
     */
    public static final String RUNNING_ACTIVITY = "running_activity";

    /**
     * Stays null until the title animation ends.
     */
    private View nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_activities, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View titleView = view.findViewById(R.id.titleView);

        titleView.setVisibility(View.VISIBLE);
        AnimationUtils.applyAnimToView(titleView, R.anim.fade_in_from_below, new RMRAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Skips setup if the fragment is detached or its host is not an AppCompatActivity
                // by the time the animation ends, since the adapter needs that host type.
                if (!(getActivity() instanceof AppCompatActivity))
                    return;
                final RecyclerView activitiesGrid = (RecyclerView) view.findViewById(R.id.activitiesGrid);
                activitiesGrid.setVisibility(View.VISIBLE);
                activitiesGrid.setLayoutManager(new GridLayoutManager(getContext(), 3));
                // Each entry holds a key, a label, a tile colour at alpha 204 of 255, and its
                // tags, e.g. Running covers four distance tags.
                final ActivitiesAndMoodAdapter.DataHolder[] activities = {
                    new ActivitiesAndMoodAdapter.DataHolder(RUNNING_ACTIVITY, "Running", Color.argb(204, 188, 91, 52), new String[]{"5k", "10k", "half-marathon", "marathon"}),
                    new ActivitiesAndMoodAdapter.DataHolder("walking_activity", "Walking", Color.argb(204, 0, 174, 62), new String[]{"walking"}),
                    new ActivitiesAndMoodAdapter.DataHolder("group_fitness_activity","Group Fitness", Color.argb(204, 182, 130, 200), new String[]{"group-fitness"}),
                    new ActivitiesAndMoodAdapter.DataHolder("elliptical_activity", "Elliptical", Color.argb(204, 174, 49, 152), new String[]{"elliptical"}),
                    new ActivitiesAndMoodAdapter.DataHolder("weight_lifting_activity", "Weights", Color.argb(204, 0, 46, 181), new String[]{"weight-lifting", "gym"}),
                    new ActivitiesAndMoodAdapter.DataHolder("cycling_activity", "Cycling", Color.argb(204, 0, 156, 112), new String[]{"cycling", "spin"})
                };
                final ActivitiesAndMoodAdapter adapter = new ActivitiesAndMoodAdapter((AppCompatActivity) getActivity(), activitiesGrid, activities,
                        "activity_", new Callback<Boolean>() {
                            @Override
                            public void call(Boolean data) {
                                // In explore mode the next button shows when the callback passes
                                // true and hides on false; otherwise each selection change submits
                                // at once by simulating a tap on next.
                                if(isExecutingExplore()){
                                    AnimationUtils.setViewVisibilityWithAnimation(nextButton, data ? View.VISIBLE : View.GONE, R.anim.fade_in_from_below, R.anim.fade_out_to_below);
                                } else {
                                    nextButton.callOnClick();
                                }
                            }
                        });
                activitiesGrid.setAdapter(adapter);

                nextButton = view.findViewById(R.id.nextButton);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getClassObject returns the runtime class, so a subclass reports itself
                        // rather than this class.
                        callback.call(new InitialPreferencesActivity.PreferencesDataTransfer(getClassObject(), adapter.getSelectedItems()));
                    }
                });
            }
        });
    }

    @Override
    public void setStatus(TextView bubbleText, TextView mainText) {
        // This step shows neither status text.
        bubbleText.setVisibility(View.GONE);
        mainText.setVisibility(View.GONE);
    }

    private Class<? extends SelectActivitiesFragment> getClassObject(){
        return getClass();
    }

    @Override
    protected int getProgressPercentage() {
        // Progress value this step reports; the fitness goal step reports 80.
        return 40;
    }
}
