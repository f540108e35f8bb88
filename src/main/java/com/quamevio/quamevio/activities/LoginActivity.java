/*
 * Signs a user in through one of four routes: typed username and password, Facebook, Google, or a
 * partner OAuth page shown in a web view. The username, Facebook and Google routes all run
 * PostLoginUserTask, whose result goes to userLoginListener. On success that listener stores the
 * user and marks it active, then either opens the OAuth web view or fetches user info and moves
 * on. When a Facebook or Google login fails, the flags loginFromFacebook and loginFromGoogle steer
 * the failure handler into PostUserRegistration, reported to userRegistrationListener. The loading
 * overlay is shown before each task starts and hidden in the listener callbacks.
 */
package com.quamevio.quamevio.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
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

import androidx.appcompat.widget.Toolbar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.snackbar.Snackbar;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.dialogs.PartnerSelectionDialog;
import com.quamevio.quamevio.interfaces.Callback;
import com.quamevio.quamevio.interfaces.OnPartnerSelectedListener;
import com.quamevio.quamevio.models.AuthCredentials;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.PostLoginUserTask;
import com.quamevio.quamevio.tasks.PostUserRegistration;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.APIUtils;
import com.quamevio.quamevio.utils.Connectivity;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.StringUtil;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Activity that shows up a login form or the Facebook Widget
 */
public class LoginActivity extends BaseIFitActivity implements OnPartnerSelectedListener, View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Request code sent with the Google sign-in intent; onActivityResult compares against it to
     * send the result to handleSignInResult and passes every other code to the Facebook callback
     * manager.
     */
    private static final int RC_SIGN_IN = 4908;

    /**
     * Overlay shown while a login task runs or a web page loads; the task listeners and
     * onPageFinished hide it again.
     */
    private RelativeLayout loading;

    /**
     * Set once the Facebook profile arrives; the failure handler reads it to decide whether to
     * register the Facebook user, and success, failure and cancel all clear it.
     */
    private boolean loginFromFacebook = false;
    /**
     * Set when the Google button is clicked; plays the same role for Google as loginFromFacebook.
     */
    private boolean loginFromGoogle;
    /**
     * True while the OAuth web view is showing, so that Back closes the page instead of leaving
     * the activity.
     */
    private boolean isExternalLogin;

    /**
     * Receives activity results that are not RC_SIGN_IN, which is how the Facebook LoginButton
     * gets its callback.
     */
    private CallbackManager mCallbackManager;
    /**
     * Stays null unless the Play services check in onCreate passes; the Google button is only
     * wired and shown in that case.
     */
    private GoogleApiClient mGoogleApiClient;

    private LoginButton mFacebookButton;

    private EditText userNameEditText;
    private EditText passwordEditText;
    private WebView oathWebView;

    /**
     * Graph "me" response kept so a failed login can fall back to registering with its email and
     * first name.
     */
    private JSONObject facebookUser;
    /**
     * Google account kept so a failed login can fall back to registering with its display name and
     * email.
     */
    private GoogleSignInAccount googleUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Created before the Facebook button registers its callback further down, because
        // registerCallback needs it.
        mCallbackManager = CallbackManager.Factory.create();

        final Typeface typeFace = FontLoader.getTypeFace(this, "SourceSansPro-SemiboldIt");

        setUpToolBar();

        loading = (RelativeLayout) findViewById(R.id.loading);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

        progressBar.getIndeterminateDrawable().setColorFilter(0xffe18d3c, PorterDuff.Mode.MULTIPLY);

        final TextView mLoginButton = (TextView) findViewById(R.id.loginButton);
        // The listener reads the edit text fields, which are assigned below; this works because
        // clicks only arrive after onCreate returns. The checks run in order: username, then
        // password, then connectivity, and only then are the overlay shown and the task started.
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RMRUtils.isEmpty(userNameEditText.getText().toString())) {
                    RMRUtils.showToast(LoginActivity.this, "Please enter your username");
                } else if (RMRUtils.isEmpty(passwordEditText.getText().toString())) {
                    RMRUtils.showToast(LoginActivity.this, "Please enter your password");
                } else if (Connectivity.isConnected(LoginActivity.this)) {
                    loading.setVisibility(View.VISIBLE);
                    new PostLoginUserTask(
                            LoginActivity.this,
                            userLoginListener,
                            userNameEditText.getText().toString(),
                            passwordEditText.getText().toString(),
                            loginFromFacebook)
                            .execute();
                } else {
                    RMRUtils.showToast(LoginActivity.this, "You need to be online to login");
                }
            }
        });

        userNameEditText = (EditText) findViewById(R.id.log_username);
        userNameEditText.setTypeface(typeFace);
        passwordEditText = (EditText) findViewById(R.id.log_password);
        passwordEditText.setTypeface(typeFace);
        // Any editor action hides the keyboard and clicks the login button, so the same validation
        // runs. Returning false leaves the default action handling in place.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                RMRUtils.hideKeyboard(v);
                mLoginButton.callOnClick();
                return false;
            }
        });

        oathWebView = (WebView) findViewById(R.id.oath_webview);
        oathWebView.getSettings().setLoadsImagesAutomatically(true);
        oathWebView.getSettings().setJavaScriptEnabled(true);
        oathWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // A URL containing the register_success scheme marks the end of the OAuth flow and hides
        // the page. If it also carries "error" it goes to processUrlError; otherwise it is posted
        // with callback. Any other URL loads in the same web view, and returning true keeps the
        // WebView from handling navigation itself.
        oathWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("quamevio://register_success")) {
                    oathWebView.setVisibility(View.GONE);
                    if (url.contains("error")) {
                        processUrlError(url);
                    } else {
                        showProgressDialog("Logging in...");
                        APIUtils.postIfitOAuth(getActivity(), url, callback);
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            // Every page start shows the overlay and every page finish hides it, so redirects
            // briefly flash it.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loading.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.setVisibility(View.GONE);
            }
        });

        mFacebookButton = (LoginButton) findViewById(R.id.facebook_button);
        mFacebookButton.setBackgroundResource(R.drawable.facebook_login_button);

        // The email permission matters because the email from the Graph response becomes the login
        // username.
        List<String> permissionNeeds = Arrays.asList("email", "public_profile");
        mFacebookButton.setReadPermissions(permissionNeeds);

        // On success a Graph "me" request runs asynchronously. When it returns a profile, the
        // profile is stored, the Facebook flag is set and a login is posted with the email and an
        // empty password; optString yields "" if there is no email. A null profile only hides the
        // overlay. Cancel and error do nothing.
        mFacebookButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResults) {
                GraphRequest request = GraphRequest.newMeRequest(loginResults.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) {
                                    facebookUser = object;
                                    loginFromFacebook = true;
                                    loading.setVisibility(View.VISIBLE);
                                    // Any exception while building or starting the task is shown
                                    // as the generic snackbar and the overlay is hidden.
                                    try {
                                        new PostLoginUserTask(
                                                LoginActivity.this,
                                                userLoginListener,
                                                object.optString("email"),
                                                "",
                                                loginFromFacebook).execute();
                                    } catch (Exception e) {
                                        showErrorMessage();
                                        loading.setVisibility(View.GONE);
                                    }
                                } else {
                                    loading.setVisibility(View.GONE);
                                }
                            }
                        });
                // These fields limit the profile to what the registration fallback reads later:
                // email and first_name.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,first_name,last_name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {

            }
        });

        // This layout is the visible Facebook control. It forwards the click to the LoginButton
        // only when connected, and shows a toast otherwise.
        RelativeLayout mVisibleFaceBookButton = (RelativeLayout) findViewById(R.id.facebook_visible_button);
        mVisibleFaceBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Connectivity.isConnected(LoginActivity.this)) {
                    mFacebookButton.performClick();
                } else {
                    RMRUtils.showToast(
                            LoginActivity.this,
                            "Cannot login via Facebook without a cellular or wifi connection",
                            false
                    );
                }
            }
        });

        // The dialog reports back through partnerSelected because this activity is registered as
        // its listener.
        TextView partnerApps = (TextView) findViewById(R.id.button_partner_apps);
        partnerApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartnerSelectionDialog dialog = new PartnerSelectionDialog(LoginActivity.this);
                dialog.setPartnerSelectedListener(LoginActivity.this);
                dialog.show();
            }
        });

        // Finishes this activity after opening the forgot-password screen, so going back from
        // there does not return here.
        TextView forgot = (TextView) findViewById(R.id.button_forgot);
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

        // Google sign-in is set up only when Play services are available. enableAutoManage ties
        // the client's connection to this activity's lifecycle. Connection failures are logged and
        // shown as the generic snackbar. Button clicks reach this activity's onClick.
        if (RMRUtils.checkPlayServices(this)) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();
            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            Log.d(TAG, String.valueOf(connectionResult.getErrorMessage()));
                            showErrorMessage();
                        }
                    })
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            SignInButton signInButton = (SignInButton) findViewById(R.id.button_google);
            signInButton.setSize(SignInButton.SIZE_STANDARD);
            signInButton.setColorScheme(SignInButton.COLOR_DARK);
            signInButton.setScopes(gso.getScopeArray());
            signInButton.setOnClickListener(this);
            signInButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Generic snackbar on the content view, used for Facebook task exceptions, Google connection
     * failures and unsuccessful Google sign-in.
     */
    private void showErrorMessage() {
        Snackbar
                .make(findViewById(android.R.id.content), "Something went wrong please try again later", Snackbar.LENGTH_SHORT)
                .show();
    }

    /**
     * Tells RMRApplication the activity is in the foreground; onPause reports the opposite.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RMRApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RMRApplication.activityPaused();
    }

    /**
     * The analytics session is opened here and closed in onStop, so it spans the time the activity
     * is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * With the OAuth page open, Back only closes it. Otherwise, if the login/register dialog flag
     * is unset, a trailing "welcome_activity" is dropped from the stored comma list before going
     * to WelcomeActivity. For example, "main, welcome_activity," splits to [main,
     * welcome_activity], since the regex trims spaces and split drops the trailing empty piece,
     * and is stored back as "main,". An empty string splits to [""], so nothing is rewritten. If
     * the flag is set, the activity finishes and the flag is reset.
     */
    @Override
    public void onBackPressed() {
        if (isExternalLogin) {
            isExternalLogin = false;
            oathWebView.setVisibility(View.GONE);
        } else {
            if (!RMRPreferences.getLoginRegisterDialogShowed(this)) {
                String prevActivities = RMRPreferences.getGoToActivity(this);
                List<String> myList = new LinkedList<>(Arrays.asList(prevActivities.split("\\s*,\\s*")));
                if (myList.size() > 0 && myList.get(myList.size() - 1).equals("welcome_activity")) {
                    myList.remove(myList.size() - 1);
                    prevActivities = TextUtils.join(",", myList) + ",";
                    RMRPreferences.setGoToActivity(this, prevActivities);
                }
                Intent intent = new Intent(this, WelcomeActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            } else {
                finish();
                RMRPreferences.setLoginRegisterDialogShowed(this, false);
            }
        }
    }

    /**
     * Handles the registration fallback started by userLoginListener's failure branch.
     */
    private final TaskListener<RMRUser> userRegistrationListener = new TaskListener<RMRUser>() {
        @Override
        public void onTaskSuccess(RMRUser activeUser) {
            loading.setVisibility(View.GONE);
            /*
             * Extend user's expire date by the prepaid months
             */
            DateTime ed = new DateTime(activeUser.getExpireDate());
            // Adds the prepaid months to the server's expiry date; for example, an expiry one
            // month away with 3 prepaid months ends up four months away. The user is stored and
            // made active with this date.
            ed = ed.plusMonths(activeUser.getPrepaidMonths());
            activeUser.setExpireDate(ed.getMillis());
            mRMRDbHelper.addUser(getContentResolver(), activeUser);
            mRMRDbHelper.setUserActive(getContentResolver(), activeUser.getUserId());
            RMRPreferences.setLastUsername(LoginActivity.this, activeUser.getUsername());

            APIUtils.fetchUserInfoAndRecommendedMixes(LoginActivity.this,
                    new Callback<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            // Without the dialog flag, the next screen opens in registration mode
                            // with display_fragment 9; if RMRUtils.getIntent returns null, nothing
                            // happens. With the flag, the activity just finishes and the flag is
                            // cleared.
                            if (!RMRPreferences.getLoginRegisterDialogShowed(LoginActivity.this)) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("registration", true);
                                bundle.putInt("display_fragment", 9);
                                Intent intent = RMRUtils.getIntent(LoginActivity.this, bundle);
                                if (intent != null) {
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                                }
                            } else {
                                finish();
                                RMRPreferences.setLoginRegisterDialogShowed(LoginActivity.this, false);
                                overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                            }

                        }
                    }
            );
        }

        @Override
        public void onTaskFailure(Exception e) {
            loading.setVisibility(View.GONE);
            String message;
            // Falls back to a fixed message when the exception has none, so the toast is never
            // empty.
            if (e.getMessage() != null) {
                message = e.getMessage();
            } else {
                message = "Something went wrong, please try again.";
            }
            RMRUtils.showToast(LoginActivity.this, message);
        }

        @Override
        public void onTaskCancelled() {
            loading.setVisibility(View.GONE);
        }
    };

    /**
     * Receives the result of every PostLoginUserTask started here: typed credentials, Facebook and
     * Google.
     */
    private final TaskListener<AuthCredentials> userLoginListener = new TaskListener<AuthCredentials>() {
        @Override
        public void onTaskSuccess(AuthCredentials authCredentials) {
            // If login was successful save user object in DB.
            // Then start main screen
            RMRUser user = new RMRUser();
            user.setUserId(authCredentials.getUserId());

            // Only the user id is set, so authenticateUser is matched on that id.
            if (mRMRDbHelper.authenticateUser(getContentResolver(), user) == -1) {
                // Add user to DB
                mRMRDbHelper.addUser(getContentResolver(), user);
            } else {
                // User exists, retrieve user and set active
                mRMRDbHelper.setUserActive(getContentResolver(), user.getUserId());
            }

            // If user is iFit handler show up an oAuth window to complete the authentication
            // process through the webpage
            if (authCredentials.getResult().contains("<reg_source>ifit</reg_source>")) {
                // Opens the same OAuth page as choosing the partner, and Back closes it.
                oathWebView.loadUrl(getString(R.string.ifit_oath_url));
                oathWebView.setVisibility(View.VISIBLE);
                isExternalLogin = true;
            } else {
                // Save automatically the user's username and password when logging in with email
                // for immediate appearance when coming to login again.
                if (!userNameEditText.getText().toString().equals("")) {
                    RMRPreferences.setLastUsername(LoginActivity.this, userNameEditText.getText().toString());
                }
                if (!passwordEditText.getText().toString().equals("")) {
                    RMRPreferences.setLastPassword(LoginActivity.this, passwordEditText.getText().toString());
                }

                // The flags are cleared so that a later failure is not mistaken for a failed
                // social login and turned into a registration.
                if (loginFromFacebook) {
                    loginFromFacebook = false;
                }
                if (loginFromGoogle) {
                    loginFromGoogle = false;
                }

                // The overlay is hidden only after the fetch callback runs, whatever its success
                // value. The bundle stays null unless a mix from an email link is pending, in
                // which case the mix id and the redirect page are passed on.
                APIUtils.fetchUserInfoAndRecommendedMixes(LoginActivity.this,
                        new Callback<Boolean>() {
                            @Override
                            public void call(Boolean success) {
                                loading.setVisibility(View.GONE);
                                Bundle bundle = null;
                                if (goToMixDetail && StringUtil.isNotEmpty(mixIdFromEmail)) {
                                    bundle = new Bundle();
                                    bundle.putString("mixFromEmail", mixIdFromEmail);
                                    bundle.putInt("redirectPage", redirectPage);
                                }
                                Intent intent = RMRUtils.getIntent(LoginActivity.this, bundle);
                                if (intent != null) {
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                                }
                            }
                        });
            }
        }

        // A failed Facebook login registers the user with the email as both username and email,
        // the first name and an empty password. A failed Google login uses the display name as
        // username and name. Each flag is cleared before registering. With neither flag set, the
        // exception message is shown.
        @Override
        public void onTaskFailure(Exception e) {
            loading.setVisibility(View.GONE);
            if (loginFromFacebook && facebookUser != null) {
                loginFromFacebook = false;
                loading.setVisibility(View.VISIBLE);
                PostUserRegistration postUserRegistration = new PostUserRegistration(
                        LoginActivity.this,
                        userRegistrationListener,
                        facebookUser.optString("email"),
                        facebookUser.optString("email"),
                        facebookUser.optString("first_name"),
                        "");
                postUserRegistration.setFromFacebook(true);
                postUserRegistration.execute();
            } else if (loginFromGoogle && googleUser != null) {
                loginFromGoogle = false;
                loading.setVisibility(View.VISIBLE);
                PostUserRegistration postUserRegistration = new PostUserRegistration(
                        LoginActivity.this,
                        userRegistrationListener,
                        googleUser.getDisplayName(),
                        googleUser.getEmail(),
                        googleUser.getDisplayName(),
                        "");
                postUserRegistration.setFromGoogle(true);
                postUserRegistration.execute();
            } else {
                RMRUtils.showToast(LoginActivity.this, e.getMessage());
            }
        }

        // Cancellation clears both social flags so the next attempt starts from a clean state.
        @Override
        public void onTaskCancelled() {
            loading.setVisibility(View.GONE);
            loginFromGoogle = false;
            loginFromFacebook = false;
            RMRUtils.showToast(LoginActivity.this, "Something went wrong please try again");
        }
    };

    /**
     * Google results are routed by RC_SIGN_IN and everything else goes to the Facebook callback
     * manager, which must see the result for the Facebook callback to fire.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A successful Google sign-in logs in with the account email, an empty password and the
     * Facebook flag false; setGoogleLogin marks it as a Google login. An unsuccessful one only
     * shows the snackbar.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "Result isSuccess(): " + result.isSuccess() + " , " + result.getStatus());
        if (result.isSuccess()) {
            // Signed in successfully, log in with the Google account.
            googleUser = result.getSignInAccount();
            PostLoginUserTask postLoginUserTask = new PostLoginUserTask(
                    LoginActivity.this,
                    userLoginListener,
                    googleUser.getEmail(),
                    "",
                    false);
            postLoginUserTask.setGoogleLogin(true);
            postLoginUserTask.execute();
            loading.setVisibility(View.VISIBLE);
        } else {
            // Sign-in failed.
            showErrorMessage();
        }
    }

    /**
     * Only partner id -10 is handled, by opening the OAuth page; any other id is ignored.
     */
    @Override
    public void partnerSelected(int partnerId) {
        if (partnerId == -10) { // iFit
            oathWebView.loadUrl(getString(R.string.ifit_oath_url));
            oathWebView.setVisibility(View.VISIBLE);
            isExternalLogin = true;
        }
    }

    /**
     * Only the Google button is wired to this listener, and it is wired only after
     * mGoogleApiClient is built, so the client is non-null here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_google:
                loginFromGoogle = true;
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * The toolbar's up arrow calls onBackPressed, so it follows the same web view, welcome and
     * dialog-flag rules as the Back key.
     */
    private void setUpToolBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Login");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
}
