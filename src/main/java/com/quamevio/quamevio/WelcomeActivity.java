/*
 * Entry screen that shows one of five welcome images at random, reads which destination the
 * launching intent asked for, and routes the user on. onCreate stores that destination in
 * mixIdFromEmail, categoryId and redirectPage. It then either opens the app tutorial or, once the
 * tutorial has been shown, checks for a stored user. Those three fields are shared state that
 * checkForUser and both onClick branches copy into the next intent, so they must be set before
 * either path runs.
 */
package com.quamevio.quamevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.analytics.EventTracker;

public class WelcomeActivity extends Activity implements View.OnClickListener{

    /**
     * An access point to the database for retrieving user information
     */
    private final QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    /**
     * Set only for the toMixDetail extra; the read defaults to an empty string, so it is non-null
     * whenever that key is present, and then it wins over categoryId when extras are forwarded.
     */
    private String mixIdFromEmail;
    private String categoryId;
    /**
     * Destination code forwarded as the redirectPage extra: 1 mix detail, 2 share, 3 redeem, 4
     * free trial, 5 search, or 0 (the field default) when no known key is present.
     */
    private int redirectPage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.activity_welcome);

        ImageView welcomeImage = (ImageView) findViewById(R.id.welcome_image);

        // Only results 1 to 5 pick an image; any other value leaves the image the layout supplies.
        switch (RMRUtils.getRandomNumber(1, 5)) {
            case 1:
                welcomeImage.setImageResource(R.drawable.welcome_screen_background1);
                break;
            case 2:
                welcomeImage.setImageResource(R.drawable.welcome_screen_background2);
                break;
            case 3:
                welcomeImage.setImageResource(R.drawable.welcome_screen_background3);
                break;
            case 4:
                welcomeImage.setImageResource(R.drawable.welcome_screen_background4);
                break;
            case 5:
                welcomeImage.setImageResource(R.drawable.welcome_screen_background5);
                break;
        }

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Keys are tested in a fixed order and the first one found wins, so an intent with
            // both toMixDetail and toSearchScreen is treated as a mix link with redirectPage 1.
            if (bundle.containsKey("toMixDetail")) {
                mixIdFromEmail = bundle.getString("mixFromEmail", "");
                redirectPage = 1;
                Log.d("Branch", "Retrieved extra in WelcomeActivity. mixIdFromEmail " + mixIdFromEmail);
            } else if (bundle.containsKey("toShareScreen")) {
                redirectPage = 2;
            } else if (bundle.containsKey("toRedeemScreen")) {
                redirectPage = 3;
            } else if (bundle.containsKey("toFreeTrial")) {
                redirectPage = 4;
            } else if (bundle.containsKey("toSearchScreen")) {
                // Without category_id the search destination still gets redirectPage 5, and
                // categoryId stays null.
                if (bundle.containsKey("category_id")) {
                    categoryId = bundle.getString("category_id");
                }
                redirectPage = 5;
            }
        }

        // The tutorial is started without finishing this screen, and checkForUser is not called on
        // this path.
        if (!RMRPreferences.getAppTutorialShown(WelcomeActivity.this)) {
            Intent tutorialIntent = new Intent(WelcomeActivity.this, AppTutorialActivity.class);
            startActivity(tutorialIntent);
        } else {
            checkForUser();
        }
    }

    @Override
    public void onClick(View view) {
        Intent get;
        switch (view.getId()) {
            // Go to login activity.
            case R.id.login_button:

                /**
                 * Track that the user went to the login activity.
                 */
                EventTracker.getInstance().trackEvent((RMRApplication) getApplication(),
                        WelcomeActivity.this, "Main: Login");

                // Only the login path appends this comma-terminated marker to the stored list, so
                // each login tap from here adds it again.
                RMRPreferences.setGoToActivity(WelcomeActivity.this, RMRPreferences.getGoToActivity(WelcomeActivity.this) + "welcome_activity,");
                get = new Intent(WelcomeActivity.this, LoginActivity.class);
                // At most one id is forwarded, mix first; redirectPage is always added, so the
                // next screen learns the destination even when neither id is set.
                if (mixIdFromEmail != null) {
                    get.putExtra("mixFromEmail", mixIdFromEmail);
                } else if (categoryId != null) {
                    get.putExtra("category_id", categoryId);
                }
                get.putExtra("redirectPage", redirectPage);
                startActivity(get);
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;

            // Go to register activity.
            case R.id.register_button:

                /**
                 * Track that the user went to the register activity.
                 */
                EventTracker.getInstance().trackEvent((RMRApplication) getApplication(),
                        WelcomeActivity.this, "Main: Register");

                get = new Intent(WelcomeActivity.this, RegisterActivity.class);
                if (mixIdFromEmail != null) {
                    Log.d("Branch", "Adding extras from WelcomeActivity. mixIdFromEmail " + mixIdFromEmail);
                    get.putExtra("mixFromEmail", mixIdFromEmail);
                } else if (categoryId != null) {
                    get.putExtra("category_id", categoryId);
                }
                get.putExtra("redirectPage", redirectPage);
                startActivity(get);
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                break;
        }
    }

    /**
     * With no active user nothing happens and the welcome screen stays up for the buttons;
     * otherwise the same extras as in onClick are forwarded and this screen closes.
     */
    public void checkForUser() {
        if (mRMRDbHelper.getActiveUser(getContentResolver()) != null) {
            Intent get = new Intent(WelcomeActivity.this, RetrieveUserActivity.class);
            if (mixIdFromEmail != null) {
                get.putExtra("mixFromEmail", mixIdFromEmail);
                Log.d("Branch", "Putting extra for RetrieveUserActivity. mixFromEmail " + mixIdFromEmail);
            } else if (categoryId != null) {
                get.putExtra("category_id", categoryId);
            }
            get.putExtra("redirectPage", redirectPage);
            startActivity(get);
            finish();
            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }
}
