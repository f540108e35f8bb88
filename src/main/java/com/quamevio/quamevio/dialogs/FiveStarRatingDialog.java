/*
 * Follow-up dialog shown for one rated mix, offering to close, to decline, or to see similar
 * mixes. Choosing similar mixes starts GetRecommendedMixesIdsTask for that mix and shows a loading
 * overlay. Whatever the outcome, the task listener then hides the overlay, turns on the
 * recommended filter and asks NavigationActivity to display view 10; the returned ids are stored
 * only on success.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.GetRecommendedMixesIdsTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class FiveStarRatingDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout loadingLayout;
    private NavigationActivity activity;
    private RMRMix mix;

    /**
     * mix must be non-null by the time the similar-mixes button is tapped, because its id is read
     * then.
     */
    public FiveStarRatingDialog(NavigationActivity activity, RMRMix mix) {
        super(activity, R.style.DialogSlideAnim);
        this.activity = activity;
        this.mix = mix;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.dialog_five_star_rating);
        View closeWrapper = findViewById(R.id.close_wrapper);
        View similarMixesButton = findViewById(R.id.button_similar_mixes);
        TextView notNowButton = (TextView) findViewById(R.id.button_not_now);

        loadingLayout = (RelativeLayout) findViewById(R.id.loading);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the indeterminate spinner by multiplying its drawable with a fixed ARGB colour.
        progressBar.getIndeterminateDrawable().setColorFilter(0xffe18d3c, PorterDuff.Mode.MULTIPLY);

        closeWrapper.setOnClickListener(this);
        similarMixesButton.setOnClickListener(this);
        notNowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_wrapper:
                dismiss();
                break;
            case R.id.button_similar_mixes:

                // Each tap on this button creates and runs a fresh task, and the loading overlay
                // stays visible until one of the listener callbacks hides it.
                GetRecommendedMixesIdsTask task = new GetRecommendedMixesIdsTask(activity, recommendedMixesListener, 20);
                task.setMixId(mix.getMixId());
                task.execute();
                loadingLayout.setVisibility(View.VISIBLE);

                break;
            case R.id.button_not_now:
                dismiss();
                break;
        }
    }


    /**
     * All three callbacks end the same way: hide the overlay, set the recommended filter, show
     * view 10, then dismiss.
     */
    private TaskListener<List<String>> recommendedMixesListener = new TaskListener<List<String>>() {
        @Override
        public void onTaskSuccess(List<String> result) throws IOException, JSONException {
            loadingLayout.setVisibility(View.GONE);

            // Ids are stored comma-joined, so ["12","40"] becomes "12,40", and an empty list
            // stores an empty string.
            RMRPreferences.setRecommendedMixes(activity, TextUtils.join(",", result));
            RMRPreferences.setFilterRecommended(activity, true);
            activity.displayView(10);
            dismiss();
        }

        @Override
        public void onTaskFailure(Exception e) {
            // Still show the searched mixes
            loadingLayout.setVisibility(View.GONE);

            // The recommended-mixes preference is not written here, so whatever list was stored
            // earlier stays in place.
            RMRPreferences.setFilterRecommended(activity, true);
            activity.displayView(10);
            dismiss();
        }

        @Override
        public void onTaskCancelled() {
            // Cancellation is handled exactly like failure.
            loadingLayout.setVisibility(View.GONE);
            RMRPreferences.setFilterRecommended(activity, true);
            activity.displayView(10);
            dismiss();
        }
    };
}
