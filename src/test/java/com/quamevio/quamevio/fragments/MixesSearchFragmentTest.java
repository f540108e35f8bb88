/*
 * Exercises the navigation activity's mix search paths against the test server: a genre chosen in
 * a dialog, an activity tag, the sort and filter dialog, and a typed query. Each test triggers a
 * search and then reads mix ids from the results list through results(), which first waits for the
 * loading view to be hidden. Where the server's order is not under test, sorted() compares the ids
 * in ascending order.
 */
package com.quamevio.quamevio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.adapters.MixAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MixesSearchFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The mix ids the results list shows, once the query has filled it. */
    private static List<Integer> results(NavigationActivity screen) {
        // A hidden loading view marks the end of the query; while that view is not yet found, the
        // wait goes on.
        AppTestSupport.waitFor("the results", () -> screen.findViewById(R.id.loading) != null
                && screen.findViewById(R.id.loading).getVisibility() == View.GONE);
        List<Integer> ids = new ArrayList<>();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // With no adapter set, the result is an empty list, which the empty-state check relies on.
        if (list.getAdapter() != null) {
            MixAdapter adapter = (MixAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                ids.add(adapter.getItem(i).getMixId());
            }
        }
        return ids;
    }

    @Test
    public void aChosenGenreListsOnlyThatGenresMixes() {
        NavigationActivity home = AppTestSupport.startLoggedIn("genreuser");
        home.findViewById(R.id.button_search_genre).performClick();
        ListView genres = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.genre_grid);
        // measure(0, 0) asks for an unspecified size, and laying out at 1000 by 3000 pixels
        // creates the rows, so child i is the row at position i as long as every genre fits from
        // the top.
        genres.measure(0, 0);
        genres.layout(0, 0, 1000, 3000);
        for (int i = 0; i < genres.getAdapter().getCount(); i++) {
            if ("EDM".equals(genres.getAdapter().getItem(i))) {
                // A tap on the row, as the list hands it on.
                genres.performItemClick(genres.getChildAt(i), i, i);
                // The row's check mark must be on as soon as the genre is chosen.
                assertTrue(((CheckBox) genres.getChildAt(i).findViewById(R.id.check_mark)).isChecked());
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_see_mixes).performClick();

        assertEquals(List.of(101, 106), sorted(results(home)));
    }

    @Test
    public void anActivityTagListsTheTaggedMixes() {
        NavigationActivity home = AppTestSupport.startLoggedIn("taguser");
        RecyclerView tags = (RecyclerView) home.findViewById(R.id.activity_scroll);
        tags.measure(0, 0);
        // The list is laid out before the tap so that a holder exists at position 0.
        tags.layout(0, 0, 1000, 200);
        tags.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertEquals(List.of(101, 104), sorted(results(home)));
    }

    /**
     * sortOrder is the index of the radio button within the sort group; when the flag is set,
     * check_mark4 is clicked and the explicit switch turned off. The back button closes the
     * dialog.
     */
    private static void filter(NavigationActivity home, int sortOrder, boolean bpm160AndClean) {
        home.findViewById(R.id.sort_button).performClick();
        android.app.Dialog filter = ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) filter.findViewById(R.id.radio_group_sort)).getChildAt(sortOrder)).setChecked(true);
        if (bpm160AndClean) {
            filter.findViewById(R.id.check_mark4).performClick();
            ((Switch) filter.findViewById(R.id.switch_explicit)).setChecked(false);
        }
        filter.findViewById(R.id.back_button).performClick();
    }

    @Test
    public void aBpmRangeAndNoExplicitNarrowTheListAndTheOrderChangesIt() {
        NavigationActivity home = AppTestSupport.startLoggedIn("filteruser");
        // Before any filter is set, the first result is mix 106.
        home.displayView(10);
        assertEquals(106, (int) results(home).get(0));

        // By rating votes, a mix with two ratings comes before the newest.
        filter(home, 2, false);
        int first = results(home).get(0);
        assertTrue(first == 101 || first == 104);

        // The second call picks the sort at index 0 and adds the narrowing, which leaves only mix
        // 101.
        filter(home, 0, true);
        assertEquals(List.of(101), results(home));
    }

    @Test
    public void aTitleWordFindsTheMixAndAnUnknownWordShowsTheEmptyState() {
        NavigationActivity home = AppTestSupport.startLoggedIn("searchuser");
        android.widget.EditText box = (android.widget.EditText) home.findViewById(R.id.searchField);
        box.setText("Sprint");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Searching from the box starts a new NavigationActivity, which is followed here to read
        // its results.
        NavigationActivity found = AppTestSupport.followTo(NavigationActivity.class);
        assertEquals(List.of(102), results(found));
        // The search is kept as a suggestion for the next one.
        android.database.Cursor history = com.quamevio.quamevio.models.QuameVioDb.getInstance().getSuggestionHistory(app.getContentResolver(), "Spr");
        // The stored query matches the prefix "Spr" and gives exactly one suggestion row.
        assertEquals(1, history.getCount());

        NavigationActivity none = search("zzzz");
        assertEquals(List.of(), results(none));
        assertEquals(View.VISIBLE, none.findViewById(R.id.noResults).getVisibility());
    }

    /**
     * Builds the search activity straight from an ACTION_SEARCH intent carrying the query, without
     * going through the search box.
     */
    private NavigationActivity search(String query) {
        Intent intent = new Intent(app, NavigationActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
    }

    /**
     * Sorts a copy and leaves the given list untouched; a null comparator sorts the Integers in
     * natural order.
     */
    private static List<Integer> sorted(List<Integer> ids) {
        List<Integer> copy = new ArrayList<>(ids);
        copy.sort(null);
        return copy;
    }
}
