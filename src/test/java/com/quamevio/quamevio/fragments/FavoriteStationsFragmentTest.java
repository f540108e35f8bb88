package com.quamevio.quamevio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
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
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.PostAddUserMixTask;
import com.quamevio.quamevio.utils.APIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStationsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NavigationActivity home;

    /** The favourites screen of a user whose favourites on the server are mixes 101 and 103. */
    private FavoritesListAdapter favourites(String username) {
        home = AppTestSupport.startLoggedIn(username);
        new PostAddUserMixTask(app, new AddCohortListener(), 101).execute();
        new PostAddUserMixTask(app, new AddCohortListener(), 103).execute();
        AppTestSupport.waitFor("both favourites on the server", () -> {
            APIUtils.fetchUserInfoAndRecommendedMixes(app, false, ok -> { });
            return QuameVioDb.getInstance().getMyMixes(app.getContentResolver()).size() == 2;
        });
        home.displayView(2);
        AppTestSupport.waitFor("the favourites list", () -> list() != null && list().getAdapter() != null
                && list().getAdapter().getItemCount() == 2);
        return (FavoritesListAdapter) list().getAdapter();
    }

    private RecyclerView list() {
        return (RecyclerView) home.findViewById(R.id.dynamic_list);
    }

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

        adapter.onItemDismiss(0);
        AppTestSupport.waitFor("the removal", () -> adapter.getItemCount() == 1);
        assertEquals(1, QuameVioDb.getInstance().getActiveUser(app.getContentResolver()).getSubscriptionsDownloads().split(",").length);

        View undo = find(home.getWindow().getDecorView(), "UNDO");
        assertNotNull("no undo action", undo);
        undo.performClick();
        AppTestSupport.waitFor("the undo", () -> adapter.getItemCount() == 2);
    }

    @Test
    public void aReorderIsKeptAsTheCustomSort() {
        FavoritesListAdapter adapter = favourites("favorder");
        String first = String.valueOf(adapter.getItems().get(0).getMixId());
        String second = String.valueOf(adapter.getItems().get(1).getMixId());

        adapter.onItemMove(0, 1);

        assertEquals(second + "," + first, RMRPreferences.getUserCustomSort(app));
    }
}
