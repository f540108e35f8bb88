/*
 * Runs a visibility check for a view: it schedules the timeout task on a new Timer, then starts a
 * background thread that repeatedly draws the view into a bitmap and scans its pixels. The thread
 * stops when a pixel passes the test, when the view is gone or has no size, or when the timeout
 * task sets timedOut. A visible pixel leads to onVisible, the other exits to onTimeout. The
 * checker's flags are the only state the thread and timer share.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public final class VisibilityPollTask implements Runnable {

    final ViewVisibilityChecker checker;
    final TimerTask timeoutTask;
    final long timeoutMillis;

    public VisibilityPollTask(ViewVisibilityChecker checker, TimerTask timeoutTask, long timeoutMillis) {
        this.checker = checker;
        this.timeoutTask = timeoutTask;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final void run() {
        // The listener is read once here; if it was already collected, no callbacks are made.
        final ViewVisibilityChecker.VisibilityListener callback = checker.listener.get();

        // Set the timeout if the ad is not visible in time
        final Timer timeoutTimer = new Timer();
        // timeoutTask must not have been scheduled before, because a TimerTask can be scheduled
        // only once.
        timeoutTimer.schedule(timeoutTask, timeoutMillis);

        // Send a non-UI thread for checking visibility
        Thread visibilityThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    do {
                        try {
                            // A collected view ends the loop with a timeout.
                            final View view = checker.view.get();
                            if (view != null) {
                                final int width = view.getMeasuredWidth();
                                final int height = view.getMeasuredHeight();
                                // A zero size is treated as a timeout through the catch below, not
                                // retried.
                                if ((width <= 0) || (height <= 0)) {
                                    throw new IllegalStateException();
                                }

                                // Renders the whole view off-screen at its measured size, e.g. 300
                                // by 250 gives 75,000 pixels to scan.
                                Bitmap map = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                view.draw(new Canvas(map));

                                if (map != null) {
                                    int[] pixels = new int[(map.getWidth() * map.getHeight())];
                                    map.getPixels(pixels, 0, map.getWidth(), 0, 0, map.getWidth(), map.getHeight());
                                    for (int pixel : pixels) {
                                        // As signed ints this accepts exactly 0xff000001 through
                                        // 0xffffffff, fully opaque pixels that are not pure black:
                                        // opaque white (-1) passes, while opaque black and any
                                        // translucent pixel fail.
                                        if ((pixel > 0xff000000) && (pixel < 0x00000000)) {
                                            // The ad is visible at this point
                                            checker.visible = true;
                                            timeoutTimer.cancel();
                                            if (callback != null) {
                                                callback.onVisible();
                                            }
                                            // Leaves only the pixel scan; the loop condition then
                                            // sees visible and exits.
                                            break;
                                        }
                                    }

                                    // Polls every 200 ms; a timeout task that fires meanwhile sets
                                    // timedOut, which the loop condition sees after the sleep.
                                    if (!checker.visible) {
                                        // Wait for next poll
                                        Thread.sleep(200L);
                                    }
                                }
                            } else {
                                timeoutTimer.cancel();
                                // Timeout
                                checker.timedOut = true;
                                if (callback != null) {
                                    callback.onTimeout();
                                }
                            }
                        } catch (IllegalStateException ex) {
                            // The view cannot be drawn, so end polling and report a timeout once.
                            checker.timedOut = true;
                            if (callback != null) {
                                callback.onTimeout();
                            }
                        }
                    } while (!checker.timedOut && !checker.visible);
                } catch (InterruptedException interruptedException) {
                    // Timeout
                    if (callback != null) {
                        // An interrupt during the sleep ends polling with a timeout callback but
                        // leaves timedOut unset.
                        callback.onTimeout();
                    }
                } finally {
                    // Cancels the timer on every exit so its thread does not outlive the polling.
                    timeoutTimer.cancel();
                }
            }
        });
        visibilityThread.start();
    }
}
