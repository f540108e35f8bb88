package com.quamevio.quamevio.dialogs;

import android.app.Activity;

/**
 * Confirms that the free trial was granted.
 */
public class ConfirmationDialog extends MessageDialog {

    public ConfirmationDialog(Activity context) {
        super(context, "Your trial has started", "Enjoy every mix, synced to your pace.", "Let's go");
    }
}
