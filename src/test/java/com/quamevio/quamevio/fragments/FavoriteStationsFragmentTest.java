/*
 * Drives a logged-in user's favourites screen under Robolectric against the test server.
 * favourites() adds three mixes on the server and polls until the local database holds them. It
 * then opens the screen and waits for the list, and the tests act on that list through the adapter
 * or through raw touch events. They check the adapter, the active user's stored subscriptions and
 * the saved custom sort. The activity is kept in a field, so list() works only after favourites()
 * has run.
 */
package com.quamevio.quamevio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.adapters.FavoritesListAdapter;
import com.quamevio.quamevio.callbacks.AddCohortListener;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.PostAddUserMixTask;
import com.quamevio.quamevio.utils.APIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStationsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NavigationActivity home;

    /** The favourites screen of a user whose favourites on the server are mixes 101, 103 and 105. */
    private FavoritesListAdapter favourites(String username) {
        home = AppTestSupport.startLoggedIn(username);
        // The three adds are started without waiting for them; the poll below is what ensures they
        // reached the server and came back.
        new PostAddUserMixTask(app, new AddCohortListener(), 101).execute();
        new PostAddUserMixTask(app, new AddCohortListener(), 103).execute();
        new PostAddUserMixTask(app, new AddCohortListener(), 105).execute();
        // Each poll fetches the user's info again, since one fetch may run before all three adds
        // land; the wait ends once exactly three mixes sit in the local favourites.
        AppTestSupport.waitFor("the favourites on the server", () -> {
            APIUtils.fetchUserInfoAndRecommendedMixes(app, false, ok -> { });
            return QuameVioDb.getInstance().getMyMixes(app.getContentResolver()).size() == 3;
        });
        home.displayView(2);
        // At least two laid-out rows are needed because the drag test grabs row 0 and moves it
        // past row 1.
        AppTestSupport.waitFor("the favourites list", () -> list() != null && list().getAdapter() != null
                && list().getAdapter().getItemCount() == 3 && list().getChildCount() >= 2);
        return (FavoritesListAdapter) list().getAdapter();
    }

    private RecyclerView list() {
        return (RecyclerView) home.findViewById(R.id.dynamic_list);
    }

    /**
     * Depth-first, pre-order search of the view tree for the first TextView whose text equals the
     * given string, compared character by character so styled text still matches; null when
     * nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aRemovedFavouriteComesBackWithUndo() {
        FavoritesListAdapter adapter = favourites("favundo");

        // Removes position 0 through the adapter as a swipe would, without touching any view.
        adapter.onItemDismiss(0);
        AppTestSupport.waitFor("the removal", () -> adapter.getItemCount() == 2);
        // The active user's subscriptions are stored as comma-separated ids, so three favourites
        // minus one leaves two entries.
        assertEquals(2, QuameVioDb.getInstance().getActiveUser(app.getContentResolver()).getSubscriptionsDownloads().split(",").length);

        // The undo action is found by its label anywhere in the window's view tree, not by an id.
        View undo = find(home.getWindow().getDecorView(), "UNDO");
        assertNotNull("no undo action", undo);
        undo.performClick();
        AppTestSupport.waitFor("the undo", () -> adapter.getItemCount() == 3);
    }

    private static List<String> ids(FavoritesListAdapter adapter) {
        List<String> ids = new ArrayList<>();
        for (RMRMix mix : adapter.getItems()) {
            ids.add(String.valueOf(mix.getMixId()));
        }
        return ids;
    }

    @Test
    public void draggingAFavouriteOneRowDownMovesItOneRowAndKeepsTheOrder() {
        FavoritesListAdapter adapter = favourites("favorder");
        List<String> before = ids(adapter);
        RecyclerView list = list();
        View row = list.getChildAt(0);
        View handle = row.findViewById(R.id.arrow);
        // Both locations are window coordinates, but the events go to the list, so x and y are the
        // handle's centre relative to the list; e.g. handle at (900, 400) sized 48 by 48 and list
        // at (0, 200) give x = 924, y = 224.
        int[] at = new int[2];
        int[] listAt = new int[2];
        handle.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        float x = at[0] - listAt[0] + handle.getWidth() / 2f;
        float y = at[1] - listAt[1] + handle.getHeight() / 2f;

        // The finger holds the row's handle and goes down by one row and a half; the list lays
        // out its rows after each step.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Fifteen moves of a tenth of a row each: with 100-pixel rows the finger is 10, 20 … 150
        // pixels down. Measuring and laying out after each move lets the list reposition its rows,
        // so the dragged row can pass the next one before the finger lifts.
        for (int i = 1; i <= 15; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * i / 10f, 0));
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.5f, 0));

        // Only the first two ids swap and the third keeps its place; the same order must also be
        // saved as the comma-joined custom sort.
        List<String> after = Arrays.asList(before.get(1), before.get(0), before.get(2));
        assertEquals(after, ids(adapter));
        assertEquals(String.join(",", after), RMRPreferences.getUserCustomSort(app));
    }
}
