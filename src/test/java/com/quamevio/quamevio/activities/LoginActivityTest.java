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
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.tasks.PostUserRegistration;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** An account the server knows, registered through the app's own task. */
    private static void registerOnServer(String username, String password) {
        final boolean[] done = new boolean[1];
        new PostUserRegistration(RuntimeEnvironment.getApplication(), new TaskListener<RMRUser>() {
            public void onTaskSuccess(RMRUser result) {
                done[0] = true;
            }

            public void onTaskFailure(Exception reason) {
                throw new AssertionError(reason);
            }

            public void onTaskCancelled() {
            }
        }, username, username + "@mail.example", "Runner", password).execute();
        AppTestSupport.waitFor("the registration", () -> done[0]);
    }

    private static void logIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.log_username)).setText(username);
        ((EditText) login.findViewById(R.id.log_password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void theRightPasswordLogsInAndStoresTheUserAsActive() {
        registerOnServer("loginright", "secret1");
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "loginright", "secret1");

        AppTestSupport.followTo(NavigationActivity.class);
        assertEquals("loginright", QuameVioDb.getInstance().getActiveUser(resolver).getUsername());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndStoresNoUser() {
        registerOnServer("loginwrong", "secret1");
        logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "loginwrong", "nope");

        AppTestSupport.waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Incorrect username or password", ShadowToast.getTextOfLatestToast());
        assertNull(QuameVioDb.getInstance().getActiveUser(resolver));
    }

    @Test
    public void aMixLinkOpensThatMixAfterLogin() {
        registerOnServer("linkuser", "secret1");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("quamevio://mix?id=101"));
        Robolectric.buildActivity(LoadingActivity.class, link).setup();

        WelcomeActivity welcome = AppTestSupport.followTo(WelcomeActivity.class);
        welcome.findViewById(R.id.login_button).performClick();
        LoginActivity login = AppTestSupport.followTo(LoginActivity.class);
        AppTestSupport.waitFor("the catalogue", () -> QuameVioDb.getInstance().getMix(resolver, 101) != null);
        logIn(login, "linkuser", "secret1");

        MixContentActivity mixScreen = AppTestSupport.followTo(MixContentActivity.class);
        assertEquals(101, ((RMRMix) mixScreen.getIntent().getParcelableExtra("Mix")).getMixId());
    }

    @Test
    public void aForgottenPasswordSendsTheResetLinkToAKnownEmail() {
        registerOnServer("forgetful", "secret1");
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.button_forgot).performClick();
        ForgotPasswordActivity forgot = AppTestSupport.followTo(ForgotPasswordActivity.class);

        ((EditText) forgot.findViewById(R.id.reg_email)).setText("forgetful@mail.example");
        forgot.findViewById(R.id.submitButton).performClick();

        AppTestSupport.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Check your inbox for a link to reset your password.", ShadowToast.getTextOfLatestToast());
    }
}
