/*
 * Gives one shared way to run Runnables on the Android main thread: post queues the task on a
 * Handler bound to the main Looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadPoster {

    private static final Object lock = new Object();
    private final Handler mainHandler;

    public static MainThreadPoster getInstance() {

            return MainThreadPoster.Holder.INSTANCE;
    }


    public final void post(Runnable r) {
        this.mainHandler.post(r);
    }

    private MainThreadPoster() {
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Holder is loaded on the first getInstance call, so the instance is created lazily and
     * thread-safely through class initialization.
     */
    static final class Holder {
        static final MainThreadPoster INSTANCE = new MainThreadPoster();
    }
}
