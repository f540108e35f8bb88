package com.quamevio.quamevio.dialogs;

import android.content.Context;

/**
 * Tells the user that a purchase did not go through.
 */
public class PurchaseErrorDialog extends MessageDialog {

    public PurchaseErrorDialog(Context context) {
        super(context, "Purchase failed", "We could not complete your purchase. You have not been charged; please try again later.", "OK");
    }
}
