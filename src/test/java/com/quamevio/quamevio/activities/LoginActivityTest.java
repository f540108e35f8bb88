/*
 * Robolectric tests of the login flow against the test server, which setUp starts before each
 * test. A correct password stores the active user and reaches the main screen, and a wrong one
 * shows the error toast and stores nobody. A mix deep link followed through the welcome and login
 * screens ends on that mix, and the forgot-password form answers for a registered account. Each
 * test registers its own username first, so no two tests share an account. AppTestSupport follows
 * the started activities and polls for conditions that arrive later.
 */
package com.quamevio.quamevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Content resolver of the shared test application, used to read the active user from the app's
     * database.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        // Runs before every test so that the registrations and logins below have a server to
        // answer them.
        AppTestSupport.startServer();
    }

    @Test
    public void theRightPasswordLogsInAndStoresTheUserAsActive() {
        AppTestSupport.registerOnServer("loginright", "secret1");
        AppTestSupport.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "loginright", "secret1");

        AppTestSupport.followTo(NavigationActivity.class);
        assertEquals("loginright", QuameVioDb.getInstance().getActiveUser(resolver).getUsername());
        // After a successful login, the remembered password is expected to be the empty string.
        assertEquals("", RMRPreferences.getLastPassword(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStoresNoUser() {
        AppTestSupport.registerOnServer("loginwrong", "secret1");
        AppTestSupport.logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "loginwrong", "nope");

        // The toast appears only after the login request answers, so the test polls for any toast
        // before reading its text.
        AppTestSupport.waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect username or password", ShadowToast.getTextOfLatestToast());
        assertNull(QuameVioDb.getInstance().getActiveUser(resolver));
    }

    @Test
    public void aMixLinkOpensThatMixAfterLogin() {
        AppTestSupport.registerOnServer("linkuser", "secret1");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("quamevio://mix?id=101"));
        // Only the splash is built here. The welcome and login screens come from following the
        // activities that it and the taps start, and the link is carried along.
        Robolectric.buildActivity(LoadingActivity.class, link).setup();

        WelcomeActivity welcome = AppTestSupport.followTo(WelcomeActivity.class);
        welcome.findViewById(R.id.login_button).performClick();
        LoginActivity login = AppTestSupport.followTo(LoginActivity.class);
        // Login waits until mix 101 is in the local catalogue, so the mix can be found when login
        // leads to it.
        AppTestSupport.waitFor("the catalogue", () -> QuameVioDb.getInstance().getMix(resolver, 101) != null);
        AppTestSupport.logIn(login, "linkuser", "secret1");

        MixContentActivity mixScreen = AppTestSupport.followTo(MixContentActivity.class);
        // The mix screen receives the mix as a parcelable extra named Mix, and its id must equal
        // the one in the link.
        assertEquals(101, ((RMRMix) mixScreen.getIntent().getParcelableExtra("Mix")).getMixId());
    }

    @Test
    public void aForgottenPasswordSendsTheResetLinkToAKnownEmail() {
        AppTestSupport.registerOnServer("forgetful", "secret1");
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.button_forgot).performClick();
        ForgotPasswordActivity forgot = AppTestSupport.followTo(ForgotPasswordActivity.class);

        ((EditText) forgot.findViewById(R.id.reg_email)).setText("forgetful@mail.example");
        forgot.findViewById(R.id.submitButton).performClick();

        // The reset answer comes after the server replies, so the test waits for a toast before
        // comparing its text.
        AppTestSupport.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Check your inbox for a link to reset your password.", ShadowToast.getTextOfLatestToast());
    }
}
