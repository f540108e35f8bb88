/*
 * Base for fragments hosted by InitialPreferencesActivity: onAttach keeps the host when it is that
 * activity and requires the host to implement Callback, throwing ClassCastException otherwise.
 * Subclasses report a percentage that getProgressPer360 converts to degrees, and fill in their own
 * status labels.
 */
package com.quamevio.quamevio.fragments;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quamevio.quamevio.activities.InitialPreferencesActivity;
import com.quamevio.quamevio.interfaces.Callback;

public abstract class BaseInitialPreferencesFragment extends Fragment{

    private InitialPreferencesActivity activity;

    /**
     * Assigned in onAttach and unset before then; subclasses use it to pass
     * PreferencesDataTransfer values to the host.
     */
    protected Callback<InitialPreferencesActivity.PreferencesDataTransfer> callback;

    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InitialPreferencesActivity) {
            activity = (InitialPreferencesActivity) context;
        }
        if (context instanceof Callback) {
            callback = (Callback<InitialPreferencesActivity.PreferencesDataTransfer>) context;
        } else {
            throw new ClassCastException("Activity containing BaseInitialPreferencesFragment must implement Callback.");
        }
    }

    /**
     * Only works when the host is an InitialPreferencesActivity; otherwise the activity field
     * stays null.
     */
    protected boolean isExecutingExplore() {
        return activity.isExecutingExplore();
    }
    protected abstract int getProgressPercentage();

    /**
     * Maps a percentage to degrees of a full circle; for example 25 gives 0.25 × 360 = 90.
     */
    public float getProgressPer360() {
        return getProgressPercentage() / 100f * 360f;
    }
    public abstract void setStatus(TextView name, TextView label);
}
