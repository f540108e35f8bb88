package com.quamevio.quamevio.activities;

import android.app.Activity;
import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * This activity, for callers that need a Context from inside listeners.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Shows a spinner with the message that the user cannot dismiss; the caller dismisses it.
     */
    public ProgressDialog showProgressDialog(String message) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }
}
