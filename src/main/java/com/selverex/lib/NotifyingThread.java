package com.selverex.lib;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A thread that tells its listeners when its work is done, even when the work failed.
 */
public abstract class NotifyingThread extends Thread {

    private final Set<OnThreadFinishedListener> listeners = new CopyOnWriteArraySet<>();

    public final void addListener(OnThreadFinishedListener listener) {
        listeners.add(listener);
    }

    @Override
    public final void run() {
        try {
            doRun();
        } finally {
            for (OnThreadFinishedListener listener : listeners) {
                listener.onThreadComplete(this);
            }
        }
    }

    /** The thread's work. */
    public abstract void doRun();
}
