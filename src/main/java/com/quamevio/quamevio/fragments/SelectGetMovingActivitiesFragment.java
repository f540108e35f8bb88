/*
 * Reuses the activity-selection screen of SelectActivitiesFragment but fades in the status text
 * with the last_one string and reports 80 percent progress.
 */
package com.quamevio.quamevio.fragments;

import android.view.View;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.animations.AnimationUtils;

public class SelectGetMovingActivitiesFragment extends SelectActivitiesFragment {

    @Override
    public void setStatus(TextView statusView, TextView statusTextView) {
        // Shows the status text with the last_one message
        AnimationUtils.setViewVisibilityWithAnimation(
                statusTextView, View.VISIBLE, R.anim.fade_in_from_below, R.anim.fade_out_to_below
        );
        statusTextView.setText(R.string.last_one);
    }

    @Override
    protected int getProgressPercentage() {
        return 80;
    }
}
