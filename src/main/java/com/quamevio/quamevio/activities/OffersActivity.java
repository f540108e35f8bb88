/*
 * Shows a free-trial offer and then a monthly or yearly subscription choice, and carries a
 * purchase through Google Play in-app billing and server verification. Intent extras pick the
 * trial length. The "get started" button switches to the second panel and creates the
 * SubscriptionProcess that both sign-up buttons and onTaskSuccess use. A billing result goes to
 * the SubscriptionProcess listener, which starts PostPurchaseExtended. Its outcome returns to this
 * activity's TaskListener callbacks, which write subscription fields to QuameVioDb, refresh the
 * user in the background and move on to the welcome or navigation screen.
 */
package com.quamevio.quamevio.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.animations.AnimationUtils;
import com.quamevio.quamevio.dialogs.IllegalBillingStateDialog;
import com.quamevio.quamevio.dialogs.PurchaseErrorDialog;
import com.quamevio.quamevio.interfaces.SubscriptionListener;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.GetUserInfoTask;
import com.quamevio.quamevio.tasks.PostPurchaseExtended;
import com.quamevio.quamevio.tasks.SubscriptionProcess;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.purchase.IabHelper;
import com.quamevio.quamevio.utils.purchase.IabResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TaskListener<JSONObject> because PostPurchaseExtended gets this activity as its
 * second argument, and onTaskSuccess, onTaskFailure and onTaskCancelled below receive its outcome.
 */
public class OffersActivity extends BaseActivity implements TaskListener<JSONObject> {

    /**
     * Request code for the redeem-code web view, so onActivityResult can tell that result apart
     * from billing results, which are passed to helper instead.
     */
    public static final int WEB_VIEW_ACTIVITY = 11;
    /**
     * These three boolean extras are checked in this order in onCreate; the first one found true
     * wins.
     */
    public static final String ONE_TIME_OFFER = "ONE_TIME_OFFER";
    public static final String AFTER_30_DAYS = "AFTER_30_DAYS";
    public static final String AFTER_14_DAYS = "AFTER_14_DAYS";

    public static final String TITLE = "title";
    public static final String URL = "url";
    /**
     * When true, the "no thanks" button stays visible and a verified purchase leads to
     * NavigationActivity instead of the welcome screen.
     */
    public static final String NOT_IN_ONBOARDING = "NOT_IN_ONBOARDING";
    //Set when the offers are shown outside the onboarding flow
    private boolean notInOnboarding;

    /**
     * True only for AFTER_14_DAYS; chooses the 14-day texts and handlerAfter14Days. It stays at
     * its default false for ONE_TIME_OFFER.
     */
    private boolean shortTrial;

    public final static String TAG = "WebView";
    public final static String REDEMPTION = "redemption";

    /**
     * Replaced on every sign-up click; onActivityResult forwards billing results to whichever
     * helper was created last.
     */
    private IabHelper helper;
    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    /**
     * Stays null until the "get started" button has run one of the handler methods; onTaskSuccess
     * reads its subscription type.
     */
    private SubscriptionProcess subscriptionProcess;
    /**
     * Set only when a purchase is about to be verified, so it can still be null when onComplete
     * runs.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        notInOnboarding = false;
        if(getIntent().getBooleanExtra(NOT_IN_ONBOARDING, false)){
            notInOnboarding = true;
        }

        // During onboarding the skip button is hidden, so the user has to subscribe or redeem a
        // code.
        if(!notInOnboarding){
            findViewById(R.id.button_no_thanks2).setVisibility(View.GONE);
        }

        findViewById(R.id.button_no_thanks2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // ONE_TIME_OFFER does not set shortTrial, so it shows the same 30-day texts as
        // AFTER_30_DAYS. For example, ONE_TIME_OFFER=true gives shortTrial=false and
        // trial_head_30.
        if(getIntent().getBooleanExtra(ONE_TIME_OFFER, false)){
            handleOneTimeOffer();
        }
        //Here we load the offers given a period of time.
        else if (getIntent().getBooleanExtra(AFTER_30_DAYS, false)){
            shortTrial = false;
            handleOneTimeOffer();
        }
        else if (getIntent().getBooleanExtra(AFTER_14_DAYS, false)){
            shortTrial = true;
            handleOneTimeOffer();
        }
        else{
            // No recognised extra means there is no offer to show, so the screen closes straight
            // away.
            finish();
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

    /**
     * Shows the first panel, hides the subscription panel, fills in the trial texts and wires the
     * redeem and "get started" buttons. The subscription buttons are only wired once "get started"
     * is pressed.
     */
    private void handleOneTimeOffer(){
        TextView tv;
        View view;
        findViewById(R.id.oneTimeOfferView).setVisibility(View.VISIBLE);
        findViewById(R.id.after30FreeDaysView).setVisibility(View.GONE);

        tv = (TextView) findViewById(R.id.trialLabel);
        if(shortTrial){
            tv.setText(R.string.trial_head_14);
        }
        else {
            tv.setText(R.string.trial_head_30);
        }

        tv = (TextView) findViewById(R.id.trialFirstText);

        if(shortTrial){
            tv.setText(R.string.enjoy_premium_membership_free_for_14_days);
        }
        else {
            tv.setText(R.string.enjoy_premium_membership_free_for_30_days);
        }
         /* redemptions */
        findViewById(R.id.promo_code_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra(TITLE, "REDEEM CODE");
                // The redeem page URL carries the active user's id as a query parameter.
                intent.putExtra(URL,
                        "https://fitness-app.example/partner.php?userid="
                                + mRMRDbHelper.getActiveUser(getApplicationContext().getContentResolver()).getUserId());
                intent.putExtra(REDEMPTION, true);
                // Started for a result so that RESULT_OK from the web view makes onActivityResult
                // reload the user's data from the server.
                startActivityForResult(intent, WEB_VIEW_ACTIVITY);
            }
        });

        view = findViewById(R.id.get_started_button);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slide-in animation runs on the subscription panel before the handler makes
                // that panel visible.
                AnimationUtils.applyAnimToView(findViewById(R.id.after30FreeDaysView),
                        R.anim.right_slide_in);
                if(shortTrial){
                    handlerAfter14Days();
                }
                else{
                    handlerAfter30Days();
                }
            }
        });

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startWebViewActivity(getString(R.string.terms_and_conditions), "https://www.fitness-app.example/index.php?option=com_jumi&fileid=25");
            }
            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(OffersActivity.this.getActivity(), R.color.less_faded_white));
            };
        };

        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startWebViewActivity(getString(R.string.privacy_policy), "https://www.fitness-app.example/index.php?option=com_jumi&fileid=8");
            }
            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(OffersActivity.this.getActivity(), R.color.less_faded_white));
            };
        };

        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startWebViewActivity(getString(R.string.subscription_info), "https://www.fitness-app.example/ios_app/subscription_terms.php");
            }
            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(OffersActivity.this.getActivity(), R.color.less_faded_white));
            };
        };
    }

    /**
     * Opens an informational page without waiting for a result, using a right-to-left slide
     * transition.
     */
    private void startWebViewActivity(String title, String link) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, link);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * Swaps to the subscription panel with 30-day texts and binds both sign-up buttons to a
     * SubscriptionProcess built with 2. That same 2 is passed to PostPurchaseExtended after a
     * purchase.
     */
    private void handlerAfter30Days(){
        findViewById(R.id.oneTimeOfferView).setVisibility(View.GONE);
        findViewById(R.id.after30FreeDaysView).setVisibility(View.VISIBLE);

        TextView tvMessage = (TextView)findViewById(R.id.secondScreenText);
        TextView tvCancel = (TextView)findViewById(R.id.cancelLabel);
        tvMessage.setText(R.string.after_30_free_days);
        tvCancel.setText(R.string.cancel_anytime_within_30_days);

        subscriptionProcess = new SubscriptionProcess(getActivity(), 2);

        // Called through SubscriptionProcess once the billing flow reports back. A purchase error
        // shows the error dialog. Otherwise the purchase JSON goes to PostPurchaseExtended for
        // verification, while a progress dialog stays up until onComplete.
        subscriptionProcess.setSubscriptionListener(new SubscriptionListener() {
            // Gets called BEFORE the user has attempted a purchase.
            @Override
            public void onProgressBegan() {}

            // Gets called AFTER the user has attempted a purchase.
            @Override
            public void onProgressFinished(JSONObject jObject, boolean error) {
                if (error) {
                    new PurchaseErrorDialog(getActivity()).show();
                }
                else {
                    progressDialog = showProgressDialog("Verifying your purchase...");
                    new PostPurchaseExtended(getActivity(), OffersActivity.this, jObject,
                            subscriptionProcess.getSubscriptionType(), 2).execute();
                }
            }
        });

        findViewById(R.id.signMeUpMonthlyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The processing dialog covers the asynchronous billing setup and is dismissed in
                // the setup callback whether setup succeeds or fails.
                final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, getString(R.string.processing));
                helper = new IabHelper(getActivity(), getString(R.string.base_64_encoder_key));
                helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isSuccess()) {
                            // Launches the purchase with the monthly trial SKU, with
                            // subscriptionProcess as the flow's listener. The activity result
                            // comes back through onActivityResult, which passes it to helper.
                            helper.launchSubscriptionPurchaseFlow(getActivity(),
                                    subscriptionProcess.getMonthlyTrialSKU(),
                                    10001,
                                    subscriptionProcess);
                        } else {
                            // Billing could not be set up, so no purchase is launched and the user
                            // is told instead.
                            new IllegalBillingStateDialog(getActivity()).show();
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

        // Same as the monthly button, except that it uses the yearly trial SKU.
        findViewById(R.id.signMeUpYearlyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, getString(R.string.processing));
                helper = new IabHelper(getActivity(), getString(R.string.base_64_encoder_key));
                helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isSuccess()) {
                            helper.launchSubscriptionPurchaseFlow(getActivity(),
                                    subscriptionProcess.getYearlyTrialSKU(),
                                    10001,
                                    subscriptionProcess);
                        } else {
                            new IllegalBillingStateDialog(getActivity()).show();
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Mirrors handlerAfter30Days with 14-day texts and the value 1 for both SubscriptionProcess
     * and PostPurchaseExtended. tvTitle and tvMessage here point at the same views as tvMessage
     * and tvCancel there.
     */
    private void handlerAfter14Days(){
        TextView tvTitle = (TextView)findViewById(R.id.secondScreenText);
        TextView tvMessage = (TextView)findViewById(R.id.cancelLabel);

        findViewById(R.id.oneTimeOfferView).setVisibility(View.GONE);
        findViewById(R.id.after30FreeDaysView).setVisibility(View.VISIBLE);

        tvTitle.setText(R.string.after_14_free_days);
        tvMessage.setText(R.string.cancel_anytime_within_14_days);

        subscriptionProcess = new SubscriptionProcess(getActivity(), 1);

        subscriptionProcess.setSubscriptionListener(new SubscriptionListener() {
            // Gets called BEFORE the user has attempted a purchase.
            @Override
            public void onProgressBegan() {}

            // Gets called AFTER the user has attempted a purchase.
            @Override
            public void onProgressFinished(JSONObject jObject, boolean error) {
                if (error) {
                    new PurchaseErrorDialog(getActivity()).show();
                }
                else {
                    progressDialog = showProgressDialog("Verifying your purchase...");
                    new PostPurchaseExtended(getActivity(), OffersActivity.this, jObject,
                            subscriptionProcess.getSubscriptionType(), 1).execute();

                }
            }
        });

        findViewById(R.id.signMeUpMonthlyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, getString(R.string.processing));
                helper = new IabHelper(getActivity(), getString(R.string.base_64_encoder_key));
                helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isSuccess()) {
                            helper.launchSubscriptionPurchaseFlow(getActivity(),
                                    subscriptionProcess.getMonthlyTrialSKU(),
                                    10001,
                                    subscriptionProcess);
                        } else {
                            new IllegalBillingStateDialog(getActivity()).show();
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

        findViewById(R.id.signMeUpYearlyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog dialog = ProgressDialog.show(getActivity(), null, getString(R.string.processing));
                helper = new IabHelper(getActivity(), getString(R.string.base_64_encoder_key));
                helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (result.isSuccess()) {
                            helper.launchSubscriptionPurchaseFlow(getActivity(),
                                    subscriptionProcess.getYearlyTrialSKU(),
                                    10001,
                                    subscriptionProcess);
                        } else {
                            new IllegalBillingStateDialog(getActivity()).show();
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ThanksFrag", "onActivityResult requestCode: " + requestCode
                + " resultCode: " + resultCode);
        // After a successful redemption, the user is reloaded so that userTaskListener can store
        // the new subscription level. The billing helper is not consulted in this branch.
        if (requestCode == WEB_VIEW_ACTIVITY && resultCode == Activity.RESULT_OK) {
            RMRUser user = mRMRDbHelper.getActiveUser(getContentResolver());
            if(user != null) {
                new GetUserInfoTask(this, user.getUserId(), userTaskListener).execute();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Pass on the activity result to the helper for handling
        else if (helper == null || !helper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed(){
    }

    //We start welcome activity
    //to onboarding flow
    private void startWelcomeToFamilyActivity() {
        // finish() takes the offer screen off the back stack, so the welcome screen cannot return
        // to it.
        Intent intent = new Intent(getActivity(), WelcomeToFamilyActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.stay);
    }

    /**
     * Saves the user fetched from the server into the local database through its content values.
     * If that user's subscription level is 2 and we are in onboarding, it opens the welcome
     * screen. Failures and cancellations are ignored, so the local data just stays as it was.
     */
    private TaskListener<RMRUser> userTaskListener = new TaskListener<RMRUser>() {
        @Override
        public void onTaskSuccess(RMRUser user) throws IOException, JSONException {
            RMRUser activeUser = mRMRDbHelper.getActiveUser(getApplicationContext().getContentResolver());
            mRMRDbHelper.setUserProperties(getApplicationContext().getContentResolver(),
                    user.getContentValues());
            if(user.getSubscriptionLevel() == 2 && !notInOnboarding ) {
                startWelcomeToFamilyActivity();
            }
        }

        @Override
        public void onTaskCancelled() {
        }

        @Override
        public void onTaskFailure(Exception e) {
        }
    };

    /*****************************************************************************************
  * Post Purchase Extended Task Listeners
  *****************************************************************************************/

    @Override
    public void onTaskSuccess(JSONObject jObject) throws IOException, JSONException {
        // The verification dialog is dismissed first, before any navigation below finishes this
        // activity.
        onComplete();

        // Starts a background refresh of the user. Its result is written later by
        // userTaskListener, after the local writes below have already run.
        RMRUser user = mRMRDbHelper.getActiveUser(getContentResolver());
        if(user != null) {
            new GetUserInfoTask(OffersActivity.this, user.getUserId(), userTaskListener).execute();
        }
        QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();

        // Type 1 stores subscription_id 2 with 1 prepaid month, and type 2 stores subscription_id
        // 2 with 12. Any other type writes nothing here.
        if(subscriptionProcess.getSubscriptionType() == 1 ){
            ContentValues cv = new ContentValues();
            cv.put("subscription_id", 2);
            //To indicate how many months the user trial has.
            cv.put("prepaid_months", 1);
            mRMRDbHelper.setUserProperties(getContentResolver(), cv);
        }
        else if( subscriptionProcess.getSubscriptionType() == 2){
            ContentValues cv = new ContentValues();
            cv.put("subscription_id", 2);
            //To indicate how many months the user trial has.
            cv.put("prepaid_months", 12);
            mRMRDbHelper.setUserProperties(getContentResolver(), cv);
        }

        // When the status is "120" or "130", subscription_id is set back to 1, which overrides the
        // value just written.
        String status = jObject.optString("status");
        if(status.equals("120") || status.equals("130")){
            ContentValues cv = new ContentValues();
            cv.put("subscription_id", 1);
            mRMRDbHelper.setUserProperties(getContentResolver(), cv);
            new PurchaseErrorDialog(OffersActivity.this);

        }

        // In onboarding the welcome screen comes next. Otherwise NavigationActivity opens with
        // display_fragment 1, and this screen finishes with a slide back to the left.
        if(!notInOnboarding ) {
            startWelcomeToFamilyActivity();
        } else {
            Intent intent = new Intent(this, NavigationActivity.class);
            intent.putExtra("display_fragment", 1);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
        }
    }

    @Override
    public void onTaskFailure(Exception e) {
        // The activity stays open, so the sign-up buttons can be tried again after the error
        // dialog.
        onComplete();
        new PurchaseErrorDialog(this).show();
    }

    @Override
    public void onTaskCancelled() {
        // A cancelled verification only removes the progress dialog; no data is written and the
        // screen does not change.
        onComplete();
    }

  /*****************************************************************************************
  * Helper methods.
  *****************************************************************************************/

    private void onComplete(){
        // Both checks are needed: progressDialog is null when no verification was started, and it
        // may already have been dismissed.
        if(progressDialog != null){
            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

}
