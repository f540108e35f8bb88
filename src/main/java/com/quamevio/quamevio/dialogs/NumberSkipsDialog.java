/*
 * Shows the dialog_number_skips layout with an optional title; its two buttons only close it. It
 * also implements TaskListener<Integer> with the same purchase-result handling as
 * InterruptionDialog. A result of 1 or 2 stores a one- or twelve-month subscription locally, then
 * a GetUserInfoTask refreshes the user and shows PurchaseSuccessDialog. Failure or cancellation of
 * the task hides the overlay, closes, and shows PurchaseErrorDialog.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.GetUserInfoTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.io.IOException;

import org.json.JSONException;

public class NumberSkipsDialog extends Dialog implements android.view.View.OnClickListener, TaskListener<Integer> {
    private final QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    private Context context;

    private String title;
    private MixContentActivity mixContentActivity;
    private NavigationActivity contentActivity;

    private RelativeLayout loadingLayout;


    public NumberSkipsDialog(Activity activity) {
        super(activity, R.style.DialogSlideAnim);
        this.context = activity;

        if (activity instanceof MixContentActivity) {
            mixContentActivity = (MixContentActivity) activity;
        } else if (activity instanceof NavigationActivity) {
            contentActivity = (NavigationActivity) activity;
        }
    }

    /**
     * Call this before the dialog is first shown. onCreate copies the title into the text view
     * once, so later calls only change the field.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));


        setContentView(R.layout.dialog_number_skips);

        View close_wrapper = findViewById(R.id.close_wrapper);

        // The task callbacks below hide this overlay, so onCreate must have run before any of them
        // is called.
        loadingLayout = findViewById(R.id.loading);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(0xffE18D3C, PorterDuff.Mode.MULTIPLY);

        close_wrapper.setOnClickListener(this);
        findViewById(R.id.button_dgaf).setOnClickListener(this);

        // With no title set, the layout's own text stays.
        if (this.title != null) {
            TextView text = findViewById(R.id.text_title);
            text.setText(title);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both controls share one path: they close the dialog and nothing else.
            case R.id.button_dgaf:
            case R.id.close_wrapper:
                dismiss();
                break;
        }
    }

    @Override
    public void onTaskSuccess(Integer result) throws IOException, JSONException {

        if (result == 1) {
            if (context != null) {
                ContentValues values = new ContentValues();
                values.put("subscription_id", 2);
                values.put("prepaid_months", 1);
                mRMRDbHelper.setUserProperties(context.getContentResolver(), values);
            }
        } else if (result == 2) {
            if (context != null) {
                ContentValues values = new ContentValues();
                values.put("subscription_id", 2);
                values.put("prepaid_months", 12);
                mRMRDbHelper.setUserProperties(context.getContentResolver(), values);
            }
        }


        // The user id is read from the database here, so an active user must exist when this runs.
        // A failed or cancelled refresh closes without the error dialog.
        new GetUserInfoTask(context, mRMRDbHelper.getActiveUser(context.getContentResolver()).getUserId(), new TaskListener<RMRUser>() {
            @Override
            public void onTaskSuccess(RMRUser result) {
                mRMRDbHelper.setUserProperties(context.getContentResolver(), result.getContentValues());
                loadingLayout.setVisibility(View.GONE);
                dismiss();
                new PurchaseSuccessDialog(context).show();
            }

            @Override
            public void onTaskFailure(Exception e) {
                loadingLayout.setVisibility(View.GONE);
                dismiss();
            }

            @Override
            public void onTaskCancelled() {
                loadingLayout.setVisibility(View.GONE);
                dismiss();
            }
        }).execute();
    }

    @Override
    public void onTaskFailure(Exception e) {
        loadingLayout.setVisibility(View.GONE);
        dismiss();
        new PurchaseErrorDialog(context).show();
    }

    @Override
    public void onTaskCancelled() {
        loadingLayout.setVisibility(View.GONE);
        dismiss();
        new PurchaseErrorDialog(context).show();
    }
}
