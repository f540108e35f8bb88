/*
 * Robolectric tests of the first-run preferences wizard that opens from the welcome-to-the-family
 * screen. Each test makes a new premium user through AppTestSupport and picks Explore or Get
 * moving. It then drives the wizard by tapping grid tiles and banners, and follows the screen the
 * app opens next. Exploring or skipping ends on home. Getting moving ends in the mix player, or in
 * an alert and then home. The assertions read what the server recommends, the launch extras and
 * the play queue.
 */
package com.quamevio.quamevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.dialogs.SkipFancyDialog;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class InitialPreferencesActivityTest {

    /**
     * The application of the test's Robolectric environment, whose content resolver and
     * preferences the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A new premium user on the welcome-to-the-family screen. */
    private static WelcomeToFamilyActivity welcome(String username) {
        AppTestSupport.premiumUser(username);
        // premiumUser drains every screen the app opened, so the welcome screen is built here
        // directly instead of being followed from an intent.
        return org.robolectric.Robolectric.buildActivity(WelcomeToFamilyActivity.class).setup().get();
    }

    /** Taps the tile at the position of the grid the current step shows. */
    private static void tap(InitialPreferencesActivity wizard, int gridId, int position) {
        // The grid of a step exists only once the wizard has switched to that step, so the tap
        // waits for it.
        AppTestSupport.waitFor("the step", () -> wizard.findViewById(gridId) != null);
        RecyclerView grid = (RecyclerView) wizard.findViewById(gridId);
        // A RecyclerView makes view holders only when laid out; measuring it and laying it out in
        // a 1000 by 3000 box lets findViewHolderForAdapterPosition return the tile instead of
        // null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 3000);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Next is clicked right after the choice, which moves the wizard to its following step.
        wizard.findViewById(R.id.nextButton).performClick();
    }

    private static void tapBanner(InitialPreferencesActivity wizard) {
        // The banner steps have no grid or Next button; clicking topIntensity both chooses and
        // advances.
        AppTestSupport.waitFor("the banners", () -> wizard.findViewById(R.id.topIntensity) != null);
        wizard.findViewById(R.id.topIntensity).performClick();
    }

    @Test
    public void exploringSendsTheChoicesToTheServerAndLandsOnHome() {
        welcome("explorer").findViewById(R.id.exploreButton).performClick();
        InitialPreferencesActivity wizard = AppTestSupport.followTo(InitialPreferencesActivity.class);
        // Explore first shows the genre grid.
        AppTestSupport.waitFor("the genres", () -> wizard.findViewById(R.id.genre_grid) != null);
        // Next waits for a choice.
        assertEquals(View.GONE, wizard.findViewById(R.id.nextButton).getVisibility());

        tap(wizard, R.id.genre_grid, 4); // rock
        tap(wizard, R.id.activitiesGrid, 0);
        tapBanner(wizard);
        // The intensity question must be gone before the second tap, otherwise tapBanner would
        // find the same banner on the earlier step and click it twice.
        AppTestSupport.waitFor("the fitness goal step", () -> wizard.findViewById(R.id.intensityQuestionView) == null);
        tapBanner(wizard);

        NavigationActivity home = AppTestSupport.followTo(NavigationActivity.class);
        // Explore ends on home, opened with SHOULD_SHOW_OVERLAY_VIEW set to true.
        assertTrue(home.getIntent().getBooleanExtra("SHOULD_SHOW_OVERLAY_VIEW", false));
        // The server now recommends the rock mix first, from the chosen genre.
        assertEquals("104", RMRPreferences.getRecommendedMixes(app).split(",")[0]);
        // Home shows the suggestions, and the small banner after the wizard.
        assertEquals(View.VISIBLE, home.findViewById(R.id.suggestedStationsContainer).getVisibility());
        ImageView banner = (ImageView) home.findViewById(R.id.bannerView);
        // getCreatedFromResId gives the resource the banner's drawable was loaded from.
        assertEquals(R.drawable.small_banner, shadowOf(banner.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void gettingMovingWithAMatchedGenrePlaysItsStationsWithTheMatchesQueued() {
        // Get moving runs the genre, feeling and activity steps, with no banner steps, and then
        // leaves the wizard.
        welcome("runner").findViewById(R.id.getMovingButton).performClick();
        InitialPreferencesActivity wizard = AppTestSupport.followTo(InitialPreferencesActivity.class);

        tap(wizard, R.id.genre_grid, 0); // edm: stations 101 and 106 are tagged edm with weight 3
        tap(wizard, R.id.feelingGrid, 0);
        tap(wizard, R.id.activitiesGrid, 0);

        MixContentActivity player = AppTestSupport.followTo(MixContentActivity.class);
        int played = ((RMRMix) player.getIntent().getParcelableExtra("Mix")).getMixId();
        // Either edm station may be played first, so both ids are accepted.
        assertTrue(played == 101 || played == 106);
        assertTrue(player.getIntent().getBooleanExtra("COMES_FROM_INITIAL_PREFERENCES", false));
        // Only the edm stations are queued: the other stations' genres do not match.
        assertEquals(new HashSet<>(Arrays.asList(101, 106)), new HashSet<>(QuameVioDb.getInstance().getPlayQueue(app.getContentResolver())));
    }

    @Test
    public void gettingMovingWithOnlyTheMoodMatchedPlaysThatMix() {
        welcome("nostalgic").findViewById(R.id.getMovingButton).performClick();
        InitialPreferencesActivity wizard = AppTestSupport.followTo(InitialPreferencesActivity.class);

        tap(wizard, R.id.genre_grid, 7); // country: no mix of the catalogue has it
        tap(wizard, R.id.feelingGrid, 1); // nostalgic: only mix 103 has this mood
        tap(wizard, R.id.activitiesGrid, 0);

        // With no mix matching the genre, the mood alone picks mix 103, which is played and is the
        // whole queue.
        MixContentActivity player = AppTestSupport.followTo(MixContentActivity.class);
        assertEquals(103, ((RMRMix) player.getIntent().getParcelableExtra("Mix")).getMixId());
        assertEquals(Arrays.asList(103), QuameVioDb.getInstance().getPlayQueue(app.getContentResolver()));
    }

    @Test
    public void gettingMovingWithAGenreNoMixHasShowsTheAlertThenHome() {
        welcome("mover").findViewById(R.id.getMovingButton).performClick();
        InitialPreferencesActivity wizard = AppTestSupport.followTo(InitialPreferencesActivity.class);

        tap(wizard, R.id.genre_grid, 7); // country: no mix of the catalogue has it
        tap(wizard, R.id.feelingGrid, 0);
        tap(wizard, R.id.activitiesGrid, 0);

        // The alert follows work delivered on the main looper, so the test waits for it instead of
        // reading it at once.
        AppTestSupport.waitFor("the alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // By the time the alert is up, no ProgressDialog that was shown may still be showing.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("the processing dialog stays over the alert", shown instanceof ProgressDialog && shown.isShowing());
        }
        // Confirming the alert with its positive button leads to home.
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.followTo(NavigationActivity.class);
    }

    @Test
    public void skippingAsksFirstThenOpensHome() {
        welcome("skipper").findViewById(R.id.exploreButton).performClick();
        InitialPreferencesActivity wizard = AppTestSupport.followTo(InitialPreferencesActivity.class);

        // Skip does not leave at once: it shows a SkipFancyDialog, and only that dialog's skip
        // button opens home.
        wizard.findViewById(R.id.skip).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SkipFancyDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_skip).performClick();

        AppTestSupport.followTo(NavigationActivity.class);
    }
}
