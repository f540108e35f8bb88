/*
 * Signs a user in by typed username and password, a Facebook session, a Google account, or a
 * partner sign-in page shown in an embedded WebView. The first three routes run PostLoginUserTask,
 * and its outcome arrives in userLoginListener. When a Facebook or Google login fails, that
 * listener registers the account instead through userRegistrationListener. The loginFromFacebook
 * and loginFromGoogle flags are set before each social attempt and tell the failure handler which
 * account to register. A successful login records the user in the local database and usually hands
 * off to RetrieveUserActivity, forwarding a mix redirect taken from the launch extras.
 */
package com.quamevio.quamevio;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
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

/**
 * Activity to control the login of a user
 */
public class LoginActivity extends RMRPlayActivity implements OnPartnerSelectedListener,View.OnClickListener
{
    private static final String LOG_TAG = "LoginActivity";

    /**
     * Request code that onActivityResult uses to tell the Google sign-in result apart; every other
     * code is passed to the Facebook session.
     */
    private static final int RC_SIGN_IN = 4908;

    /**
     * Values accepted in the "redirectPage" launch extra. onCreate copies a recognised one into
     * redirectPage, but only MIX also sets goToMixDetail.
     */
    public static final int MIX = 1;
    public static final int SHARE = 2;
    public static final int REDEEM = 3;
    public static final int TRIAL = 4;
    public static final int SEARCH = 5;

    private EditText passwordEditText;
    private EditText userNameEditText;
    /**
     * Account from the last successful Google sign-in, kept so that a failed server login can
     * register with its name and email.
     */
    private GoogleSignInAccount googleUser ;
    /**
     * Set when the Google button is pressed; userLoginListener reads and clears it to choose
     * Google registration on failure.
     */
    private boolean loginFromGoogle;
    /**
     * True while the partner WebView is on screen, so back and the toolbar up arrow close it
     * instead of leaving the activity.
     */
    private boolean isExternalLogin;
    /**
     * Set once a Facebook profile is fetched and passed to PostLoginUserTask; the listeners clear
     * it on success, on cancel and before registering after a failure.
     */
    private boolean loginFromFacebook = false;
    private GraphUser facebookUser;
    private RelativeLayout loading;
    private WebView oathWebView;
    /**
     * Mix identifier from the launch extras; it is forwarded only when goToMixDetail is set and
     * the value is not empty.
     */
    private String mixIdFromEmail;
    private boolean goToMixDetail = false;
    /**
     * Stays 0 unless a recognised redirectPage extra arrived.
     */
    private int redirectPage = 0;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Shared database helper that both task listeners use to add users and mark one active.
     */
    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set the User Interface Layout
        setContentView(R.layout.activity_login);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // An extra of 1 (MIX) stores the mix id and sets goToMixDetail, 2 to 5 only set
            // redirectPage, and any other number leaves it at 0. Because forwarding later also
            // requires goToMixDetail, only the MIX case ever reaches RetrieveUserActivity.
            if (extras.containsKey("redirectPage")) {
                Log.d("Branch", "Get extras in LoginActivity. redirectPage " + extras.getInt("redirectPage"));
                switch (extras.getInt("redirectPage")) {
                    case LoginActivity.MIX:
                        mixIdFromEmail = extras.getString("mixFromEmail", "");
                        Log.d("Branch", "Get extras in LoginActivity. mixIdFromEmail " + mixIdFromEmail);
                        goToMixDetail = true;
                        redirectPage = LoginActivity.MIX;
                        break;
                    case LoginActivity.TRIAL:
                        redirectPage = LoginActivity.TRIAL;
                        break;
                    case LoginActivity.REDEEM:
                        redirectPage = LoginActivity.REDEEM;
                        break;
                    case LoginActivity.SHARE:
                        redirectPage = LoginActivity.SHARE;
                        break;
                    case LoginActivity.SEARCH:
                        redirectPage = LoginActivity.SEARCH;
                        break;
                }
            }
        }

        final Typeface typeface = FontLoader.getTypeFace(this, "SourceSansPro-SemiboldIt");
        setUpToolBar();

        loading = (RelativeLayout) findViewById(R.id.loading);

        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(0xFFE18D3C, PorterDuff.Mode.MULTIPLY);

        userNameEditText = (EditText) findViewById(R.id.log_username);
        userNameEditText.setTypeface(typeface);
        passwordEditText = (EditText) findViewById(R.id.log_password);
        passwordEditText.setTypeface(typeface);

        // Returning false leaves the keyboard action to the system's default handling; no login is
        // started from here.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                return false;
            }
        });

        oathWebView = (WebView) findViewById(R.id.oath_webview);
        oathWebView.getSettings().setLoadsImagesAutomatically(true);
        oathWebView.getSettings().setJavaScriptEnabled(true);
        oathWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        oathWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation passes through here. The register_success scheme URL ends the
                // partner flow and is handed whole to RetrieveUserActivity as "ifit_url", while
                // any other URL is loaded into the same view. Returning true in both cases stops
                // the WebView's own handling.
                if (url.contains("quamevio://register_success")) {
                    oathWebView.setVisibility(View.GONE);
                    Intent i = new Intent(LoginActivity.this, RetrieveUserActivity.class);
                    i.putExtra("ifit_url", url);
                    // Same forwarding rule as userLoginListener's success path: goToMixDetail set
                    // and a non-empty mix id.
                    if (goToMixDetail && StringUtil.isNotEmpty(mixIdFromEmail)) {
                        Log.d("Branch", "Adding extras in LoginActivity. mixFromEmail " + mixIdFromEmail + " redirectPage " + redirectPage);
                        i.putExtra("mixFromEmail", mixIdFromEmail);
                        i.putExtra("redirectPage", redirectPage);
                    }
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
                else{
                    view.loadUrl(url);
                }
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading overlay follows page loads: it is shown when a page starts and
                // hidden when it finishes.
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.setVisibility(View.GONE);
            }
        });


        TextView mLoginButton = (TextView) findViewById(R.id.loginButton);
        mLoginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The fields are checked in order, so an empty username is reported even when the
                // password is empty too. Only the exact empty string is rejected, so a value made
                // only of spaces passes.
                if("".equals(userNameEditText.getText().toString()))
                    Toast.makeText(getApplicationContext(),"Please enter your username",Toast.LENGTH_LONG).show();
                else if("".equals(passwordEditText.getText().toString()))
                    Toast.makeText(getApplicationContext(),"Please enter your password",Toast.LENGTH_LONG).show();
                else
                {
                    if (Connectivity.isConnected(LoginActivity.this))
                    {

                        // The overlay stays up until userLoginListener hides it in one of its
                        // three callbacks.
                        loading.setVisibility(View.VISIBLE);

                        PostLoginUserTask loginUserTask = new PostLoginUserTask(LoginActivity.this, userLoginListener,
                            userNameEditText.getText().toString(), passwordEditText.getText().toString(), loginFromFacebook);
                        loginUserTask.setOverrideError(true);
                        loginUserTask.execute();

                    }
                    else
                        Toast.makeText(getApplicationContext(),"You need to be online to login",Toast.LENGTH_LONG).show();

                }

                // The event is tracked on every press, including presses rejected by the checks
                // above.
                EventTracker.getInstance().trackEvent(((RMRApplication)getApplication()),LoginActivity.this, "Login: Login");
            }
        });

        // Define the login button to capture facebook login events
        final LoginButton mFacebookButton = (LoginButton) findViewById(R.id.facebook_button);

        // This SDK button is triggered through performClick from facebook_visible_button, and its
        // session callback drives the whole Facebook route.
        mFacebookButton.setBackgroundResource(R.drawable.facebook_login_button);
        mFacebookButton.setOnErrorListener(new LoginButton.OnErrorListener() {
            @Override
            public void onError(FacebookException error) {
                Log.i("FB", "Error " + error.getMessage());
            }
        });
        // Email is requested because the callback below logs in with the profile's "email" field.
        mFacebookButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        mFacebookButton.setSessionStatusCallback(new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // Runs on each session state change; only an opened session fetches the profile,
                // and other states do nothing.
                if(Connectivity.isConnected(LoginActivity.this))
                {
                    if (state.isOpened()) {
                        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                            @Override
                            public void onCompleted(GraphUser graphUser, Response response) {
                                if (graphUser != null) {
                                    facebookUser = graphUser;
                                    loginFromFacebook = true;
                                    loading.setVisibility(View.VISIBLE);
                                    // A profile without an email makes get("email") return null
                                    // and toString throw. That lands in the catch, which resets
                                    // the flag, hides the overlay and shows the Snackbar.
                                    try{
                                        PostLoginUserTask loginUserTask = new PostLoginUserTask(LoginActivity.this, userLoginListener,
                                            graphUser.asMap().get("email").toString(), "", loginFromFacebook);
                                        loginUserTask.execute();
                                    } catch (Exception e) {
                                        loginFromFacebook = false;
                                        showErrorMessage();
                                        loading.setVisibility(View.GONE);
                                    }

                                } else {
                                    showErrorMessage();
                                }
                            }
                        });
                        // The /me request runs asynchronously, and its callback receives the
                        // profile or null.
                        request.executeAsync();
                    }
                }
                else
                {
                    Toast.makeText(LoginActivity.this, "Cannot login via Facebook without a cellular or wifi connection", Toast.LENGTH_SHORT).show();
                }
            }
        });



        RelativeLayout facebookVisibleButton = (RelativeLayout) findViewById(R.id.facebook_visible_button);
        facebookVisibleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                EventTracker.getInstance().trackEvent(((RMRApplication)getApplication()), LoginActivity.this, "Login: Facebook");

                Settings.addLoggingBehavior(LoggingBehavior.REQUESTS);

                if(Connectivity.isConnected(LoginActivity.this)) {
                    // Delegates to the SDK button so that its login flow and session callback run.
                    mFacebookButton.performClick();
                }
                else
                {
                    Toast.makeText(LoginActivity.this, "Cannot login via Facebook without a cellular or wifi connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView buttonPartnerApps = (TextView) findViewById(R.id.button_partner_apps);
        buttonPartnerApps.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventTracker.getInstance().trackEvent(((RMRApplication)getApplication()), LoginActivity.this, "Login: Partner Apps");
                //Show the partner selection dialog
                PartnerSelectionDialog partnerSelectionDialog = new PartnerSelectionDialog(LoginActivity.this);
                // The chosen partner code comes back to this activity's partnerSelected.
                partnerSelectionDialog.setPartnerSelectedListener(LoginActivity.this);
                partnerSelectionDialog.show();
            }
        });

        TextView forgotButton = (TextView) findViewById(R.id.button_forgot);
        forgotButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventTracker.getInstance().trackEvent(((RMRApplication)getApplication()), LoginActivity.this, "Login: Forgot Login");

                //Launch the forgotten password activity
                Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(i);
                // finish takes the login screen off the back stack before the forgot-password
                // screen shows.
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

        // When Play Services are unavailable, neither mGoogleApiClient nor the Google button is
        // configured here.
        if (RMRUtils.checkPlayServices(this)) {
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this /* FragmentActivity */, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            showErrorMessage();
                        }
                    } /* OnConnectionFailedListener */)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            SignInButton buttonGoogle = (SignInButton) findViewById(R.id.button_google);
            buttonGoogle.setSize(SignInButton.SIZE_STANDARD);
            buttonGoogle.setColorScheme(SignInButton.COLOR_DARK);
            buttonGoogle.setScopes(gso.getScopeArray());
            // Clicks go to this activity's onClick, which starts the Google sign-in intent.
            buttonGoogle.setOnClickListener(this);
            buttonGoogle.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Generic Snackbar shown for Facebook, Google and Play Services failures.
     */
    private void showErrorMessage(){
        Snackbar.make(findViewById(android.R.id.content), "Something went wrong please try again later", Snackbar.LENGTH_SHORT).show();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        RMRApplication.activityResumed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        RMRApplication.activityPaused();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The session started here is ended in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onBackPressed()
    {
        // There are three outcomes. An open partner WebView is only closed. If the login/register
        // dialog flag is clear, the user goes to WelcomeActivity. Otherwise the activity finishes
        // and the flag is cleared.
        if(isExternalLogin)
        {
            isExternalLogin = false;
            oathWebView.setVisibility(View.GONE);
        }
        else if(!RMRPreferences.getLoginRegisterDialogShowed(this)) {
            String goTo = RMRPreferences.getGoToActivity(this);
            Intent i;
            // The stored list is comma separated, with spaces allowed around commas, and split
            // drops trailing empty entries. For "home, welcome_activity," the items are [home,
            // welcome_activity], the last is removed, and "home," is stored back. A value of ","
            // splits to no items and takes the outer else.
            List<String> items =
                    new LinkedList<String>(Arrays.asList(goTo.split("\\s*,\\s*")));

            if (items.size() > 0) {
                if (items.get(items.size() - 1).equals("welcome_activity")) {
                    items.remove(items.size() - 1);

                    i = new Intent(LoginActivity.this, WelcomeActivity.class);
                    RMRPreferences.setGoToActivity(this, TextUtils.join(",", items) + ",");
                } else {
                    i = new Intent(LoginActivity.this, WelcomeActivity.class);
            }
            } else  {
                i = new Intent(LoginActivity.this, WelcomeActivity.class);
            }

            startActivity(i);
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        }
        else
        {
            finish();
            RMRPreferences.setLoginRegisterDialogShowed(this,false);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // RC_SIGN_IN results come from the Google intent. Any other request code is passed to the
        // active Facebook session, which is how the LoginButton flow completes.
        switch (requestCode) {
            case RC_SIGN_IN:
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
                break;
            default:
                if (Session.getActiveSession() != null)
                    Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
                break;
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(LOG_TAG, "Result isSuccess(): " + result.isSuccess() + " , " + result.getStatus());
        // On success the account's email is used to log in with an empty password and
        // setGoogleLogin(true); the Facebook argument is false. Any other status, including a
        // cancelled account picker, shows the Snackbar and leaves loginFromGoogle set.
        if (result.isSuccess()) {
            googleUser = result.getSignInAccount();
            PostLoginUserTask postLoginUserTask =
                    new PostLoginUserTask(LoginActivity.this, userLoginListener, googleUser.getEmail(), "", false);
            postLoginUserTask.setGoogleLogin(true);
            postLoginUserTask.execute();
            loading.setVisibility(View.VISIBLE);
        } else {
            showErrorMessage();
        }
    }

    //TASK LISTENERS

    private TaskListener<AuthCredentials> userLoginListener = new TaskListener<AuthCredentials>() {
        @Override
        public void onTaskSuccess(AuthCredentials credentials) throws IOException, JSONException {
            loading.setVisibility(View.GONE);
            RMRUser user = new RMRUser();
            user.setUserId(credentials.getUserId());
            // A result of -1 from authenticateUser leads to adding the user; any other value marks
            // the stored user active.
            if (mRMRDbHelper.authenticateUser(getContentResolver(), user) == -1)
                mRMRDbHelper.addUser(getContentResolver(), user);
            else
                mRMRDbHelper.setUserActive(getContentResolver(), user.getUserId());


            // When the raw result names ifit as the registration source, sign-in continues in the
            // partner WebView instead. Its register_success URL later leads to
            // RetrieveUserActivity.
            if(credentials.getResult().contains("<reg_source>ifit</reg_source>")){
                oathWebView.loadUrl(getString(R.string.ifit_oath_url));
                oathWebView.setVisibility(View.VISIBLE);
                isExternalLogin = true;
            }
            else {
                //Remember the last username and password
                if (!userNameEditText.getText().toString().equals(""))
                    RMRPreferences.setLastUsername(LoginActivity.this, userNameEditText.getText().toString());
                if (!passwordEditText.getText().toString().equals(""))
                    RMRPreferences.setLastPassword(LoginActivity.this, passwordEditText.getText().toString());
                if (loginFromFacebook)
                    loginFromFacebook = false;
                if (loginFromGoogle)
                    loginFromGoogle = false;

                Intent i = new Intent(LoginActivity.this, RetrieveUserActivity.class);
                if(goToMixDetail && StringUtil.isNotEmpty(mixIdFromEmail)) {
                    Log.d("Branch", "Adding extras in LoginActivity. mixFromEmail " + mixIdFromEmail + " redirectPage " + redirectPage);
                    i.putExtra("mixFromEmail", mixIdFromEmail);
                    i.putExtra("redirectPage", redirectPage);
                }
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        }
        @Override
        public void onTaskFailure(Exception e) {
            loading.setVisibility(View.GONE);
            if (loginFromFacebook && facebookUser != null) {
                loginFromFacebook = false;
                loading.setVisibility(View.VISIBLE);
                // Registration passes the profile email twice, then the first name and an empty
                // string.
                PostUserRegistration userRegistration = new PostUserRegistration(LoginActivity.this, userRegistrationListener,
                        facebookUser.asMap().get("email").toString(), facebookUser.asMap().get("email").toString(),
                        facebookUser.getFirstName(),"");
                userRegistration.setFromFacebook(true);
                userRegistration.execute();
            } else if(loginFromGoogle && googleUser != null) {
                loginFromGoogle = false;
                loading.setVisibility(View.VISIBLE);
                // Registration passes the display name, the email, the display name again and an
                // empty string.
                PostUserRegistration userRegistration = new PostUserRegistration(LoginActivity.this, userRegistrationListener,
                        googleUser.getDisplayName(), googleUser.getEmail(), googleUser.getDisplayName(),"");
                userRegistration.setFromGoogle(true);
                userRegistration.execute();
            }
            else
                Toast.makeText(LoginActivity.this, "Something went wrong please try again", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onTaskCancelled() {
            loading.setVisibility(View.GONE);
            // Both flags are cleared so that a later failure is not mistaken for a social attempt.
            loginFromGoogle = false;
            loginFromFacebook= false;
            Toast.makeText(LoginActivity.this, "Something went wrong please try again", Toast.LENGTH_LONG).show();
        }
    };

    private TaskListener<RMRUser> userRegistrationListener = new TaskListener<RMRUser>() {
        @Override
        public void onTaskSuccess(RMRUser result) throws IOException, JSONException {
            loading.setVisibility(View.GONE);

            // The server's expiry is pushed forward by the prepaid months before storing. Three
            // prepaid months give an expiry three calendar months later; zero leaves it unchanged.
            DateTime expireDate = new DateTime(result.getExpireDate());
            result.setExpireDate(expireDate.plusMonths(result.getPrepaidMonths()).getMillis());

            // A new registration is always inserted and then made the active user, with no
            // authenticateUser check.
            mRMRDbHelper.addUser(getContentResolver(), result);
            mRMRDbHelper.setUserActive(getContentResolver(), result.getUserId());

            RMRPreferences.setLastUsername(LoginActivity.this, result.getUsername());

            // Without the login/register dialog flag the user continues to RetrieveUserActivity in
            // registration mode. With the flag, the activity just closes and the flag is cleared,
            // as in onBackPressed.
            if(!RMRPreferences.getLoginRegisterDialogShowed(LoginActivity.this)) {
                Intent i = new Intent(LoginActivity.this, RetrieveUserActivity.class);
                i.putExtra("registration", true);
                i.putExtra("display_fragment", 9);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            } else {
                finish();
                RMRPreferences.setLoginRegisterDialogShowed(LoginActivity.this,false);
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }

        }
        @Override
        public void onTaskFailure(Exception e) {
            loading.setVisibility(View.GONE);
            // Shows the exception's message when it has one, otherwise a generic text.
            Toast.makeText(LoginActivity.this, e.getMessage()!=null?e.getMessage():"Something went wrong, please try again.", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onTaskCancelled() {
            loading.setVisibility(View.GONE);
        }
    };


    //INTERFACE METHODS

    @Override
    public void partnerSelected(int partnerCode)
    {
        // Only -10 is handled; other codes do nothing. It opens the partner page with no prior
        // server login and sets isExternalLogin so that back closes the page.
        switch (partnerCode)
        {
            //iFit action
            case -10:
                EventTracker.getInstance().trackEvent(((RMRApplication)getApplication()), LoginActivity.this, "Partner Apps: iFit Button");
                oathWebView.loadUrl(getString(R.string.ifit_oath_url));
                oathWebView.setVisibility(View.VISIBLE);
                isExternalLogin = true;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the Google button is registered with this listener. loginFromGoogle is set before
        // the intent so that a later server login failure registers the Google account.
        switch (view.getId()) {
            case R.id.button_google:
                loginFromGoogle = true;
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
        }
    }


    /** ToolBar **/
    private void setUpToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Login");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The up arrow calls onBackPressed, so it follows the same WebView, Welcome and finish
            // rules.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity.this.onBackPressed();
                }
            });
        }
    }
}
