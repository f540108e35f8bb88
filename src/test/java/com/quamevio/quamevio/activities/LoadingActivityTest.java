/*
 * Robolectric tests that start the splash screen, wait until it starts another activity, and check
 * which one it is. With no stored user, and with a deep link whose page is unknown or has no mix
 * id, that activity must be the welcome screen. The welcome screen built from that intent must
 * show its login and register buttons. A shared helper polls for the started activity, because it
 * is not read straight after setup.
 */
package com.quamevio.quamevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.quamevio.quamevio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds in all), and stops as soon as the
     * splash has started an activity. If nothing has started by then, the assertion fails with its
     * message.
     */
    private static Intent nextScreen(LoadingActivity splash) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            // Idling the main looper runs the tasks already queued on it, so work the splash
            // posted can start the next screen before the check.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash opened no screen", next);
        return next;
    }

    @Test
    public void withNoStoredUserTheSplashLeadsToTheWelcomeScreen() throws Exception {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();

        Intent next = nextScreen(splash);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        // The welcome screen is built from the intent the splash produced, so any extras it
        // carries reach that screen.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.login_button).getVisibility());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.register_button).getVisibility());
    }

    @Test
    public void aLinkWithAnUnknownPageOrNoMixIdStillLeadsOn() throws Exception {
        for (String link : new String[] {"quamevio://elsewhere", "quamevio://mix"}) {
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, open).setup().get();

            // Each link gets a fresh splash. The link is the assertion message, so a failure names
            // the link that broke.
            assertEquals(link, WelcomeActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        }
    }
}
