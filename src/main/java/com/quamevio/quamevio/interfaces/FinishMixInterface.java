package com.quamevio.quamevio.interfaces;

/**
 * Ends the workout from a dialog.
 */
public interface FinishMixInterface {
    void finishMixFromDialog();
}
