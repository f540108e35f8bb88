/*
 * Shows the mood step of the preference flow. The title fades in, and only when that animation
 * ends is the three-column mood grid made visible, filled and wired. An ActivitiesAndMoodAdapter
 * holds the six moods and the selection. Its callback clicks Next, whose listener sends the
 * adapter's selected items, tagged with this fragment's class, through the inherited callback.
 * Because nextButton is assigned inside the animation listener, it stays null until the title
 * animation finishes.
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

public class SelectMoodFragment extends BaseInitialPreferencesFragment {
    private View nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_mood, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View title = view.findViewById(R.id.titleView);
        title.setVisibility(View.VISIBLE);
        // Everything in this listener waits for the title's fade-in to end.
        AnimationUtils.applyAnimToView(title, R.anim.fade_in_from_below, new RMRAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                RecyclerView recyclerView = view.findViewById(R.id.feelingGrid);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3)); // Three columns

                // Each overlay color uses the same 204 alpha as the genre tiles; only the first
                // entry passes an extra third string.
                ActivitiesAndMoodAdapter.DataHolder[] moods = new ActivitiesAndMoodAdapter.DataHolder[] {
                    new ActivitiesAndMoodAdapter.DataHolder("beast_mood", "Beast Mode", "beastmode", Color.argb(204, 188, 91, 52)),
                    new ActivitiesAndMoodAdapter.DataHolder("nostalgic_mood", "Nostalgic", Color.argb(204, 0, 174, 62)),
                    new ActivitiesAndMoodAdapter.DataHolder("high_energy_mood", "High-Energy", Color.argb(204, 182, 130, 200)),
                    new ActivitiesAndMoodAdapter.DataHolder("feel_good_mood", "Feel Good", Color.argb(204, 174, 49, 152)),
                    new ActivitiesAndMoodAdapter.DataHolder("dark_mood", "Dark", Color.argb(204, 0, 46, 181)),
                    new ActivitiesAndMoodAdapter.DataHolder("peaceful_mood", "Peaceful", Color.argb(204, 0, 156, 112)),

                };

                // Without an AppCompatActivity host the grid stays visible but empty, and Next
                // never gets a listener.
                if (!(getActivity() instanceof AppCompatActivity)) return;

                // The callback reads nextButton when it runs, and the field is assigned below
                // before any tile can be tapped.
                final ActivitiesAndMoodAdapter adapter = new ActivitiesAndMoodAdapter(
                        (AppCompatActivity) getActivity(), recyclerView, moods, "feel_",
                        // Automatically call the nextButton click when an option is selected
                        new Callback<Boolean>() {
                            @Override
                            public void call(Boolean data) { nextButton.callOnClick(); }
                        });
                recyclerView.setAdapter(adapter);

                // Assigned here, after the adapter, because only this listener code creates the
                // button wiring.
                nextButton = view.findViewById(R.id.nextButton);
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.call(new InitialPreferencesActivity.PreferencesDataTransfer(SelectMoodFragment.class, adapter.getSelectedItems()));
                    }
                });
            }
        });
    }

    @Override
    public void setStatus(TextView statusView, TextView statusTextView) {
        // Shows the status text with the almost_done message
        AnimationUtils.setViewVisibilityWithAnimation(
                statusTextView, View.VISIBLE, R.anim.fade_in_from_below, R.anim.fade_out_to_below
        );
        // The text is set right after the fade-in starts, so the new message shows during the
        // animation.
        statusTextView.setText(R.string.almost_done);
    }

    @Override
    protected int getProgressPercentage() {
        // Progress for this step, between intensity at 60 and get-moving at 80.
        return 70;
    }
}
