/*
 * Robolectric tests of the main screen's slide-out menu for a logged-in user. They cover logging
 * out through the confirmation dialog, sharing the app through a chooser, and redeeming a code on
 * the web page that the redeem screen opens. Menu entries are reached either by position or by
 * exact title. The redeem page's result is handed back to the main screen by hand, because the
 * test drives that page itself.
 */
package com.quamevio.quamevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.MenuItem;
import com.quamevio.quamevio.models.QuameVioDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @Test
    public void loggingOutFromTheMenuReturnsToWelcomeWithNoActiveUser() {
        NavigationActivity home = AppTestSupport.startLoggedIn("logoutuser");
        ListView menu = (ListView) home.findViewById(R.id.slider_menu_list);
        // The last menu entry is taken as logout, and that index is passed both as the position
        // and as the id.
        menu.performItemClick(null, menu.getCount() - 1, menu.getCount() - 1);

        // Logout takes effect only once it is confirmed in the dialog the menu opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.logoutButton).performClick();

        AppTestSupport.followTo(WelcomeActivity.class);
        assertNull(QuameVioDb.getInstance().getActiveUser(home.getContentResolver()));
    }

    /**
     * Clicks every entry whose title equals the given text exactly. With no match nothing is
     * clicked, and the test then fails on whatever it expects next.
     */
    private static void tapMenu(NavigationActivity home, String title) {
        ListView menu = (ListView) home.findViewById(R.id.slider_menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void sharingTheAppFromTheMenuOpensTheShareSheetWithItsLink() {
        NavigationActivity home = AppTestSupport.startLoggedIn("shareuser");
        tapMenu(home, "SHARE THE APP");

        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must contain a store link that ends in this app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + home.getPackageName()));
    }

    @Test
    public void aCodeRedeemedFromTheMenuMakesTheUserPremium() throws Exception {
        NavigationActivity home = AppTestSupport.startLoggedIn("menuredeemer");
        tapMenu(home, "REDEEM CODE");
        // The redeem screen appears after the menu tap, so the test polls until its button exists.
        AppTestSupport.waitFor("the redeem screen", () -> home.findViewById(R.id.button_enter_code) != null);
        home.findViewById(R.id.button_enter_code).performClick();
        // The button starts the redeem page for a result, and the test takes that intent so it can
        // drive the page itself.
        Intent page = shadowOf(home).getNextStartedActivityForResult().intent;

        WebViewActivity web = AppTestSupport.redeem(page, "RUNFREE3");
        // The result the web page set is delivered back to the main screen by hand, with the
        // page's result code and data.
        shadowOf(home).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        // The user refresh after redeeming runs in the background, so the stored subscription
        // level is polled until it is 2.
        AppTestSupport.waitFor("the premium user", () ->
                QuameVioDb.getInstance().getActiveUser(home.getContentResolver()).getSubscriptionLevel() == 2);
    }
}
