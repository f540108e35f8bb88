/*
 * Robolectric tests of registration against the test server, which is started before each test. A
 * valid sign-up stores the new user as active and opens the offers with AFTER_30_DAYS set. An
 * invalid email is refused by the form with a toast, with no next screen and no stored user.
 */
package com.quamevio.quamevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.widget.EditText;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.QuameVioDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /**
     * Fills every field with fixed values, entering the same password twice, so that the username
     * and email are the only inputs a test varies. It then taps register and returns the screen.
     */
    private static RegisterActivity fillIn(String username, String email) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.reg_firstname)).setText("Rita");
        ((EditText) register.findViewById(R.id.reg_username)).setText(username);
        ((EditText) register.findViewById(R.id.reg_email)).setText(email);
        ((EditText) register.findViewById(R.id.reg_password)).setText("secret1");
        ((EditText) register.findViewById(R.id.reg_verify_password)).setText("secret1");
        register.findViewById(R.id.registerButton).performClick();
        return register;
    }

    @Test
    public void registeringStoresTheNewUserAndOpensTheOffers() {
        OffersActivity offers = AppTestSupport.register("newrunner");
        assertTrue(offers.getIntent().getBooleanExtra("AFTER_30_DAYS", false));
        assertEquals("newrunner", QuameVioDb.getInstance().getActiveUser(resolver).getUsername());
    }

    @Test
    public void anInvalidEmailIsRefusedBeforeAnyRequest() {
        fillIn("bademail", "not-an-email");

        // The toast is read right after the click, without waiting, so the email check must happen
        // during the click itself.
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        // No activity may start, and no user may be stored, after the refused form.
        assertNull(AppTestSupport.nextStartedActivity(1000));
        assertNull(QuameVioDb.getInstance().getActiveUser(resolver));
    }
}
