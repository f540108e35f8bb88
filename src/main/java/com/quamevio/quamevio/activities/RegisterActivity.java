/*
 * Drives the sign-up screen, which offers four routes: a form posted through PostUserRegistration,
 * Facebook login, Google Sign-In, and a partner OAuth page loaded in an embedded WebView. Two task
 * listeners carry the outcomes. userRegistrationListener handles registration results and
 * userLoginListener handles login results, and for the social routes each can fall back to the
 * other task, steered by the shared isFacebookRegistration and isGoogleRegistration flags.
 * Facebook tries registration first and logs in if that fails, while Google logs in first and
 * registers if that fails. Successful paths store the user locally, mark it active, fetch user
 * info and recommended mixes, then move on to the next screen.
 */
package com.quamevio.quamevio.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseIFitActivity implements
        OnPartnerSelectedListener, View.OnClickListener {
    /**
     * Request code passed to startActivityForResult for the Google sign-in intent;
     * onActivityResult compares against it to route the result to handleSignInResult instead of
     * the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 4068;
    /**
     * Receives the result of PostLoginUserTask, which is started by the Google route first and by
     * the Facebook route only after its registration fails.
     */
    TaskListener<AuthCredentials> userLoginListener = new TaskListener<AuthCredentials>() {
        @Override
        public void onTaskSuccess(AuthCredentials authCredentials) throws IOException, JSONException {
            loading.setVisibility(View.GONE);

            // Only the user id from the credentials is copied; the rest of the profile is filled
            // in later by fetchUserInfoAndRecommendedMixes.
            RMRUser user = new RMRUser();
            user.setUserId(authCredentials.getUserId());

            // A result of -1 from authenticateUser means no local row matched this user, so one is
            // inserted; otherwise the existing row is just switched to the active user.
            if (mRMRDbHelper.authenticateUser(getContentResolver(), user) == -1) {
                mRMRDbHelper.addUser(getContentResolver(), user);
            } else {
                mRMRDbHelper.setUserActive(getContentResolver(), user.getUserId());
            }

            // Both route flags are cleared so that a later failure on this screen does not trigger
            // a social fallback left over from this attempt.
            isGoogleRegistration = false;
            isFacebookRegistration = false;

            APIUtils.fetchUserInfoAndRecommendedMixes(RegisterActivity.this,
                    new Callback<Boolean>() {
                        @Override
                        public void call(Boolean it) {
                            // Navigation waits for the fetch callback, so the next screen opens
                            // only once user info and mixes have been requested, whatever the
                            // Boolean result is.
                            Intent intent = RMRUtils.getIntent(RegisterActivity.this, null);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    });
        }

        @Override
        public void onTaskFailure(Exception e) {
            loading.setVisibility(View.GONE);

            // For Google, a failed login is taken to mean no account exists yet, so registration
            // is tried once. The flag is cleared first, which means a second failure from that
            // registration cannot loop back into another attempt.
            if (isGoogleRegistration) {
                isGoogleRegistration = false;
                loading.setVisibility(View.VISIBLE);

                // The Google display name serves as both the username and the first name, and the
                // password is empty because the account is tied to the Google identity.
                PostUserRegistration postUserRegistration = new PostUserRegistration(
                        RegisterActivity.this,
                        userRegistrationListener,
                        googleUser.getDisplayName(),
                        googleUser.getEmail(),
                        googleUser.getDisplayName(), "");
                postUserRegistration.setFromGoogle(true);
                postUserRegistration.execute();
            } else {
                Snackbar.make(findViewById(android.R.id.content),
                        "Something went wrong please try again",
                        Snackbar.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onTaskCancelled() {
            loading.setVisibility(View.GONE);
            Snackbar.make(findViewById(android.R.id.content),
                    "Something went wrong please try again",
                    Snackbar.LENGTH_SHORT).show();
        }
    };
    private EditText mFirstNameText;
    private EditText mUsernameText;
    private EditText mEmailText;
    private EditText mPasswordText;
    private EditText mVerifyPasswordText;
    private TextView mRegisterButton;
    private LoginButton mFacebookButton;
    private CallbackManager mCallbackManager;
    /**
     * Graph API profile of the Facebook user, kept so that a failed Facebook registration can
     * retry as a login with the same email.
     */
    private JSONObject mFacebookUser;
    /**
     * True while the current attempt came from the Facebook button. The register button sets it to
     * false and the visible Facebook button sets it to true, and userRegistrationListener reads it
     * to choose between a login fallback and an error message.
     */
    private boolean isFacebookRegistration;
    /**
     * Hidden until a partner is chosen in PartnerSelectionDialog; it then shows the partner's
     * OAuth page and watches for the app's own redirect scheme.
     */
    private WebView oathWebView;
    private RelativeLayout loading;
    /**
     * Set when the Google button is clicked and cleared on sign-in failure, on a successful login,
     * or once the registration fallback starts.
     */
    private boolean isGoogleRegistration;
    private GoogleSignInAccount googleUser;
    private GoogleApiClient mGoogleApiClient;
    /**
     * The four passed flags drive the focus chain between the form fields. Each one marks that the
     * field's first focus has already been forwarded to the next field, so the next focus event on
     * that field is accepted instead of being passed on again.
     */
    private boolean passedUserName = false;
    private boolean passedEmail = false;
    private boolean passedPassword = false;
    private boolean passedVerifyPassword = false;

    /**
     * Receives the result of PostUserRegistration from the form, Facebook and Google routes, and
     * also the debug shortcut's direct call to proceedRegistrationWithUser.
     */
    private TaskListener<RMRUser> userRegistrationListener =
            new TaskListener<RMRUser>() {
                @Override
                public void onTaskSuccess(RMRUser result) throws IOException, JSONException {
                    loading.setVisibility(View.GONE);
                    proceedRegistrationWithUser(result);
                }

                @Override
                public void onTaskFailure(Exception e) {
                    loading.setVisibility(View.GONE);

                    // Facebook registration fails when the account already exists, so the same
                    // email is retried as a login. The last argument is true here, whereas the
                    // Google login passes false and sets setGoogleLogin instead.
                    if (isFacebookRegistration()) {
                        PostLoginUserTask postLoginUserTask =
                                new PostLoginUserTask(RegisterActivity.this,
                                        userLoginListener,
                                        mFacebookUser.optString("email"), "", true);
                        postLoginUserTask.execute();
                    } else {
                        // The error message comes straight from the task's exception. The content
                        // view is null-checked because the callback can arrive after the activity
                        // has gone.
                        View view = findViewById(android.R.id.content);
                        if (view != null)
                            Snackbar.make(view, e.getMessage(), 5000).show();

                    }
                }

                @Override
                public void onTaskCancelled() {
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        setUpToolBar();
        // Created before any views are wired because the Facebook LoginButton callback is
        // registered against it below, and onActivityResult forwards results to it.
        mCallbackManager = CallbackManager.Factory.create();

        final Typeface typeFace = FontLoader.getTypeFace(this,
                "SourceSansPro-SemiboldIt");

        loading = (RelativeLayout) findViewById(R.id.loading);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        drawable.setColorFilter(0xFFE18D3C, PorterDuff.Mode.MULTIPLY);
        mFirstNameText = (EditText) findViewById(R.id.reg_firstname);
        mFirstNameText.setTypeface(typeFace);
        mUsernameText = (EditText) findViewById(R.id.reg_username);
        mUsernameText.setTypeface(typeFace);
        // First-focus trace: the username field gains focus while passedUserName is false, so the
        // flag becomes true and focus jumps to email. Email sees passedUserName true and, 100 ms
        // later, hands focus back to username, which now clears the flag and keeps focus. The
        // email, password and verify-password listeners repeat the same pattern one field further
        // along.
        mUsernameText.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            if (passedUserName) {
                                passedUserName = false;
                            } else {
                                passedUserName = true;
                                mEmailText.requestFocus();
                            }
                        }
                    }
                }
        );

        oathWebView = (WebView) findViewById(R.id.oath_webview);
        oathWebView.getSettings().setLoadsImagesAutomatically(true);
        oathWebView.getSettings().setJavaScriptEnabled(true);
        oathWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Intercepts every navigation inside the OAuth WebView so that the final redirect can be
        // handled by the app.
        oathWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The success redirect uses the app's own scheme and can carry an error; the whole
                // URL is passed either to processUrlError or to postIfitOAuth.
                if (url.contains("quamevio://register_success")) {
                    oathWebView.setVisibility(View.GONE);
                    if (url.contains("error")) {
                        processUrlError(url);
                    } else {
                        showProgressDialog("Logging in...");
                        APIUtils.postIfitOAuth(getActivity(), url, callback);
                    }
                } else {
                    // Any other URL is loaded in this same WebView, and returning true tells the
                    // WebView that the load has been handled here.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The loading overlay covers each page load and is hidden again in onPageFinished.
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loading.setVisibility(View.GONE);
            }
        });

        mEmailText = (EditText) findViewById(R.id.reg_email);
        mEmailText.setTypeface(typeFace);
        mEmailText.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // The 100 ms delay lets the current focus change finish before focus
                            // moves back to username. Without it, the request would run inside
                            // this focus callback.
                            if (passedUserName) {
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mUsernameText.requestFocus();
                                    }
                                }, 100);
                            } else if (passedEmail) {
                                passedEmail = false;
                            } else {
                                passedEmail = true;
                                mPasswordText.requestFocus();
                            }
                        }
                    }
                }
        );
        mPasswordText = (EditText) findViewById(R.id.reg_password);
        mPasswordText.setTypeface(typeFace);
        mPasswordText.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            if (passedEmail) {
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mEmailText.requestFocus();
                                    }
                                }, 100);
                            } else if (passedPassword) {
                                passedPassword = false;
                            } else {
                                passedPassword = true;
                                mVerifyPasswordText.requestFocus();
                            }
                        }
                    }
                }
        );
        mVerifyPasswordText =
                (EditText) findViewById(R.id.reg_verify_password);
        mVerifyPasswordText.setTypeface(typeFace);
        mVerifyPasswordText.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            if (passedPassword) {
                                v.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mPasswordText.requestFocus();
                                    }
                                }, 100);
                            } else if (passedVerifyPassword) {
                                passedVerifyPassword = false;
                            } else {
                                passedVerifyPassword = true;
                                // mRegisterButton is assigned further down in onCreate; this works
                                // because focus callbacks only run after onCreate has returned.
                                mRegisterButton.requestFocus();
                            }
                        }
                    }
                }
        );
        mVerifyPasswordText.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        RMRUtils.hideKeyboard(v);
                        // Pressing the keyboard action on the last field submits the form.
                        // Returning false leaves the event unconsumed, so the default editor
                        // handling still runs.
                        mRegisterButton.callOnClick();
                        return false;
                    }
                });

        mRegisterButton = (TextView) findViewById(R.id.registerButton);
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fName = mFirstNameText.getText().toString().trim();
                String uName = mUsernameText.getText().toString().trim();
                String email = mEmailText.getText().toString().trim();
                String password = mPasswordText.getText().toString().trim();
                String verPassword =
                        mVerifyPasswordText.getText().toString().trim();

                // In debug builds, an incomplete form registers a fixed test user
                if (RMRUtils.isAnyoneEmpty(fName, uName, email, password, verPassword) && RMRApplication.isInDebugMode()) {
                    try {
                        RMRUser result = new RMRUser(new JSONObject("{\"user_id\":\"18846307\",\"username\":\"testrunner\",\"first_name\":\"testrunner\",\"last_name\":\"\",\"email\":\"testrunner@mail.example\",\"register_date\":\"2018-03-29 04:13:53\",\"last_visit_date\":\"2018-03-29 04:13:53\",\"Gender\":\"\",\"RMRUpdate\":\"N\",\"credit\":null,\"ufname\":\"testrunner \",\"reg_source\":\"android\",\"subscription_id\":\"2\",\"subscription_active\":\"1\",\"payment_type\":\"website\",\"expire_date\":\"2018-04-29\",\"sub_months\":\"1\",\"prepaid_months\":\"0\",\"start_date\":\"2018-03-29\",\"mix_access\":\"\",\"subscription_downloads\":\"\",\"cohorts\":\"28,35,50,57,60,65,67,68,70,71,74,78,81,88\",\"has_hot_mixes\":0,\"has_preferences\":0,\"has_recommendations\":0,\"user_token\":\"USER_TOKEN_PLACEHOLDER\"}"));
                        proceedRegistrationWithUser(result);
                        return;
                    } catch (Exception ignore) {
                    }
                }

                // Cleared before validation so that a failure of this manual registration shows
                // the error message instead of falling into the Facebook login retry.
                setFacebookRegistration(false);

                // The checks run in field order and stop at the first problem, so only one message
                // is shown at a time.
                if (RMRUtils.isEmpty(fName)) {
                    showToast("Please enter your first name.");
                    return;
                }

                if (RMRUtils.isEmpty(uName)) {
                    showToast("Please enter your desired username.");
                    return;
                }

                if (RMRUtils.isEmpty(email)) {
                    showToast("Please enter an email address.");
                    return;
                }

                if (!StringUtil.isValidEmail(email)) {
                    showToast("Please enter a valid email address.");
                    return;
                }

                if (RMRUtils.isEmpty(password)) {
                    showToast("Please enter your desired password.");
                    return;
                }

                // The comparison uses trimmed values, but the request below sends the password
                // field's untrimmed text.
                if (!password.equals(verPassword)) {
                    showToast("Password does not match, please try again");
                    return;
                }

                // Connectivity is checked only after the form is valid, so validation messages
                // still appear while offline.
                if (Connectivity.isConnected(RegisterActivity.this)) {
                    loading.setVisibility(View.VISIBLE);
                    new PostUserRegistration(
                            RegisterActivity.this,
                            userRegistrationListener,
                            uName,
                            email,
                            fName,
                            mPasswordText.getText().toString()).execute();
                } else {
                    showToast("You need network connectivity to register");
                }
            }
        });

        mFacebookButton = (LoginButton) findViewById(R.id.facebook_button);
        // The email permission is needed because the Graph profile's email is used as the new
        // account's username and email.
        mFacebookButton.setReadPermissions(Arrays.asList(
                "public_profile", "email"));
        mFacebookButton.registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (!Connectivity.isConnected(RegisterActivity.this)) {
                            Snackbar.make(findViewById(android.R.id.content), "Cannot register via Facebook without a cellular or wifi connection", Snackbar.LENGTH_SHORT).show();
                            return;
                        }

                        // A successful Facebook login gives only an access token; the profile is
                        // fetched separately with a Graph "me" request, asking for the fields set
                        // just below.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object,
                                                            GraphResponse response) {
                                        // A null object means the Graph request returned no
                                        // profile; in that case nothing happens and no progress is
                                        // shown.
                                        if (object != null) {
                                            try {
                                                loading.setVisibility(View.VISIBLE);
                                                mFacebookUser = object;
                                                // The Facebook email is used as both username and
                                                // email, with an empty password.
                                                PostUserRegistration postUserRegistration = new PostUserRegistration(RegisterActivity.this, userRegistrationListener,
                                                        object.optString("email"),
                                                        object.optString("email"),
                                                        object.optString("first_name"),
                                                        "");
                                                postUserRegistration.setFromFacebook(true);
                                                postUserRegistration.execute();
                                            } catch (Exception e) {
                                                showToast("Something went wrong please try again later", true);
                                                loading.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields",
                                "id,first_name,last_name,email,gender,birthday");
                        request.setParameters(parameters);

                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });

        // The visible Facebook control is a plain layout that sets the Facebook flag and then
        // clicks the real LoginButton, which keeps the SDK's login flow behind a custom look.
        RelativeLayout fakeFacebookButton = (RelativeLayout) findViewById(R.id.facebook_visible_button);
        fakeFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFacebookRegistration(true);
                mFacebookButton.performClick();
            }
        });
        TextView partnerButton = (TextView) findViewById(R.id.button_partner_apps);
        partnerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartnerSelectionDialog dialog = new PartnerSelectionDialog(RegisterActivity.this);
                dialog.setPartnerSelectedListener(RegisterActivity.this);
                dialog.show();
            }
        });


        // Google sign-in is set up only when Play Services passes the check. Otherwise the Google
        // button is never given a click listener here and keeps whatever visibility the layout
        // sets.
        if (RMRUtils.checkPlayServices(RegisterActivity.this)) {
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            mGoogleApiClient = new GoogleApiClient.Builder(RegisterActivity.this)
                    .enableAutoManage(RegisterActivity.this, new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {

                        }
                    }
                    )
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            // Set the dimensions of the sign-in button.
            SignInButton signInButton = (SignInButton) findViewById(R.id.button_google);
            signInButton.setSize(SignInButton.SIZE_STANDARD);
            signInButton.setColorScheme(SignInButton.COLOR_DARK);
            // The button shows the same scopes that the sign-in options request.
            signInButton.setScopes(gso.getScopeArray());
            signInButton.setOnClickListener(this);
            signInButton.setVisibility(View.VISIBLE);
        }

    }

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

    @Override
    public void onBackPressed() {
        Intent i;

        // If the flag is set, back only closes this screen and clears the flag. Otherwise the
        // saved go-to list decides which screen to reopen.
        if (RMRPreferences.getLoginRegisterDialogShowed(this)) {
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
            RMRPreferences.setLoginRegisterDialogShowed(RegisterActivity.this, false);
        } else {

            String goToList = RMRPreferences.getGoToActivity(this);
            // The list is stored comma-separated with a trailing comma. For example,
            // "welcome_activity,login_activity," splits into [welcome_activity, login_activity],
            // because split drops the trailing empty entry.
            List<String> goTo = new LinkedList<>(Arrays.asList(goToList.split("\\s*,\\s*")));
            if (goTo.size() > 0) {
                // Only the last entry is used and removed. For the example above, LoginActivity
                // opens and "welcome_activity," is saved back, so the next back from a
                // registration screen goes to WelcomeActivity.
                if (goTo.get(goTo.size() - 1).equals("login_activity")) {
                    goTo.remove(goTo.size() - 1);
                    i = new Intent(this, LoginActivity.class);
                    RMRPreferences.setGoToActivity(this, TextUtils.join(",", goTo) + ",");
                } else if (goTo.get(goTo.size() - 1).equals("welcome_activity")) {
                    goTo.remove(goTo.size() - 1);
                    i = new Intent(this, WelcomeActivity.class);
                    RMRPreferences.setGoToActivity(this, TextUtils.join(",", goTo) + ",");
                } else {
                    // An unknown last entry leaves the stored list unchanged and falls back to
                    // WelcomeActivity.
                    i = new Intent(this, WelcomeActivity.class);
                }
            } else {
                i = new Intent(this, WelcomeActivity.class);
            }

            startActivity(i);
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics sessions are opened here and closed in onStop, so each visible period of the
        // screen is counted as one session.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Shared finishing step for a new account, reached from a successful PostUserRegistration and
     * from the debug shortcut. It stores the user, makes it active, resets ad preferences, then
     * opens OffersActivity once the user info fetch calls back.
     */
    protected void proceedRegistrationWithUser(final RMRUser result) {
        // Set expire date for this user
        DateTime dateTime = new DateTime(result.getExpireDate());
        // Prepaid months extend the expiry date by calendar months: a value of 0 leaves it as is,
        // and 3 moves it three months later, with Joda clamping the day to the end of a shorter
        // month.
        dateTime = dateTime.plusMonths(result.getPrepaidMonths());
        result.setExpireDate(dateTime.getMillis());
        // The user is added without a prior authenticateUser check, unlike userLoginListener,
        // which updates an existing row instead.
        mRMRDbHelper.addUser(getActivity().getContentResolver(), result);
        mRMRDbHelper.setUserActive(getActivity().getContentResolver(),
                result.getUserId());
        RMRPreferences.setCanShowAd(getActivity(), true);
        RMRPreferences.setMixDetailAds(getActivity(), 0);

        APIUtils.fetchUserInfoAndRecommendedMixes(getActivity(),
                new Callback<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        // The cohort list is checked for "98" first and then "99", so a list that
                        // holds both gets the AFTER_14_DAYS extra. Only the final branch calls
                        // finish, so in the first two branches this activity stays on the back
                        // stack beneath OffersActivity.
                        String cohorts = result.getCohortIds();
                        boolean hasCohorts = RMRUtils.isNotEmpty(result.getCohortIds());

                        if (hasCohorts && RMRUtils.valueInString(cohorts, "98")) {
                            Intent i = new Intent(getActivity(), OffersActivity.class);
                            i.putExtra("AFTER_14_DAYS", true);
                            startActivity(i);
                        } else if (hasCohorts && RMRUtils.valueInString(cohorts, "99")) {
                            Intent i = new Intent(getActivity(), OffersActivity.class);
                            i.putExtra("AFTER_30_DAYS", true);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(getActivity(), OffersActivity.class);
                            i.putExtra("AFTER_30_DAYS", true);
                            startActivity(i);
                            finish();
                        }
                    }
                });
    }

    public boolean isFacebookRegistration() {
        return isFacebookRegistration;
    }

    public void setFacebookRegistration(boolean facebookRegistration) {
        isFacebookRegistration = facebookRegistration;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Google results are matched by request code. Every other result goes to the Facebook
        // CallbackManager, which is what makes the LoginButton's callback fire.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else
            mCallbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Google's success starts a login first; userLoginListener turns a failed login into a
     * registration while isGoogleRegistration is still true.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            //Successful Login get the account details
            googleUser = result.getSignInAccount();
            PostLoginUserTask postLoginUserTask =
                    new PostLoginUserTask(RegisterActivity.this,
                            userLoginListener,
                            googleUser.getEmail(), "", false);
            postLoginUserTask.setGoogleLogin(true);
            postLoginUserTask.execute();
            // The overlay is shown after execute is called, so it appears just after the task has
            // started.
            loading.setVisibility(View.VISIBLE);
        } else {
            // Something went wrong
            isGoogleRegistration = false;
            Snackbar.make(findViewById(android.R.id.content), "Something went wrong signing in to Google", Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void partnerSelected(int partnerId) {
        // Only one partner id is handled; selecting any other partner leaves the screen unchanged.
        switch (partnerId) {
            // iFit
            case -10:
                oathWebView.loadUrl(getString(R.string.ifit_oath_url));
                oathWebView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Only the Google button uses this activity as its click listener; the other buttons use
        // their own listeners.
        if (v.getId() == R.id.button_google) {
            isGoogleRegistration = true;
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    /**
     * The navigation arrow calls onBackPressed, so it follows the same go-to list logic as the
     * hardware back button.
     */
    private void setUpToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Register");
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
