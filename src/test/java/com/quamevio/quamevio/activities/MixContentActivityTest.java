package com.quamevio.quamevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.models.RMRPlayerInfo;
import com.quamevio.quamevio.service.RMRPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MixContentActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MixContentActivity openMix(int mixId) {
        Intent intent = new Intent(app, MixContentActivity.class);
        intent.putExtra("Mix", QuameVioDb.getInstance().getMix(app.getContentResolver(), mixId));
        return Robolectric.buildActivity(MixContentActivity.class, intent).setup().get();
    }

    /** What the playback service last broadcast about the player. */
    private RMRPlayerInfo playerInfo() {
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
        AppTestSupport.waitFor("the mix to play", () -> playerInfo().getMixId() == 101
                && playerInfo().getPlayerState() == RMRPlaybackService.STATE_PLAYING);

        screen.pause();
        AppTestSupport.waitFor("the pause", () -> playerInfo().getPlayerState() == RMRPlaybackService.STATE_PAUSED);

        screen.skip();
        AppTestSupport.waitFor("the skip", () -> playerInfo().getCurrentPosition() >= 150);
    }

    @Test
    public void aFreeUserIsSentToTheOffersInsteadOfPlaying() {
        AppTestSupport.register("freeplayer");
        AppTestSupport.nextStartedActivity(10);
        com.quamevio.quamevio.utils.APIUtils.getExistingMixesIds(app);
        AppTestSupport.waitFor("the catalogue", () -> QuameVioDb.getInstance().getMix(app.getContentResolver(), 102) != null);
        MixContentActivity screen = openMix(102);

        screen.findViewById(R.id.play_pause).performClick();

        OffersActivity offers = AppTestSupport.followTo(OffersActivity.class);
        assertTrue(offers.getIntent().getBooleanExtra("NOT_IN_ONBOARDING", false));
        assertEquals(null, AppTestSupport.service(RMRPlaybackService.class));
    }
}
