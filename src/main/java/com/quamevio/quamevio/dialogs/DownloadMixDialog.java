/*
 * Offers to download one mix and lets only one download be pending at a time. "No thanks" just
 * closes the dialog. The download button checks for Wi-Fi first, then reads the comma-separated
 * list of pending download IDs from preferences. If that list is not empty, an alert explains the
 * one-at-a-time limit. Otherwise the mix ID is stored, an analytics event is sent, and the dialog
 * closes along with its host activity. The success path casts the context to Activity, so the
 * dialog must be created with an Activity.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.RMRUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadMixDialog extends Dialog{
    private RMRMix rmrMix;
    private Context context;

    /**
     * The context is kept for the preference reads and writes, the Wi-Fi check, toasts and the
     * Activity casts in the click handler.
     */
    public DownloadMixDialog(Context context, RMRMix rmrMix) {
        super(context, R.style.DialogSlideAnim);
        this.context = context;
        this.rmrMix = rmrMix;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window's own background transparent, so only what the layout draws is visible
        // around its content.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.dialog_download_mix);

        ImageButton noThanksButton = (ImageButton) this.findViewById(R.id.no_thanks);
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageButton downloadMixButton = (ImageButton) this.findViewById(R.id.download_button);
        downloadMixButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only Wi-Fi counts here; a mobile-data connection takes the else branch and gets
                // the toast.
                if (RMRUtils.isConnectedToWiFi(context)) {
                    // The split pattern also removes whitespace around commas, so "12 , 7" becomes
                    // ["12","7"]. An empty preference gives [""], which the next line removes,
                    // leaving size 0.
                    List<String> items = new ArrayList<String>(Arrays.asList(RMRPreferences.getDownloadMixes(context).split("\\s*,\\s*")));
                    items.removeAll(Arrays.asList("",null));
                    // Any stored ID blocks a new download, including the ID of this same mix, so
                    // at most one ID is ever pending.
                    if(items.size() >= 1){
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("One at a  time is our PR")
                                .setMessage("We're trying to do more, but right now you can only download 1 mix at a time."
                                        +"Please wait until a mix has completed downloading to start a new one")
                                .setCancelable(false)
                                .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                                    // Closes the alert and this dialog together, so the user goes
                                    // back to the screen underneath.
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        dismiss();
                                    }
                                });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }else{
                        // The list is empty at this point, so the preference becomes just this one
                        // ID, for example "42".
                        items.add(Integer.toString(rmrMix.getMixId()));
                        RMRPreferences.setDownloadMixes(context, TextUtils.join(",", items));
                        //Google Analytics
                        try {
                            // Get tracker.
                            Tracker t = ((RMRApplication) ((Activity) context).getApplication()).getTracker(RMRApplication.TrackerName.GLOBAL_TRACKER);
                            // Set screen name.
                            t.setScreenName("Download Mix");
                            // Send an event.
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory("Actions")
                                    .setAction("Button Pressed")
                                    .setLabel("Download Content - " + rmrMix.getMixTitle())
                                    .build());
                        } catch (Exception e) {
                            // Any analytics failure is logged and swallowed, including a failed
                            // cast of the context or its application, so the download bookkeeping
                            // and the finish below still run.
                            Log.e("TRACKER:", "Could not be initialized");
                        }

                        dismiss();
                        RMRPreferences.setGoToFragment(context, 0);
                        ((Activity) context).finish();
                        ((Activity) context).overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
                    }

                } else {
                    Toast.makeText(context, "Downloads can only be performed when connected to a Wi-Fi network", Toast.LENGTH_LONG).show();
                    dismiss();
                    getOwnerActivity();
                }
            }
        });


    }

}
