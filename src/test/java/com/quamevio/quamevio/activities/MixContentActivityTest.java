/*
 * Robolectric tests of the mix screen together with the playback service. A premium user plays,
 * pauses, skips and seeks, and leaving a playing mix keeps the music going. Finishing a mix leads
 * on to the next mix, or for a mailed mix to the main screen alone, while a free user is sent to
 * the offers instead. Other tests cover five-star rating and the workout-now queue. Player state
 * is read from the latest player-info broadcast the application recorded, so each check polls that
 * broadcast through AppTestSupport.waitFor. Mixes are read from the local database and passed in
 * as the Mix extra.
 */
package com.quamevio.quamevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.models.RMRPlayerInfo;
import com.quamevio.quamevio.service.RMRPlaybackService;
import com.quamevio.quamevio.dialogs.FiveStarRatingDialog;
import com.quamevio.quamevio.utils.APIUtils;
import com.quamevio.quamevio.callbacks.AddCohortListener;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.PostAddUserMixTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MixContentActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Same as mixScreen, but returns the activity itself instead of its controller.
     */
    private MixContentActivity openMix(int mixId) {
        return mixScreen(mixId).get();
    }

    /**
     * Reads the mix from the local database; if it is not stored yet, the extra is null. Returns
     * the controller after setup, so tests can still drive pause, stop and destroy.
     */
    private ActivityController<MixContentActivity> mixScreen(int mixId) {
        Intent intent = new Intent(app, MixContentActivity.class);
        intent.putExtra("Mix", QuameVioDb.getInstance().getMix(app.getContentResolver(), mixId));
        return Robolectric.buildActivity(MixContentActivity.class, intent).setup();
    }

    /** Taps play on the mix screen and waits for the mix to play. */
    private void play(MixContentActivity screen) {
        screen.findViewById(R.id.play_pause).performClick();
        // Only the state is polled, not the mix id.
        AppTestSupport.waitFor("the mix to play", () -> playerInfo().getPlayerState() == RMRPlaybackService.STATE_PLAYING);
    }

    /** What the playback service last broadcast about the player. */
    private RMRPlayerInfo playerInfo() {
        // Walks the recorded broadcasts from newest to oldest and returns the first player-info
        // one, which is the latest. With none yet, it returns a new RMRPlayerInfo, so callers can
        // read its fields without a null check.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (RMRPlaybackService.BROADCAST_PLAYER_INFO.equals(sent.get(i).getAction())) {
                return sent.get(i).getParcelableExtra("player_info");
            }
        }
        return new RMRPlayerInfo();
    }

    @Test
    public void aPremiumUserPlaysAMixAndPausesAndSkipsIt() {
        AppTestSupport.premiumUser("player1");
        MixContentActivity screen = openMix(101);

        screen.findViewById(R.id.play_pause).performClick();
        // The mix id is checked as well as the state, because an earlier broadcast may describe a
        // different mix.
        AppTestSupport.waitFor("the mix to play", () -> playerInfo().getMixId() == 101
                && playerInfo().getPlayerState() == RMRPlaybackService.STATE_PLAYING);

        // pause, skip and seekTo are called on the activity directly rather than through views.
        // Each step waits for a later broadcast that shows its effect.
        screen.pause();
        AppTestSupport.waitFor("the pause", () -> playerInfo().getPlayerState() == RMRPlaybackService.STATE_PAUSED);

        screen.skip();
        // After the skip, the reported position must reach at least 150.
        AppTestSupport.waitFor("the skip", () -> playerInfo().getCurrentPosition() >= 150);

        screen.seekTo(900);
        AppTestSupport.waitFor("the seek", () -> playerInfo().getCurrentPosition() >= 900);
    }

    @Test
    public void backFromAPlayingMixToTheMainScreenKeepsTheMusicPlaying() {
        AppTestSupport.premiumUser("backplayer");
        // The main screen is set up before the mix screen, so that a screen exists behind the mix
        // screen when it is left.
        Robolectric.buildActivity(NavigationActivity.class).setup();
        ActivityController<MixContentActivity> screen = mixScreen(104);
        play(screen.get());

        // Back is pressed twice, and only then must the activity be finishing.
        screen.get().onBackPressed();
        screen.get().onBackPressed();
        assertTrue(screen.get().isFinishing());
        // Runs the rest of the lifecycle, so the mix screen is fully torn down before the playback
        // checks.
        screen.pause().stop().destroy();

        // The position is sampled after teardown. The wait passes only when a later broadcast
        // reports a greater position, which shows the service kept playing.
        int position = playerInfo().getCurrentPosition();
        AppTestSupport.waitFor("the music to go on", () -> playerInfo().getCurrentPosition() > position);
        assertEquals(RMRPlaybackService.STATE_PLAYING, playerInfo().getPlayerState());
    }

    @Test
    public void afterAFinishedMixTheNextMixOpensAndPlays() {
        AppTestSupport.premiumUser("nextmix");
        MixContentActivity first = openMix(103);
        play(first);
        // Finishing the mix returns to the main screen, which the test follows before opening mix
        // 105.
        first.findViewById(R.id.finish).performClick();
        AppTestSupport.followTo(NavigationActivity.class);

        MixContentActivity next = openMix(105);
        next.findViewById(R.id.play_pause).performClick();

        AppTestSupport.waitFor("the next mix to play", () -> playerInfo().getMixId() == 105
                && playerInfo().getPlayerState() == RMRPlaybackService.STATE_PLAYING);
        assertFalse(next.isFinishing());
    }

    @Test
    public void aMixOpenedFromAMailFinishesOnTheFinishScreenAlone() {
        AppTestSupport.premiumUser("mailed");
        Intent intent = new Intent(app, MixContentActivity.class);
        intent.putExtra("Mix", QuameVioDb.getInstance().getMix(app.getContentResolver(), 103));
        // comesFromMail carries the mix id as a string, and its presence changes where finishing
        // the mix leads.
        intent.putExtra("comesFromMail", "103");
        MixContentActivity screen = Robolectric.buildActivity(MixContentActivity.class, intent).setup().get();
        play(screen);

        screen.findViewById(R.id.finish).performClick();

        // The main screen must be opened with display_fragment 13 (-1 when the extra is missing),
        // and nextStartedActivity(1000) must then find no further activity.
        assertEquals(13, AppTestSupport.followTo(NavigationActivity.class).getIntent().getIntExtra("display_fragment", -1));
        assertEquals(null, AppTestSupport.nextStartedActivity(1000));
    }

    @Test
    public void aFreeUserIsSentToTheOffersInsteadOfPlaying() {
        AppTestSupport.register("freeplayer");
        AppTestSupport.nextStartedActivity(10);
        // The catalogue is fetched explicitly, and the test waits until mix 102 is stored before
        // opening it, because openMix reads it from the database.
        com.quamevio.quamevio.utils.APIUtils.getExistingMixesIds(app);
        AppTestSupport.waitFor("the catalogue", () -> QuameVioDb.getInstance().getMix(app.getContentResolver(), 102) != null);
        MixContentActivity screen = openMix(102);

        screen.findViewById(R.id.play_pause).performClick();

        OffersActivity offers = AppTestSupport.followTo(OffersActivity.class);
        // The offers are opened with NOT_IN_ONBOARDING set, and no playback service may be
        // running.
        assertTrue(offers.getIntent().getBooleanExtra("NOT_IN_ONBOARDING", false));
        assertEquals(null, AppTestSupport.service(RMRPlaybackService.class));
    }

    @Test
    public void finishingAndRatingFiveStarsUpdatesTheAverageAndShowsSimilarMixes() {
        AppTestSupport.premiumUser("rater1");
        MixContentActivity screen = openMix(103);
        play(screen);

        screen.findViewById(R.id.finish).performClick();
        NavigationActivity home = AppTestSupport.followTo(NavigationActivity.class);
        // After finishing, the latest dialog is the rating dialog. Rating it 5 and submitting
        // should lead to a FiveStarRatingDialog.
        android.app.Dialog rating = ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5);
        rating.findViewById(R.id.submitButton).performClick();
        AppTestSupport.waitFor("the five-star offer", () -> ShadowDialog.getLatestDialog() instanceof FiveStarRatingDialog);

        // The server now averages mix 103's ratings of 4 and 5.
        APIUtils.getMixesRatings(app);
        // The refreshed ratings are stored in the background, so the test polls the stored mix
        // until its vote count is 2.
        AppTestSupport.waitFor("the new average", () -> QuameVioDb.getInstance().getMix(app.getContentResolver(), 103).getMixVotes() == 2);

        // The offer's button is wide enough to see and tap.
        android.view.View similar = ShadowDialog.getLatestDialog().findViewById(R.id.button_similar_mixes);
        // Polled because the dialog may not have been laid out yet when it first appears.
        AppTestSupport.waitFor("the offer's button", () -> similar.isShown() && similar.getWidth() > 100);
        similar.performClick();
        // The similar mixes are shown in the main screen's list. The wait checks in turn that the
        // list exists, that it has an adapter, and that the adapter holds at least one item.
        AppTestSupport.waitFor("the similar mixes", () -> home.findViewById(R.id.list) != null
                && ((RecyclerView) home.findViewById(R.id.list)).getAdapter() != null
                && ((RecyclerView) home.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void workoutNowQueuesTheFavouritesAndRecommendationsAndPlays() {
        AppTestSupport.premiumUser("workout1");
        // Adds mix 105 for the user on the server. Each poll then requests a fresh user refresh
        // and passes once the stored downloads string is exactly "105".
        new PostAddUserMixTask(app, new AddCohortListener(), 105).execute();
        AppTestSupport.waitFor("the favourite", () -> {
            APIUtils.fetchUserInfoAndRecommendedMixes(app, false, ok -> { });
            return "105".equals(QuameVioDb.getInstance().getActiveUser(app.getContentResolver()).getSubscriptionsDownloads());
        });
        // The main screen is built only after the stored user holds mix 105, so workout-now can
        // use it.
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();

        home.findViewById(R.id.button_workout_now).performClick();

        MixContentActivity screen = AppTestSupport.followTo(MixContentActivity.class);
        assertTrue(screen.getIntent().getBooleanExtra("fromPlayNow", false));
        // The queue is read once, right after the mix screen opens. It must hold 105 and every id
        // in the comma-separated recommended-mixes preference, and the final wait reuses this same
        // list.
        List<Integer> queue = QuameVioDb.getInstance().getPlayQueue(app.getContentResolver());
        assertTrue(queue.contains(105));
        for (String recommended : RMRPreferences.getRecommendedMixes(app).split(",")) {
            assertTrue(queue.contains(Integer.parseInt(recommended)));
        }
        // Passes when the mix now playing is any of the queued ids and it is in the playing state.
        AppTestSupport.waitFor("the queue to play", () -> queue.contains(playerInfo().getMixId())
                && playerInfo().getPlayerState() == RMRPlaybackService.STATE_PLAYING);
    }
}
