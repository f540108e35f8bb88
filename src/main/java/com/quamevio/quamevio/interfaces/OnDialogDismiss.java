package com.quamevio.quamevio.interfaces;

/**
 * Told when a filter or search dialog closes, so the caller can refresh.
 */
public interface OnDialogDismiss {
    void onDialogDismiss();
}
