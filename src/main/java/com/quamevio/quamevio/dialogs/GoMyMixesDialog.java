/*
 * Reuses the one-button message dialog, and when the clicked view is its OK button, it also opens
 * the navigation screen after the dialog is dismissed.
 */
package com.quamevio.quamevio.dialogs;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.NavigationActivity;

/**
 * Confirms that a mix was added to the favourites, and offers to open them.
 */
public class GoMyMixesDialog extends MessageDialog {

    private final Context context;

    public GoMyMixesDialog(Context context) {
        super(context, "Added to My Mixes", "The mix is in your favourites now.", "Go to My Mixes");
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The base handler dismisses the dialog for both the OK button and the close area, but
        // only OK goes on to start the activity.
        super.onClick(v);
        if (v.getId() == R.id.button_ok) {
            Intent intent = new Intent(context, NavigationActivity.class);
            intent.putExtra("display_fragment", 2);
            context.startActivity(intent);
        }
    }
}
