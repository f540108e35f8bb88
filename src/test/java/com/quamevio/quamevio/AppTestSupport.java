package com.quamevio.quamevio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;

import com.quamevio.quamevio.activities.LoadingActivity;
import com.quamevio.quamevio.activities.LoginActivity;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.activities.OffersActivity;
import com.quamevio.quamevio.activities.RegisterActivity;
import com.quamevio.quamevio.activities.WelcomeActivity;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.PostUserRegistration;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.stubserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Helpers the tests share: the replacement web API, waiting for work that finishes on other
 * threads and is delivered on the main looper, and following the screens the app opens while
 * running the background services it starts, as the device would.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void startServer() {
        try {
            ApiServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("the replacement web API did not start", e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The next screen the app opens, or null when none opens within the given time. */
    public static Intent nextStartedActivity(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        long end = System.currentTimeMillis() + millis;
        while (next[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            next[0] = shadowOf(app).getNextStartedActivity();
        }
        return next[0];
    }

    /** Waits for the app to open a screen of the given class, and starts it. */
    public static <T extends Activity> T followTo(Class<T> screen) {
        Intent next = nextStartedActivity(10_000);
        assertNotNull("no screen was opened", next);
        if (!screen.getName().equals(next.getComponent().getClassName())) {
            fail("opened " + next.getComponent().getClassName() + " instead of " + screen.getName());
        }
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Runs the intent services the app started, as the device would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent service = shadowOf(app).peekNextStartedService(); service != null
                && IntentService.class.getName().equals(superName(service)); service = shadowOf(app).peekNextStartedService()) {
            shadowOf(app).getNextStartedService();
            try {
                Robolectric.buildIntentService((Class<? extends IntentService>) Class.forName(service.getComponent().getClassName()), service)
                        .create().handleIntent();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String superName(Intent service) {
        try {
            return Class.forName(service.getComponent().getClassName()).getSuperclass().getName();
        } catch (ClassNotFoundException e) {
            return "";
        }
    }

    /** A new user who registers through the register screen; returns the offers screen it opens. */
    public static OffersActivity register(String username) {
        startServer();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.reg_firstname)).setText("Rita");
        ((EditText) register.findViewById(R.id.reg_username)).setText(username);
        ((EditText) register.findViewById(R.id.reg_email)).setText(username + "@mail.example");
        ((EditText) register.findViewById(R.id.reg_password)).setText("secret1");
        ((EditText) register.findViewById(R.id.reg_verify_password)).setText("secret1");
        register.findViewById(R.id.registerButton).performClick();
        return followTo(OffersActivity.class);
    }

    /** An account the server knows, registered through the app's own task. */
    public static void registerOnServer(String username, String password) {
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
        waitFor("the registration", () -> done[0]);
    }

    public static void logIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.log_username)).setText(username);
        ((EditText) login.findViewById(R.id.log_password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /**
     * A new user on the server, who starts the app, waits for the catalogue to arrive and logs
     * in; returns the main screen the app then opens.
     */
    public static NavigationActivity startLoggedIn(String username) {
        startServer();
        registerOnServer(username, "secret1");
        Robolectric.buildActivity(LoadingActivity.class).setup();
        followTo(WelcomeActivity.class).findViewById(R.id.login_button).performClick();
        LoginActivity login = followTo(LoginActivity.class);
        Application app = RuntimeEnvironment.getApplication();
        waitFor("the catalogue", () -> QuameVioDb.getInstance().getAllMixes(app.getContentResolver()).size() == 6
                && !RMRPreferences.getHottestMixes(app).isEmpty() && !RMRPreferences.getTopRatedMixes(app).isEmpty()
                && !RMRPreferences.getLatestMixes(app).isEmpty());
        logIn(login, username, "secret1");
        return followTo(NavigationActivity.class);
    }
}
