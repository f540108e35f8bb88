/*
 * Drives account creation through four routes: a validated form, Facebook, Google sign-in, and a
 * partner OAuth page shown in a WebView. The form and Facebook routes post a PostUserRegistration
 * task whose result goes to userRegistrationListener, which stores the user in QuameVioDb and
 * moves on to RetrieveUserActivity or just finishes. Google sign-in first tries PostLoginUserTask
 * through userLoginListener and falls back to registration if login fails, while a failed Facebook
 * registration falls back to a login with the same email. The flags isFacebookRegistration and
 * isGoogleRegistration, plus the saved mFacebookUser and googleUser, carry state between these
 * asynchronous callbacks. Any "redirectPage" extra received at creation is forwarded to the next
 * screen, and the Facebook UiLifecycleHelper is fed every lifecycle event.
 */
package com.quamevio.quamevio;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.quamevio.quamevio.dialogs.PartnerSelectionDialog;
import com.quamevio.quamevio.interfaces.OnPartnerSelectedListener;
import com.quamevio.quamevio.models.AuthCredentials;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.PostLoginUserTask;
import com.quamevio.quamevio.tasks.PostUserRegistration;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.Connectivity;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.StringUtil;
import com.quamevio.quamevio.utils.analytics.EventTracker;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;

public class RegisterActivity extends RMRPlayActivity
        implements OnPartnerSelectedListener, View.OnClickListener {

    /**
     * Focus-bounce flags, one per field. When a field gains focus for the first time it sets its
     * flag and jumps to the next field, and that field sees the flag and posts a request 100 ms
     * later to send focus back. For example, tapping username sets passedUserName and focuses
     * email; email hands focus back to username, which now clears passedUserName, so focus ends on
     * username with all flags cleared again.
     */
    private boolean passedUserName = false;
    private boolean passedEmail = false;
    private boolean passedPassword = false;
    private boolean passedVerifyPassword = false;

    // Activity References
    private EditText mFirstNameText;
    /**
     * The EditText fields below are read only when the register button is clicked, and they are
     * also the targets of the focus-bounce listeners.
     */
    private EditText mUsernameText;
    private EditText mEmailText;
    private EditText mPasswordText;
    private EditText mVerifyPasswordText;
    /**
     * Assigned after the verify-password listener that calls requestFocus on it, which works
     * because that listener runs only later, on a focus change.
     */
    private TextView mRegisterButton;

    /**
     * Shared database helper that both task listeners use to add users and mark one active.
     */
    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    /**
     * Values accepted in the "redirectPage" extra; onCreate copies a known value into
     * redirectPage, and the success paths forward it.
     */
    public static final int MIX = 1;
    public static final int SHARE = 2;
    public static final int REDEEM = 3;
    public static final int TRIAL = 4;
    public static final int SEARCH = 5;
    /**
     * Set only for MIX. The mix id and redirect page are forwarded only when this flag is true and
     * mixIdFromEmail is non-empty.
     */
    private boolean goToMixDetail = false;
    private String mixIdFromEmail;
    /**
     * Stays 0 when there is no extra or its value matches none of the five constants.
     */
    private int redirectPage = 0;

    /**
     * True only while a Facebook attempt is in progress; the visible Facebook button sets it and a
     * form submit clears it, and it decides how a registration failure is handled.
     */
    private boolean isFacebookRegistration;

    private UiLifecycleHelper uiHelper;
    /**
     * Status callback passed to UiLifecycleHelper; it only logs opened and closed sessions, while
     * the real Facebook handling is on the LoginButton's own callback.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {

        @Override
        public void call(Session session,
                         SessionState state, Exception exception) {
            if (state.isOpened()) {
                Log.d("FacebookSampleActivity", "Facebook session opened");
            } else if (state.isClosed()) {
                Log.d("FacebookSampleActivity", "Facebook session closed");
            }
        }
    };
    /**
     * Overlay shown while a network task runs or a WebView page loads, and hidden by every
     * listener outcome.
     */
    private RelativeLayout loading;
    /**
     * Hidden until partnerSelected loads the partner OAuth page into it.
     */
    private WebView oathWebView;
    /**
     * Kept so a failed Facebook registration can retry as a login using the same email.
     */
    private GraphUser mFacebookUser;

    /**
     * Receives results from all three registration paths: the form, Facebook, and the Google
     * fallback.
     */
    private TaskListener<RMRUser> userRegistrationListener = new TaskListener<RMRUser>() {
        @Override
        public void onTaskSuccess(RMRUser result) throws IOException, JSONException {
            loading.setVisibility(View.GONE);
            // Extends the returned expiry by the prepaid months on the calendar, e.g. an expiry T
            // with 3 prepaid months is saved as T plus three months (in millis) before the user is
            // stored.
            DateTime expireDate = new DateTime(result.getExpireDate());
            result.setExpireDate(expireDate.plusMonths(result.getPrepaidMonths()).getMillis());
            // The user is added first, so setUserActive can find the row by id.
            mRMRDbHelper.addUser(getContentResolver(), result);
            mRMRDbHelper.setUserActive(getContentResolver(), result.getUserId());
            // Resets ad preferences so a newly registered user starts with ads allowed and a zero
            // mix-detail ad count.
            RMRPreferences.setCanShowAd(RegisterActivity.this, true);
            RMRPreferences.setMixDetailAds(RegisterActivity.this, 0);
            // False means the screen was opened on its own, so registration continues to
            // RetrieveUserActivity; true means it came from the login/register dialog, so it just
            // finishes and clears that flag.
            if (!RMRPreferences.getLoginRegisterDialogShowed(RegisterActivity.this)) {
                Intent i = new Intent(RegisterActivity.this,RetrieveUserActivity.class);
                i.putExtra("registration", true);
                // Marks the launch as a fresh registration and passes a fixed display_fragment
                // value of 9 to RetrieveUserActivity.
                i.putExtra("display_fragment", 9);
                if (goToMixDetail && StringUtil.isNotEmpty(mixIdFromEmail)) {
                    Log.d("Branch", "Adding extras in RegisterActivity. mixFromEmail " + mixIdFromEmail + " redirectPage " + redirectPage);
                    i.putExtra("mixFromEmail", mixIdFromEmail);
                    i.putExtra("redirectPage", redirectPage);

                }
                RegisterActivity.this.startActivity(i);
                // Finishing removes this screen from the back stack; the transition override must
                // follow finish or startActivity to take effect.
                RegisterActivity.this.finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            } else {
                RegisterActivity.this.finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                RMRPreferences.setLoginRegisterDialogShowed(RegisterActivity.this, false);
            }
        }

        @Override
        public void onTaskFailure(Exception e) {
            loading.setVisibility(View.GONE);
            // A failed Facebook registration is retried as a login with the Facebook email and an
            // empty password, and the result goes to userLoginListener.
            if (isFacebookRegistration()) {
                PostLoginUserTask loginUserTask = new PostLoginUserTask(RegisterActivity.this, userLoginListener, mFacebookUser.asMap().get("email").toString(), "", true);
                loginUserTask.execute();
            } else {
                // Form and Google-fallback failures show the exception message; the null check
                // skips the Snackbar if the content view cannot be found.
                View rootView = RegisterActivity.this.findViewById(android.R.id.content);
                if (rootView != null) {
                    Snackbar snackbar = Snackbar.make(rootView, e.getMessage(), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        }

        @Override
        public void onTaskCancelled() {

        }
    };

    /**
     * Receives results from Google sign-in and from the Facebook fallback login; on success it
     * leaves a user row holding only the user id.
     */
    TaskListener<AuthCredentials> userLoginListener = new TaskListener<AuthCredentials>() {
        @Override
        public void onTaskSuccess(AuthCredentials result) throws IOException, JSONException {
            loading.setVisibility(View.GONE);
            RMRUser user = new RMRUser();
            user.setUserId(result.getUserId());
            // Check to see if user is already in the database
            // by setting their user id
            if (mRMRDbHelper.authenticateUser(getContentResolver(), user) == -1) {
                // If the user is not in the db yet, add them
                mRMRDbHelper.addUser(getContentResolver(), user);
            } else {
                // If the user is already in the database
                // make them the active user
                mRMRDbHelper.setUserActive(getContentResolver(), user.getUserId());
            }
            // Clears both route flags so a later failure cannot trigger a fallback from an attempt
            // that is already finished.
            isGoogleRegistration = false;
            isFacebookRegistration = false;
            Intent i = new Intent(RegisterActivity.this,RetrieveUserActivity.class);
            RegisterActivity.this.startActivity(i);
            RegisterActivity.this.finish();
            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }

        @Override
        public void onTaskFailure(Exception e) {
            loading.setVisibility(View.GONE);
            // A Google login failure is taken to mean no account exists yet, so it registers using
            // the display name as both username and first name, the Google email, and an empty
            // password. The flag is cleared first, so a second login failure shows the Snackbar
            // instead of registering again.
            if (isGoogleRegistration) {
                isGoogleRegistration = false;
                loading.setVisibility(View.VISIBLE);
                PostUserRegistration userRegistration = new PostUserRegistration(RegisterActivity.this,
                        userRegistrationListener, googleUser.getDisplayName(),
                        googleUser.getEmail(),
                        googleUser.getDisplayName(), "");
                userRegistration.setFromGoogle(true);
                userRegistration.execute();
            } else {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Something went wrong please try again", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        }

        @Override
        public void onTaskCancelled() {
            // Cancellation is reported the same way as a failure that has no fallback.
            loading.setVisibility(View.GONE);
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Something went wrong please try again", Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    };
    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from results
     * meant for Facebook.
     */
    private static final int RC_SIGN_IN = 4068;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set in handleSignInResult and read again if login fails and the Google registration fallback
     * runs.
     */
    private GoogleSignInAccount googleUser;
    private boolean isGoogleRegistration;

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Reads the "redirectPage" extra only when it is present; only MIX also reads
        // "mixFromEmail", defaulting it to an empty string.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("redirectPage")) {
            Log.d("Branch", "Get extras in RegisterActivity. redirectPage " + extras.getInt("redirectPage"));
            switch (extras.getInt("redirectPage")) {
                case MIX:
                    mixIdFromEmail = extras.getString("mixFromEmail", "");
                    Log.d("Branch", "Get extras in RegisterActivity. mixIdFromEmail " + mixIdFromEmail);
                    goToMixDetail = true;
                    redirectPage = MIX;
                    break;
                case SHARE:
                    redirectPage = SHARE;
                    break;
                case REDEEM:
                    redirectPage = REDEEM;
                    break;
                case TRIAL:
                    redirectPage = TRIAL;
                    break;
                case SEARCH:
                    redirectPage = SEARCH;
                    break;
            }
        }

        setUpToolBar();
        // Must be created here before the lifecycle methods below forward calls to it, since each
        // of them dereferences uiHelper.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        Typeface typeface = FontLoader.getTypeFace(this, "SourceSansPro-SemiboldIt");
        loading = (RelativeLayout) findViewById(R.id.loading);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tints the spinner's indeterminate drawable with a fixed color using MULTIPLY blending.
        progressBar.getIndeterminateDrawable().setColorFilter(-1995460,
                android.graphics.PorterDuff.Mode.MULTIPLY);
        mFirstNameText = (EditText) findViewById(R.id.reg_firstname);
        mFirstNameText.setTypeface(typeface);
        mUsernameText = (EditText) findViewById(R.id.reg_username);
        mUsernameText.setTypeface(typeface);
        // First link of the focus-bounce chain described at the passed flags.
        mUsernameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!passedUserName) {
                        passedUserName = true;
                        mEmailText.requestFocus();
                    } else {
                        passedUserName = false;
                    }
                }
            }
        });
        // JavaScript is enabled so the partner OAuth page can run its login scripts inside the
        // app.
        oathWebView = (WebView) findViewById(R.id.oath_webview);
        oathWebView.getSettings().setLoadsImagesAutomatically(true);
        oathWebView.getSettings().setJavaScriptEnabled(true);
        oathWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        oathWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing the register_success scheme ends the OAuth flow: the full URL
                // is handed to RetrieveUserActivity as "ifit_url" along with any mix redirect.
                // Every other URL is loaded in the same WebView, and returning true keeps the
                // browser from handling it.
                if (url.contains("quamevio://register_success")) {
                    oathWebView.setVisibility(View.GONE);
                    Intent i = new Intent(RegisterActivity.this, RetrieveUserActivity.class);
                    i.putExtra("ifit_url", url);
                    if (goToMixDetail && StringUtil.isNotEmpty(mixIdFromEmail)) {
                        Log.d("Branch", "Adding extras in RegisterActivity. mixFromEmail " + mixIdFromEmail + " redirectPage " + redirectPage);
                        i.putExtra("mixFromEmail", mixIdFromEmail);
                        i.putExtra("redirectPage", redirectPage);
                    }
                    RegisterActivity.this.startActivity(i);
                    RegisterActivity.this.finish();
                    overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shows the overlay for each page load and hides it again in onPageFinished.
                RegisterActivity.this.loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                RegisterActivity.this.loading.setVisibility(View.GONE);
            }
        });
        // Second link of the chain: it sends focus back to username while passedUserName is set,
        // and otherwise bounces forward to password.
        mEmailText = (EditText) findViewById(R.id.reg_email);
        mEmailText.setTypeface(typeface);
        mEmailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passedUserName) {
                        // The 100 ms delay lets the current focus change finish before focus is
                        // moved back.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mUsernameText.requestFocus();
                            }
                        }, 100);
                    } else {
                        if (!passedEmail) {
                            passedEmail = true;
                            mPasswordText.requestFocus();
                        } else {
                            passedEmail = false;
                        }
                    }
                }
            }
        });
        // Same pattern as email, one field further: it checks passedEmail and bounces forward to
        // verify-password.
        mPasswordText = (EditText) findViewById(R.id.reg_password);
        mPasswordText.setTypeface(typeface);
        mPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passedEmail) {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mEmailText.requestFocus();
                            }
                        }, 100);
                    } else {
                        if (!passedPassword) {
                            passedPassword = true;
                            mVerifyPasswordText.requestFocus();
                        } else {
                            passedPassword = false;
                        }
                    }
                }
            }
        });
        // Last link: it bounces forward to the register button, which must be focusable for this
        // to land.
        mVerifyPasswordText = (EditText) findViewById(R.id.reg_verify_password);
        mVerifyPasswordText.setTypeface(typeface);
        mVerifyPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                if (hasFocus) {
                    if (passedPassword) {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPasswordText.requestFocus();
                            }
                        }, 100);
                    } else {
                        if (!passedVerifyPassword) {
                            passedVerifyPassword = true;
                            mRegisterButton.requestFocus();
                        } else {
                            passedVerifyPassword = false;
                        }
                    }
                }
            }
        });
        // The checks run in order, first name, username, empty email, email format, empty
        // password, then match, and only the first failing rule shows a toast. An empty verify
        // field with a filled password is reported as a mismatch.
        mRegisterButton = (TextView) findViewById(R.id.registerButton);
        mRegisterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marks this as a form attempt so a registration failure shows a message instead
                // of the Facebook login fallback.
                setFacebookRegistration(false);
                if ("".equals(mFirstNameText.getText().toString())) {
                    Toast.makeText(RegisterActivity.this,
                            "Please enter your first name.",
                            Toast.LENGTH_LONG).show();
                } else if ("".equals(mUsernameText.getText().toString())) {
                    Toast.makeText(RegisterActivity.this,
                            "Please enter your desired username.",
                            Toast.LENGTH_LONG).show();
                } else if ("".equals(mEmailText.getText().toString())) {
                    Toast.makeText(RegisterActivity.this,
                            "Please enter an email address.",
                            Toast.LENGTH_LONG).show();
                } else if (!StringUtil.isValidEmail(mEmailText.getText().toString())) {
                    Toast.makeText(RegisterActivity.this,
                            "Please enter a valid email address.",
                            Toast.LENGTH_LONG).show();
                } else if ("".equals(mPasswordText.getText().toString())) {
                    Toast.makeText(RegisterActivity.this,
                            "Please enter your desired password.",
                            Toast.LENGTH_LONG).show();
                } else if (!mPasswordText.getText().toString().equals(mVerifyPasswordText.getText().toString())) {
                    Toast.makeText(RegisterActivity.this,
                            "Password does not match, please try again",
                            Toast.LENGTH_LONG).show();
                } else {
                    // Do Network Stuff else display error message
                    if (Connectivity.isConnected(RegisterActivity.this)) {
                        loading.setVisibility(View.VISIBLE);
                        // Argument order is username, email, first name, password, the same order
                        // the Facebook and Google paths use.
                        PostUserRegistration userRegistration = new PostUserRegistration(RegisterActivity.this,
                                userRegistrationListener, mUsernameText.getText().toString(),
                                mEmailText.getText().toString(),
                                mFirstNameText.getText().toString(),
                                mPasswordText.getText().toString());
                        userRegistration.execute();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "You need network connectivity to register",
                                Toast.LENGTH_LONG).show();
                    }
                }
                // Tracked on every click, whether or not validation passed.
                EventTracker.getInstance().trackEvent((RMRApplication) getApplication(), RegisterActivity.this, "Registration: Submit Button");
            }
        });

        // The SDK LoginButton is triggered by facebookVisibleButton rather than tapped directly;
        // the email permission is needed because the email is used as the username.
        final LoginButton mFacebookButton = (LoginButton) findViewById(R.id.facebook_button);
        mFacebookButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        mFacebookButton.setOnErrorListener(new LoginButton.OnErrorListener() {
            @Override
            public void onError(FacebookException error) {
                Log.e("Facebook", "Error " + error.getMessage());
            }
        });
        mFacebookButton.setSessionStatusCallback(new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // Connectivity is checked on every session state change, so the offline Snackbar
                // can also appear for states other than opened.
                if (Connectivity.isConnected(RegisterActivity.this)) {
                    if (state.isOpened()) {
                        // Fetches the logged-in profile; a null user is ignored without feedback.
                        Request.newMeRequest(session, new Request.GraphUserCallback() {
                            @Override
                            public void onCompleted(GraphUser user, Response response) {
                                if (user != null) {
                                    try {
                                        loading.setVisibility(View.VISIBLE);
                                        mFacebookUser = user;
                                        // Uses the Facebook email as both username and email with
                                        // an empty password. If the profile map has no email
                                        // entry, toString on null throws and the catch shows a
                                        // toast and hides the overlay.
                                        PostUserRegistration userRegistration = new PostUserRegistration(RegisterActivity.this,
                                                userRegistrationListener, user.asMap().get("email").toString(),
                                                user.asMap().get("email").toString(),
                                                user.getFirstName(), "");
                                        userRegistration.setFromFacebook(true);
                                        userRegistration.execute();
                                    } catch (Exception e) {
                                        Toast.makeText(RegisterActivity.this,
                                                "Something went wrong please try again later", Toast.LENGTH_LONG).show();
                                        loading.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }).executeAsync();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Cannot register via Facebook without a cellular or wifi connection", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }
        });

        RelativeLayout facebookVisibleButton = (RelativeLayout) findViewById(R.id.facebook_visible_button);
        facebookVisibleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().trackEvent((RMRApplication) getApplication(), RegisterActivity.this, "Registration: Facebook");
                // The flag must be set before performClick so that a registration failure takes
                // the login fallback.
                setFacebookRegistration(true);
                mFacebookButton.performClick();
            }
        });

        TextView partnerButton = (TextView) findViewById(R.id.button_partner_apps);
        partnerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventTracker.getInstance().trackEvent((RMRApplication) getApplication(), RegisterActivity.this, "Registration: Partner Apps");
                // The selected partner comes back through partnerSelected, since this activity is
                // the listener.
                PartnerSelectionDialog partnerSelectionDialog = new PartnerSelectionDialog(RegisterActivity.this);
                partnerSelectionDialog.setPartnerSelectedListener(RegisterActivity.this);
                partnerSelectionDialog.show();
            }
        });

        // Google sign-in is set up only when Play Services is available; otherwise
        // mGoogleApiClient stays null and this code never makes the Google button visible.
        if (RMRUtils.checkPlayServices(this)) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();

            // enableAutoManage ties the client's connect and disconnect to this activity's
            // lifecycle.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            SignInButton buttonGoogle = (SignInButton) findViewById(R.id.button_google);
            buttonGoogle.setSize(SignInButton.SIZE_STANDARD);
            buttonGoogle.setColorScheme(SignInButton.COLOR_DARK);
            buttonGoogle.setScopes(gso.getScopeArray());
            // Clicks go to this activity's onClick, which starts the sign-in intent.
            buttonGoogle.setOnClickListener(this);
            buttonGoogle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Facebook helper after the activity's own teardown.
        uiHelper.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports visibility to the application and resumes Facebook session tracking.
        RMRApplication.activityResumed();
        uiHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: reports the pause to the application and pauses the Facebook helper.
        RMRApplication.activityPaused();
        uiHelper.onPause();
    }

    @Override
    public void onBackPressed() {
        // "goToActivity" holds a comma-separated stack of screen names. The last entry picks the
        // target and is popped, and the rest are saved with a trailing comma. For example,
        // "welcome_activity,login_activity," splits into two items, so LoginActivity opens and
        // "welcome_activity," is saved; any other last entry goes to WelcomeActivity without
        // changing the stack.
        if (!RMRPreferences.getLoginRegisterDialogShowed(RegisterActivity.this)) {
            String goTo = RMRPreferences.getGoToActivity(RegisterActivity.this);
            List<String> items = new LinkedList<>(Arrays.asList(goTo.split("\\s*,\\s*")));
            Intent i;
            if (items.size() > 0) {
                if (items.get(items.size() - 1).equals("login_activity")) {
                    items.remove(items.size() - 1);
                    i = new Intent(this, LoginActivity.class);
                    RMRPreferences.setGoToActivity(RegisterActivity.this, TextUtils.join(",", items) + ",");
                } else if (items.get(items.size() - 1).equals("welcome_activity")) {
                    items.remove(items.size() - 1);
                    i = new Intent(this, WelcomeActivity.class);
                    RMRPreferences.setGoToActivity(RegisterActivity.this, TextUtils.join(",", items) + ",");
                } else {
                    i = new Intent(this, WelcomeActivity.class);
                }
            } else {
                i = new Intent(this, WelcomeActivity.class);
            }
            this.startActivity(i);
            this.finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        } else {
            // Opened from the dialog: it just returns to the caller and resets the flag, the same
            // as a successful registration.
            RegisterActivity.this.finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            RMRPreferences.setLoginRegisterDialogShowed(RegisterActivity.this, false);
        }
    }

    @Override
    public void onStart() {
        // The Flurry session is started here and ended in onStop, so the two calls stay paired.
        super.onStart();

        /* Start flurry analytics */
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();

        /* Stop flurry analytics */
        FlurryAgent.onEndSession(this);
        // Stops the Facebook helper after the analytics session ends.
        uiHelper.onStop();
    }


    /**
     * Read by the registration failure handler to choose the Facebook login fallback.
     */
    public boolean isFacebookRegistration() {
        return isFacebookRegistration;
    }

    public void setFacebookRegistration(boolean isFacebookRegistration) {
        this.isFacebookRegistration = isFacebookRegistration;
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        // Lets the Facebook helper save its session state so it can be restored in onCreate.
        uiHelper.onSaveInstanceState(savedState);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google results are handled here; every other result goes to the Facebook helper.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            uiHelper.onActivityResult(requestCode, resultCode, data);
            // The active Facebook session also gets the result, but only when the request code and
            // result code are both positive and data is present; any exception is logged rather
            // than thrown.
            if (requestCode > 0 && resultCode > 0 && data != null) {
                try {
                    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
                } catch (Exception ex) {
                    Log.e(this.getClass().getSimpleName(), ex.getMessage());
                }
            }
        }
    }

    /**
     * A successful sign-in tries to log in with the Google email and an empty password, and
     * userLoginListener registers the account if that fails. A failed sign-in only shows a
     * Snackbar.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            googleUser = result.getSignInAccount();
            PostLoginUserTask postLoginUserTask = new PostLoginUserTask(RegisterActivity.this, userLoginListener, googleUser.getEmail(), "", false);
            postLoginUserTask.setGoogleLogin(true);
            postLoginUserTask.execute();
            loading.setVisibility(View.VISIBLE);
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Something went wrong signing in to Google", Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    @Override
    public void partnerSelected(int partnerCode) {
        switch (partnerCode) {
            case -10:
                oathWebView.loadUrl(getString(R.string.ifit_oath_url));
                oathWebView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the Google button is handled; the flag it sets tells userLoginListener to fall back
        // to registration if login fails.
        switch (view.getId()) {
            case R.id.button_google:
                isGoogleRegistration = true;
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
        }
    }

    /**
     * The toolbar's up arrow calls onBackPressed, so it follows the same goToActivity stack logic
     * as the hardware back key.
     */
    private void setUpToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Register");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
    }

}
