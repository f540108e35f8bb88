/*
 * Robolectric test of a logged-in free user whose trial has ended. The user is put into cohort 51
 * on the server, and that cohort is polled into the local user by repeated refreshes before a new
 * main screen is built. That screen must open TrialEndedDialog. Choosing the monthly premium
 * option while the store refuses purchases must show IllegalBillingStateDialog and leave the
 * stored level at 1.
 */
package com.quamevio.quamevio.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.callbacks.AddCohortListener;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.PostAddUserCohort;
import com.quamevio.quamevio.utils.APIUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TrialEndedDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aFreeUserWhoseTrialEndedIsOfferedPremiumThroughTheUnpaidStore() {
        AppTestSupport.startLoggedIn("trialover");
        int userId = QuameVioDb.getInstance().getActiveUser(app.getContentResolver()).getUserId();
        new PostAddUserCohort(app, new AddCohortListener(), userId, "51").execute();
        // Each poll requests a new user refresh and passes once the stored cohort ids are exactly
        // "51".
        AppTestSupport.waitFor("the trial cohort", () -> {
            APIUtils.fetchUserInfoAndRecommendedMixes(app, false, ok -> { });
            return "51".equals(QuameVioDb.getInstance().getActiveUser(app.getContentResolver()).getCohortIds());
        });

        // A fresh main screen is built so that it starts from the updated user. The dialog is
        // checked straight after setup.
        Robolectric.buildActivity(NavigationActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TrialEndedDialog);

        ShadowDialog.getLatestDialog().findViewById(R.id.premium_month_button).performClick();
        // Billing approval is never switched on here, so the purchase is refused.
        assertTrue(ShadowDialog.getLatestDialog() instanceof IllegalBillingStateDialog);
        assertEquals(1, QuameVioDb.getInstance().getActiveUser(app.getContentResolver()).getSubscriptionLevel());
    }
}
