/*
 * Shared state for one visibility check: weak references to the view and listener, plus visible
 * and timedOut flags that the poll thread and the timeout task both set and read.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

public class ViewVisibilityChecker {
    static final String TAG = ViewVisibilityChecker.class.getSimpleName();

    final WeakReference<VisibilityListener> listener;
    public final WeakReference<View> view;

    boolean visible = false;
    boolean timedOut = false;

    public ViewVisibilityChecker(View view, VisibilityListener listener) {
        this.listener = new WeakReference<>(listener);
        this.view = new WeakReference<>(view);
    }

    public interface VisibilityListener {

        void onVisible();

        void onTimeout();

    }
}
