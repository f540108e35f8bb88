/*
 * Robolectric tests of signing in through Facebook, Google and a partner's web login, each ending
 * with a check of the active user's email in the local database. Facebook and Google accounts are
 * set through static setters on their SDK classes before the tap. The After method clears both, so
 * that no account leaks into the next test. The partner test loads the login page over the network
 * and hands its allow link to the WebView's client.
 */
package com.quamevio.quamevio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.quamevio.quamevio.AppTestSupport;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.QuameVioDb;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @After
    public void signOutTheStandIns() {
        AccessToken.setCurrentAccessToken(null);
        GoogleSignInAccount.setStandInAccount(null);
    }

    /**
     * Starts the test server and builds a new login screen. Each call gives a separate screen,
     * which the Facebook test uses to sign in a second time.
     */
    private static LoginActivity login() {
        AppTestSupport.startServer();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Throws a NullPointerException if no user is active, so it is used only after a sign-in is
     * expected to have succeeded.
     */
    private String activeEmail() {
        return QuameVioDb.getInstance().getActiveUser(resolver).getEmail();
    }

    @Test
    public void aNewFacebookAccountIsRegisteredAndThenLogsIn() throws Exception {
        // The token carries an id, an email and a first name.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token",
                new JSONObject().put("id", "77").put("email", "fbrunner@mail.example").put("first_name", "Fiona")));
        login().findViewById(R.id.facebook_visible_button).performClick();
        AppTestSupport.followTo(NavigationActivity.class);
        assertEquals("fbrunner@mail.example", activeEmail());

        // A local logout followed by a new sign-in with the same token covers the case where that
        // Facebook account has already been registered.
        QuameVioDb.getInstance().logout(resolver);
        login().findViewById(R.id.facebook_visible_button).performClick();
        AppTestSupport.followTo(NavigationActivity.class);
        assertEquals("fbrunner@mail.example", activeEmail());
    }

    @Test
    public void aGoogleAccountSignsInThroughTheSignInResult() {
        GoogleSignInAccount.setStandInAccount(new GoogleSignInAccount("grunner@mail.example", "Greta"));
        LoginActivity login = login();
        login.findViewById(R.id.button_google).performClick();

        // Google sign-in is started for a result. The test answers RESULT_OK and passes the same
        // intent back as the data.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, signIn);

        AppTestSupport.followTo(NavigationActivity.class);
        assertEquals("grunner@mail.example", activeEmail());
    }

    @Test
    public void aPartnerSignInTradesTheCodeForTheUser() throws Exception {
        LoginActivity login = login();
        // Selecting partner -10 points the screen's WebView at a login page.
        login.partnerSelected(-10);
        WebView page = (WebView) login.findViewById(R.id.oath_webview);
        // The page the WebView was pointed at, fetched as the device's browser engine would.
        String html;
        // Fetches the URL the WebView last loaded. The \A delimiter makes Scanner return the whole
        // response as a single token.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // Captures the href of the element whose id is allow. The pattern requires the id
        // attribute to come directly before href.
        Matcher allow = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(html);
        allow.find();
        // Passes the link to the app's WebView client as if the page were navigating there.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, allow.group(1));

        AppTestSupport.followTo(NavigationActivity.class);
        assertEquals("partner.runner@partner-auth.example", activeEmail());
    }

    @Test
    public void aCancelledGoogleSignInSignsNobodyIn() {
        LoginActivity login = login();
        login.findViewById(R.id.button_google).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled result carries no data intent.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);

        assertNull(AppTestSupport.nextStartedActivity(1000));
        assertNull(QuameVioDb.getInstance().getActiveUser(resolver));
    }
}
