/*
 * Robolectric test of upgrading from the account screen while the billing service approves test
 * purchases. The stored user must become premium, and the first menu entry must stop offering the
 * upgrade. A refresh from the server must keep the user premium afterwards. closeTheStore turns
 * approval back off after the test.
 */
package com.quamevio.quamevio.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingService;
import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.models.MenuItem;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.utils.APIUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeTheStore() {
        InAppBillingService.setTestPurchasesApproved(false);
    }

    @Test
    public void upgradingFromTheAccountScreenMakesTheUserPremium() {
        NavigationActivity home = AppTestSupport.startLoggedIn("upgrader");
        // Approval is switched on after login and before the upgrade tap.
        InAppBillingService.setTestPurchasesApproved(true);
        // Opens view 5, then waits for the account screen's premium button to appear before
        // tapping it.
        home.displayView(5);
        AppTestSupport.waitFor("the account screen", () -> home.findViewById(R.id.subPrem) != null);

        home.findViewById(R.id.subPrem).performClick();

        AppTestSupport.waitFor("the premium user", () ->
                QuameVioDb.getInstance().getActiveUser(app.getContentResolver()).getSubscriptionLevel() == 2);
        // The menu no longer offers the upgrade.
        ListView menu = (ListView) home.findViewById(R.id.slider_menu_list);
        // Only the first menu entry is checked for the upgrade wording.
        assertFalse(((MenuItem) menu.getAdapter().getItem(0)).getTitle().contains("ROCKSTAR"));
        // The server recorded the purchase: a refresh from it keeps the user premium.
        APIUtils.fetchUserInfoAndRecommendedMixes(app, false, ok -> { });
        // Polls until the refreshed user shows one subscription month, so the level check that
        // follows reads the server's answer.
        AppTestSupport.waitFor("the refreshed user", () ->
                QuameVioDb.getInstance().getActiveUser(app.getContentResolver()).getSubscriptionMonths() == 1);
        assertEquals(2, QuameVioDb.getInstance().getActiveUser(app.getContentResolver()).getSubscriptionLevel());
    }
}
