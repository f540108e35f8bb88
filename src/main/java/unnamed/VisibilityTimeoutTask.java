/*
 * Timer task that ends a visibility check: if the view has not been seen yet, it marks the check
 * timed out, which stops the polling loop, and notifies the listener.
 */
package unnamed;

import java.util.TimerTask;

public final class VisibilityTimeoutTask extends TimerTask {

    final ViewVisibilityChecker checker;

    public VisibilityTimeoutTask(ViewVisibilityChecker checker) {
        this.checker = checker;
    }

    @Override
    public final void run() {
        ViewVisibilityChecker.VisibilityListener callback = checker.listener.get();

        if (!checker.visible) {
            checker.timedOut = true;
            if (callback != null) {
                callback.onTimeout();
            }
        }

    }
}
