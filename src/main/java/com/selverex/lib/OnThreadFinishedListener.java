/*
 * A single-method callback that receives the NotifyingThread passed to onThreadComplete.
 */
package com.selverex.lib;

public interface OnThreadFinishedListener {
    void onThreadComplete(NotifyingThread thread);
}
