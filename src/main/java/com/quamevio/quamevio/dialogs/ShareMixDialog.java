/*
 * Shows no dialog of its own: show() builds a plain-text send intent from the mix and launches the
 * system chooser from the given activity.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Activity;
import android.content.Intent;

import com.quamevio.quamevio.models.RMRMix;

/**
 * Shares a mix through the apps the user picks from the system's chooser.
 */
public class ShareMixDialog {

    private final RMRMix mix;
    private final Activity activity;

    public ShareMixDialog(RMRMix mix, Activity activity) {
        this.mix = mix;
        this.activity = activity;
    }

    public void show() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, mix.getMixTitle());
        share.putExtra(Intent.EXTRA_TEXT, "I'm running to \"" + mix.getMixTitle() + "\" by " + mix.getMixDjName()
                + " on Quamevio: quamevio://mix?id=" + mix.getMixId());
        activity.startActivity(Intent.createChooser(share, "Share mix"));
    }
}
