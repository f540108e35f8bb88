/*
 * Logs a new user in and checks the home rows as the server fills them. The second container must
 * reach six mixes, one of them titled Pop Sprint, and the fourth must hold some mixes. The
 * favourites holder must stay hidden.
 */
package com.quamevio.quamevio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.models.RMRMix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void afterLoginTheHomeRowsShowTheServersMixes() {
        NavigationActivity home = AppTestSupport.startLoggedIn("homeuser");

        LinearLayout hottest = (LinearLayout) home.findViewById(R.id.second_container);
        // Each child of the row carries its RMRMix as its view tag, which the loop below reads.
        AppTestSupport.waitFor("the hottest row", () -> hottest.getChildCount() == 6);
        // The hottest row follows the server's weekly plays: Pop Sprint is among them.
        boolean found = false;
        for (int i = 0; i < hottest.getChildCount(); i++) {
            // OR-ing the results keeps looking through every child; one match is enough for the
            // assertion.
            found |= ((RMRMix) hottest.getChildAt(i).getTag()).getMixTitle().equals("Pop Sprint");
        }
        assertTrue(found);
        assertTrue(((LinearLayout) home.findViewById(R.id.fourth_container)).getChildCount() > 0);
        // A new user has no favourites, so that row is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.holder_favorite_stations).getVisibility());
    }
}
