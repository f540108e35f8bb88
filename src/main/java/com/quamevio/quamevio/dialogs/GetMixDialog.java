/*
 * Adds a mix to the user's mixes through a background task, with this dialog acting as the task's
 * listener. A click with any network connection starts PostAddUserMixTask and shows a loading
 * overlay. onTaskSuccess appends the mix ID to the stored downloads list and puts it first in the
 * custom sort if one exists. It then confirms the add, dismisses, and redraws view 12 of
 * MixContentActivity if that view is showing. Failure or cancellation hides the overlay, shows an
 * error toast and dismisses.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.PostAddUserMixTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.RMRUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;


public class GetMixDialog extends Dialog implements TaskListener<String>{
    private RMRMix rmrMix;
    private MixContentActivity activity;
    private Context context;
    private RelativeLayout loading;

    public GetMixDialog(Context context, RMRMix rmrMix) {
        super(context, R.style.DialogSlideAnim);
        this.context = context;
        this.rmrMix = rmrMix;

        // activity stays null for any other context, which later makes onTaskSuccess show a toast
        // instead of GoMyMixesDialog.
        if (context instanceof MixContentActivity){
            activity = (com.quamevio.quamevio.activities.MixContentActivity) context;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_get_mix);

        loading = (RelativeLayout) this.findViewById(R.id.loading);
        ProgressBar p = (ProgressBar) this.findViewById(R.id.progress_bar);
        // Tints the spinner orange by multiplying its colors with 0xffe18d3c.
        p.getIndeterminateDrawable().setColorFilter(0xffe18d3c, PorterDuff.Mode.MULTIPLY);

        ImageButton noThanksButton = (ImageButton) this.findViewById(R.id.no_thanks);
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

            }
        });

        ImageButton downloadMixButton = (ImageButton) this.findViewById(R.id.get_mix_button);
        downloadMixButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any connection is enough here, unlike DownloadMixDialog, which requires Wi-Fi.
                if (RMRUtils.hasNetworkConnection(context)) {
                    PostAddUserMixTask postAddUserMixTask = new PostAddUserMixTask(context, GetMixDialog.this, rmrMix.getMixId());
                    postAddUserMixTask.execute();
                    // The overlay is hidden again in each of the three task callbacks.
                    loading.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(context, "You need internet connection to get mixes", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }
        });
    }



    @Override
    public void onTaskSuccess(String result) throws IOException {
        // For example, "3, 9" becomes [3,9], and adding mix 42 stores "3,9,42". Empty entries are
        // removed first. An ID that is already in the list is added again.
        List<String> items = new LinkedList<String>(Arrays.asList(RMRPreferences.getUserSubsDownloads(context).split("\\s*,\\s*")));
        items.removeAll(Arrays.asList("", null));

        items.add(Integer.toString(rmrMix.getMixId()));
        RMRPreferences.setUserSubsDownloads(context, TextUtils.join(",", items));

        // For example, a custom sort of "9,3" becomes "42,9,3", putting the new mix first. An
        // empty sort stays empty.
        if(!RMRPreferences.getUserCustomSort(context).equals("")){
            RMRPreferences.setUserCustomSort(context, rmrMix.getMixId() +","+ RMRPreferences.getUserCustomSort(context));
        }

        loading.setVisibility(View.GONE);

        if(activity != null) {
            GoMyMixesDialog goMyMixesDialog = new GoMyMixesDialog(activity);
            goMyMixesDialog.show();
        }else{
            Toast.makeText(context, "This mix has been added to My Mixes", Toast.LENGTH_LONG).show();
        }
        dismiss();

        // Redisplays view 12 only when the host activity is currently on it, so that view is
        // rebuilt after the preference changes above.
        if(context instanceof MixContentActivity && ((MixContentActivity)(context)).currentView == 12){
            ((MixContentActivity)(context)).displayView(12);
        }
    }

    @Override
    public void onTaskFailure(Exception result) {
        loading.setVisibility(View.GONE);
        Toast.makeText(context, "Something went wrong please try again later", Toast.LENGTH_LONG).show();
        dismiss();
    }

    @Override
    public void onTaskCancelled() {
        loading.setVisibility(View.GONE);
        Toast.makeText(context, "Something went wrong please try again later", Toast.LENGTH_LONG).show();
        dismiss();
    }
}
