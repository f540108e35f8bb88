package com.quamevio.quamevio.dialogs;

import android.content.Context;

/**
 * Welcomes the user after a purchase went through.
 */
public class PurchaseSuccessDialog extends MessageDialog {

    public PurchaseSuccessDialog(Context context) {
        super(context, "Welcome, Rockstar!", "Your purchase went through. Enjoy every mix, synced to your pace.", "Let's go");
    }
}
