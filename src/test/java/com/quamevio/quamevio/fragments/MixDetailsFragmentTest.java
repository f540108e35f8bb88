/*
 * Opens the mix details activity for one mix and checks what it shows and does against the test
 * server: tags, comments and tracks, the add button, and sharing. details() logs in a user whose
 * name includes the mix id, so each test has its own account. It then builds the activity with
 * that mix, read from the local database, as its "Mix" extra.
 */
package com.quamevio.quamevio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.dialogs.GoMyMixesDialog;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.widgets.FlowLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MixDetailsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MixContentActivity details(int mixId) {
        AppTestSupport.startLoggedIn("details" + mixId);
        Intent intent = new Intent(app, MixContentActivity.class);
        intent.putExtra("Mix", QuameVioDb.getInstance().getMix(app.getContentResolver(), mixId));
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(MixContentActivity.class, intent).setup().get();
    }

    @Test
    public void detailsShowTheMixTagsCommentsAndTracksFromTheServer() {
        MixContentActivity screen = details(101);

        // Tags are asserted at once, but the comments are waited for because they fill in later.
        assertEquals(3, ((FlowLayout) screen.findViewById(R.id.mix_tags)).getChildCount());
        RecyclerView comments = (RecyclerView) screen.findViewById(R.id.mix_comments);
        AppTestSupport.waitFor("the comments", () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2);

        screen.findViewById(R.id.tracks).performClick();
        // The click opens a dialog holding the tracks, read here as the most recent dialog.
        RecyclerView tracks = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(2, tracks.getAdapter().getItemCount());
    }

    @Test
    public void addingPutsTheMixInTheFavourites() {
        MixContentActivity screen = details(103);

        screen.findViewById(R.id.get_mix_button).performClick();

        AppTestSupport.waitFor("the added mix", () -> ShadowDialog.getLatestDialog() instanceof GoMyMixesDialog);
        // A fresh user has no other favourites, so the stored subscriptions must be exactly this
        // one id.
        assertEquals("103", QuameVioDb.getInstance().getActiveUser(app.getContentResolver()).getSubscriptionsDownloads());
    }

    @Test
    public void sharingSendsAnIntentWithTheMix() {
        MixContentActivity screen = details(102);

        screen.findViewById(R.id.share_mix_button).performClick();

        // The click starts a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Pop Sprint"));
    }
}
