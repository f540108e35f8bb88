/*
 * Robolectric tests of the offers screen's routes to premium. A monthly trial is bought once while
 * the in-app billing service refuses test purchases and once while it approves them, and a promo
 * code is redeemed through a web page. Approval is a static switch on InAppBillingService, which
 * closeTheStore turns off after each test so that no approval carries into the next one.
 */
package com.quamevio.quamevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.dialogs.IllegalBillingStateDialog;
import com.quamevio.quamevio.models.QuameVioDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OffersActivityTest {

    @After
    public void closeTheStore() {
        InAppBillingService.setTestPurchasesApproved(false);
    }

    /**
     * Two taps in order: first get started, then the monthly sign-up button.
     */
    private static void buyMonthlyTrial(OffersActivity offers) {
        offers.findViewById(R.id.get_started_button).performClick();
        offers.findViewById(R.id.signMeUpMonthlyButton).performClick();
    }

    @Test
    public void withTheStoreUnpaidThePurchaseFailsAndTheUserStaysFree() {
        OffersActivity offers = AppTestSupport.register("unpaiduser");
        buyMonthlyTrial(offers);

        // A refused purchase must show IllegalBillingStateDialog and leave the stored level at 1.
        assertTrue(ShadowDialog.getLatestDialog() instanceof IllegalBillingStateDialog);
        assertEquals(1, QuameVioDb.getInstance().getActiveUser(offers.getContentResolver()).getSubscriptionLevel());
    }

    @Test
    public void aPurchaseTheTestPaysForMakesTheUserPremiumThroughTheServer() {
        OffersActivity offers = AppTestSupport.register("paiduser");
        // Approval is switched on after registration and before the buying taps.
        InAppBillingService.setTestPurchasesApproved(true);
        buyMonthlyTrial(offers);

        AppTestSupport.followTo(WelcomeToFamilyActivity.class);
        final ContentResolver resolver = offers.getContentResolver();
        // The server's answer to the refresh that follows the purchase keeps the user premium.
        AppTestSupport.waitFor("the refreshed user", () -> QuameVioDb.getInstance().getActiveUser(resolver).getSubscriptionMonths() == 1);
        // The level is checked only after the refresh, so it reflects the server's answer and not
        // just the local purchase.
        assertEquals(2, QuameVioDb.getInstance().getActiveUser(resolver).getSubscriptionLevel());
    }

    @Test
    public void aRedeemedPromoCodeRefreshesTheUserToPremium() throws Exception {
        OffersActivity offers = AppTestSupport.register("redeemer");
        offers.findViewById(R.id.promo_code_button).performClick();
        Intent page = shadowOf(offers).getNextStartedActivityForResult().intent;
        // A start for a result is also recorded as a plain started activity. This call removes
        // that copy, so the later followTo does not pick up the web page.
        shadowOf(offers).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

        WebViewActivity web = AppTestSupport.redeem(page, "RUNFREE3");
        // The result the web page set is delivered back to the offers screen by hand.
        shadowOf(offers).receiveResult(page, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());

        AppTestSupport.followTo(WelcomeToFamilyActivity.class);
        assertEquals(2, QuameVioDb.getInstance().getActiveUser(offers.getContentResolver()).getSubscriptionLevel());
    }
}
