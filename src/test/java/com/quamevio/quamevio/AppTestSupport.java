package com.quamevio.quamevio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;

import com.quamevio.quamevio.activities.LoadingActivity;
import com.quamevio.quamevio.activities.LoginActivity;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.activities.OffersActivity;
import com.quamevio.quamevio.activities.RegisterActivity;
import com.quamevio.quamevio.activities.WebViewActivity;
import com.quamevio.quamevio.activities.WelcomeToFamilyActivity;
import com.quamevio.quamevio.utils.APIUtils;
import com.android.vending.billing.InAppBillingService;
import com.quamevio.quamevio.activities.WelcomeActivity;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.PostUserRegistration;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.stubserver.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import java.util.function.BooleanSupplier;

/**
 * Helpers the tests share: the replacement web API, waiting for work that finishes on other
 * threads and is delivered on the main looper, and following the screens the app opens while
 * running the background services it starts, as the device would.
 */
public final class AppTestSupport {

    /** Main-looper time runs along with the time the tests wait, so delayed work comes due. */
    private static final Duration STEP = Duration.ofMillis(25);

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
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            runStartedServices();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep();
        }
    }

    /** The next screen of the app that opens, or null when none opens within the given time. */
    public static Intent nextStartedActivity(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        long end = System.currentTimeMillis() + millis;
        while (next[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            runStartedServices();
            next[0] = shadowOf(app).getNextStartedActivity();
            if (next[0] != null && next[0].getComponent() == null) {
                // An intent for another app, such as a share chooser or a sign-in, is no screen of
                // this one.
                next[0] = null;
            }
            sleep();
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

    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Hands the services the app started their intents, as the device would: an intent service
     * handles its intent, any other service is created once and then gets each start command
     * until the app stops it. A stop is handled first: the app stops a service before it starts
     * it again, never in the same step.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            for (Intent intent = shadowOf(app).getNextStoppedService(); intent != null; intent = shadowOf(app).getNextStoppedService()) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                if (service(type) != null) {
                    services.remove(type).destroy();
                }
            }
            for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent();
                } else {
                    ServiceController<? extends Service> controller = services.get(type);
                    if (controller == null || controller.get().getApplication() != app) {
                        controller = Robolectric.buildService(type, intent).create();
                        services.put(type, controller);
                    }
                    controller.withIntent(intent).startCommand(0, 1);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The service of that class the app has started in this test, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type);
        return controller == null || controller.get().getApplication() != RuntimeEnvironment.getApplication() ? null : (T) controller.get();
    }

    /**
     * A new user who registers and buys the monthly trial, paid by this test's own approval of the
     * store stand-in; waits for the catalogue too.
     */
    public static void premiumUser(String username) {
        Application app = RuntimeEnvironment.getApplication();
        OffersActivity offers = register(username);
        InAppBillingService.setTestPurchasesApproved(true);
        try {
            offers.findViewById(R.id.get_started_button).performClick();
            offers.findViewById(R.id.signMeUpMonthlyButton).performClick();
            followTo(WelcomeToFamilyActivity.class);
        } finally {
            InAppBillingService.setTestPurchasesApproved(false);
        }
        APIUtils.getExistingMixesIds(app);
        waitFor("the catalogue", () -> QuameVioDb.getInstance().getAllMixes(app.getContentResolver()).size() == 6
                && QuameVioDb.getInstance().getActiveUser(app.getContentResolver()).getSubscriptionMonths() == 1);
        // The refreshed user opens the welcome screen a second time; the tests start from there.
        while (nextStartedActivity(300) != null) {
            // drained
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

    /**
     * Redeems the code on the partner's page that the app opened, as the browser engine would post
     * it, and leaves the page; returns the page's screen with its result.
     */
    public static WebViewActivity redeem(Intent page, String code) throws IOException {
        HttpURLConnection form = (HttpURLConnection) new URL(page.getStringExtra("url")).openConnection();
        form.setDoOutput(true);
        form.getOutputStream().write(("code=" + code).getBytes(StandardCharsets.UTF_8));
        assertTrue(new Scanner(form.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("Code accepted"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        web.onBackPressed();
        return web;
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
                && QuameVioDb.getInstance().getMixTags(app.getContentResolver(), 106).size() == 3
                && !RMRPreferences.getHottestMixes(app).isEmpty() && !RMRPreferences.getTopRatedMixes(app).isEmpty()
                && !RMRPreferences.getLatestMixes(app).isEmpty());
        logIn(login, username, "secret1");
        return followTo(NavigationActivity.class);
    }

    private static void sleep() {
        try {
            Thread.sleep(STEP.toMillis());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
