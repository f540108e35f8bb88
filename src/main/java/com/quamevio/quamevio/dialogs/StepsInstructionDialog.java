package com.quamevio.quamevio.dialogs;

import android.content.Context;

/**
 * Explains how to set the tempo by hand before the first use.
 */
public class StepsInstructionDialog extends MessageDialog {

    public StepsInstructionDialog(Context context) {
        super(context, "Set your own tempo", "Pick the BPM you want to run at and the mix speeds up or slows down to match it, without changing its pitch.", "Got it");
    }
}
