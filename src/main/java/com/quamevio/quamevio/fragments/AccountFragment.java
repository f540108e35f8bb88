/*
 * Shows the active user's subscription details and lets them buy a monthly or yearly plan through
 * in-app billing. onAttach stores the host activity, which is cast to NavigationActivity
 * throughout, and reads the active user from QuameVioDb. onCreate then creates the activity's
 * IabHelper, starts its setup, picks a price level and builds a SubscriptionProcess whose listener
 * shows PurchaseErrorDialog or runs PostPurchase with this fragment. onTaskSuccess handles results
 * 1 and 2 by storing a monthly or yearly subscription and updating the views built in
 * onCreateView. Go-to-mix preferences, when set, reopen a mix after a result and are cleared when
 * the fragment is destroyed.
 */
package com.quamevio.quamevio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.dialogs.IllegalBillingStateDialog;
import com.quamevio.quamevio.dialogs.PurchaseErrorDialog;
import com.quamevio.quamevio.interfaces.ContentInterface;
import com.quamevio.quamevio.interfaces.SubscriptionListener;
import com.quamevio.quamevio.models.PricePoint;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.PostPurchase;
import com.quamevio.quamevio.tasks.SubscriptionProcess;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.purchase.IabHelper;
import com.quamevio.quamevio.utils.purchase.IabResult;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountFragment extends Fragment implements ContentInterface, TaskListener<Integer>{

    private static final String TAG = "com.quamevio.quamevio";

    private Activity activity;

    /**
     * These views are kept as fields because onTaskSuccess changes them after a purchase; they are
     * only assigned in onCreateView, so a result must arrive after the view exists.
     */
    private TextView subExpTextView;
    private TextView subTypeTextView;
    private LinearLayout subscribeContainer;
    private RelativeLayout subscribedContainer;
    /**
     * Becomes true only when IabHelper setup reports success; the monthly button shows
     * IllegalBillingStateDialog while it is false.
     */
    private boolean billingSetup;

    private SubscriptionProcess mSubscriptionProcess;
    /**
     * Chosen in onCreate from the price level and used in onCreateView for the two purchase button
     * labels, so onCreate must run first.
     */
    private PricePoint pricePoint;

    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    /**
     * Loaded in onAttach, which runs before onCreate reads its cohort ids.
     */
    private RMRUser activeUser;

    /**
     * Depends on onAttach having set activity and activeUser; the helper created here is stored on
     * NavigationActivity so the purchase buttons can reach it later.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        billingSetup = false;

        String base64EncodedPublicKey = getString(R.string.base_64_encoder_key);


        ((NavigationActivity)activity).mHelper = new IabHelper(activity, base64EncodedPublicKey);
        ((NavigationActivity)activity).mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // Setup completes asynchronously, so billingSetup stays false until this callback
            // runs; a monthly tap before then gets the billing-state dialog.
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    ((NavigationActivity)activity).didInitIabHelper = true;
                    billingSetup = false;
                    Log.d(TAG, "In-app Billing setup failed: " + result);
                } else {
                    ((NavigationActivity)activity).didInitIabHelper = false;
                    Log.d(TAG, "In-app Billing is set up OK");
                    billingSetup = true;
                }
            }
        });

        RMRUtils.getPricePointValue(activeUser.getCohortIds());

        // A value of 0 selects the cohort-based levels below; any other value gives the legacy
        // level 14.
        int legacyUser = RMRPreferences.getLegacyUser(getContext());

        Log.d("rmrlegacy","user is legacy: " + legacyUser);

        // A fresh lookup held in a local that takes precedence over the field for the rest of
        // onCreate.
        RMRUser activeUser = mRMRDbHelper.getActiveUser(activity.getContentResolver());

        // Legacy users get level 14; otherwise cohort "98" gets level 1 and everyone else level 2.
        int priceLevel = 2;
        // A null active user, or one without cohort "98", ends with level 2; for example a
        // non-legacy user whose cohort ids contain "98" gets level 1.
        if (legacyUser == 0) {

            if (activeUser!=null && RMRUtils.valueInString(activeUser.getCohortIds(), "98")){

                priceLevel = 1;
            }else {
                priceLevel = 2;
            }

        }else {
            priceLevel = 14;
        }
        // The same level feeds PricePoint for labels and SubscriptionProcess for the products
        // bought, keeping the shown price and the purchase in step.
        pricePoint = PricePoint.fromCohort(priceLevel);

        // This object is also passed to launchSubscriptionPurchaseFlow as the purchase listener,
        // so its listener below sees every flow's outcome.
        mSubscriptionProcess = new SubscriptionProcess(activity, priceLevel);
        // A final copy is needed because priceLevel is reassigned above and the anonymous listener
        // can only capture a final local.
        final int finalPriceLevel = priceLevel;
        mSubscriptionProcess.setSubscriptionListener(new SubscriptionListener() {
            @Override
            public void onProgressBegan()
            {
            }

            // On failure only the error dialog is shown; on success PostPurchase receives the
            // response, the subscription type chosen by the process, the price level and this
            // fragment.
            public void onProgressFinished(JSONObject response, boolean hasFailed)
            {
                if(hasFailed)
                {
                    new PurchaseErrorDialog(activity).show();
                }
                else
                {
                    new PostPurchase(activity, AccountFragment.this, response, mSubscriptionProcess.getSubscriptionType(), finalPriceLevel).execute();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account, container, false);

        // The active user must exist here, since its payment type, levels, dates, email and
        // username are read without a null check.
        RMRUser user = mRMRDbHelper.getActiveUser(activity.getContentResolver());

        Log.d("RMR", "In AccountFragment");

        Log.d("RMR", "" + user);
        final String paymentType = user.getPaymentType();
        final int accessLevel = user.getSubscriptionLevel();

        Log.d("RMR", "" + accessLevel);
        // Prepaid months are used with accessLevel 2 to decide whether a paid subscription is
        // already running and purchases must be blocked.
        final int subAccessLevel = user.getPrepaidMonths();

        long startDate = user.getSubscriptionStartDate();
        long expDate = user.getExpireDate();

        int freeTrialDaysLeft = 0;


        // Counts calendar days between start and expiry, ignoring time of day through toLocalDate;
        // for example, a start late in the evening and an expiry seven calendar days later in the
        // early morning gives 7.
        try {
            DateTime start = new DateTime(startDate);
            DateTime end = new DateTime(expDate);
            Days d = Days.daysBetween(start.toLocalDate(), end.toLocalDate());
            freeTrialDaysLeft = d.getDays();
        }catch (Exception e) {
            e.printStackTrace();
            freeTrialDaysLeft = 0;
        }

        subscribeContainer = (LinearLayout) v.findViewById(R.id.subscribe_container);
        subscribedContainer = (RelativeLayout) v.findViewById(R.id.subscribed_container);

        TextView subPremButton = (TextView) v.findViewById(R.id.subPrem);
        // Button texts come from the pricePoint chosen in onCreate.
        subPremButton.setText(pricePoint.getMonthlyButtonString());
        subPremButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: network, billing setup ready, then the already-subscribed
                // block; only if all pass is the monthly purchase flow launched.
                if (RMRUtils.hasNetworkConnection(activity)) {

                    if (!billingSetup) {
                        new IllegalBillingStateDialog(getContext()).show();
                        return;
                    }
                    // Level 2 with prepaid months above 0 is treated as a running paid plan, so a
                    // dialog explains that it must be cancelled and expire first.
                    if (accessLevel == 2 &&  subAccessLevel > 0) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setTitle("Error");
                        alertDialogBuilder.setMessage("You cannot change your subscription until your current subscription is cancelled and expires.")
                                .setCancelable(false)
                                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    } else {
                        // Request code 10001 identifies this purchase flow; if the helper throws
                        // IllegalStateException, flagEndAsync clears its in-progress flag so a
                        // later tap can start a flow again.
                        try{
                        ((NavigationActivity)activity).mHelper.launchSubscriptionPurchaseFlow(activity, mSubscriptionProcess.getMonthlySKU(), 10001,
                                mSubscriptionProcess, "");
                        }catch(IllegalStateException ex){
                            ((NavigationActivity)activity).mHelper.flagEndAsync();
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(activity, "You need network connection to purchase", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        TextView subPremSecButton = (TextView) v.findViewById(R.id.SubPremSec);
        subPremSecButton.setText(pricePoint.getYearlyButtonString());
        // Same steps as the monthly button with the yearly product, except billingSetup is not
        // consulted before launching the flow.
        subPremSecButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RMRUtils.hasNetworkConnection(activity)) {
                    if (accessLevel == 2 &&  subAccessLevel > 0) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setTitle("Error");
                        alertDialogBuilder.setMessage("You cannot change your subscription until your current subscription is cancelled and expires.")
                                .setCancelable(false)
                                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        alertDialog.show();
                    } else {
                        try {
                            ((NavigationActivity)activity).mHelper.launchSubscriptionPurchaseFlow(activity, mSubscriptionProcess.getYearlySKU(), 10001,
                                    mSubscriptionProcess, "");
                        }catch(IllegalStateException ex){
                            ((NavigationActivity)activity).mHelper.flagEndAsync();
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(activity, "You need network connection to purchase", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        ImageView cancelSubButton = (ImageView) v.findViewById(R.id.cancelSub);
        cancelSubButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users who paid through Android are sent to the store page for this app, first
                // via the market scheme and, if no app handles it, via the web page; other payment
                // types get a dialog saying the change cannot be made in the app.
                if (paymentType.equals("android")) {

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.quamevio")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.quamevio")));
                    }
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle("Error");
                    alertDialogBuilder.setMessage("Your subscription cannot be changed via the app. Please contact support@app-vendor.example")
                            .setCancelable(false)
                            .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
            }
        });

        Typeface typeFace = FontLoader.getTypeFace(activity, "SourceSansPro-Regular");
        Typeface semiboldTypeface = FontLoader.getTypeFace(activity, "SourceSansPro-Semibold");
        ((TextView) v.findViewById(R.id.label_userName)).setTypeface(typeFace);
        ((TextView) v.findViewById(R.id.label_email)).setTypeface(typeFace);
        ((TextView) v.findViewById(R.id.label_subtype)).setTypeface(typeFace);
        ((TextView) v.findViewById(R.id.label_subexp)).setTypeface(typeFace);

        subExpTextView = (TextView) v.findViewById(R.id.subexp);
        subExpTextView.setTypeface(semiboldTypeface);

        // Expiry is shown as month-day-year; if DateTime rejects the stored value, "--" is shown
        // instead.
        try {
            DateTime dt = new DateTime(user.getExpireDate());
            subExpTextView.setText(dt.toString("MM-dd-yyyy"));
        }catch (java.lang.IllegalArgumentException ex){
            subExpTextView.setText("--");
        }

        String subType = "";
        // Level 1 shows "-" as expiry; level 2 counts as a trial only for 1 to 7 days, so 7 gives
        // the trial label while 8 or 0 gives "ROCKSTAR"; levels other than 1, 2 and 3 leave the
        // type empty.
        if (accessLevel == 1) {
            subExpTextView.setText("-");
            subType = "RUNROCKER";
        } else if (accessLevel == 2 &&  freeTrialDaysLeft > 0 && freeTrialDaysLeft <= 7) {
            subType = "Free Rockstar Trial";
        } else if (accessLevel == 2) {
            subType = "ROCKSTAR";
        } else if (accessLevel == 3) {
            subType = "ADMINISTRATOR";
        }

        subTypeTextView = (TextView) v.findViewById(R.id.subtype);
        subTypeTextView.setText(subType);
        subTypeTextView.setTypeface(semiboldTypeface);

        // Purchase buttons are visible for level 1 and for trial users; every other case shows the
        // subscribed section with its cancel button.
        if (accessLevel == 1) {
            subscribeContainer.setVisibility(View.VISIBLE);
            subscribedContainer.setVisibility(View.GONE);
        } else if (accessLevel == 2 &&  freeTrialDaysLeft > 0 && freeTrialDaysLeft <= 7) {
            subscribeContainer.setVisibility(View.VISIBLE);
            subscribedContainer.setVisibility(View.GONE);
        } else {
            subscribeContainer.setVisibility(View.GONE);
            subscribedContainer.setVisibility(View.VISIBLE);
        }

        TextView userEmailTextview = (TextView) v.findViewById(R.id.user_email);
        // Email and username are shown upper-cased.
        userEmailTextview.setText(user.getEmail().toUpperCase());
        userEmailTextview.setTypeface(semiboldTypeface);

        TextView userNameTextview = (TextView) v.findViewById(R.id.userName);
        userNameTextview.setText(user.getUsername().toUpperCase());
        userNameTextview.setTypeface(semiboldTypeface);

        return v;
    }

    /**
     * Runs before onCreate, so the user read here is available to the price level logic there.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        activeUser = mRMRDbHelper.getActiveUser(activity.getContentResolver());
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }



    @Override
    public void setData() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Resets both go-to preferences to -1 when they hold a target, so a pending mix jump does not
     * carry over after this screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (RMRPreferences.getGoToMixFragment(activity) >= 0) {
            RMRPreferences.setGoToMixFragment(activity, -1);
        }

        if (RMRPreferences.getGoToMix(activity) >= 0) {
            RMRPreferences.setGoToMix(activity, -1);
        }
    }

    @Override
    public void onTaskSuccess(Integer taskResult) throws IOException, JSONException {
        // Result 1 is a monthly purchase: the user row gets subscription_id 2 and one prepaid
        // month and the menu is refreshed; the views update even without an activity, showing an
        // expiry one month from now.
        if (taskResult == 1) {
            if (activity != null) {
                ContentValues cv = new ContentValues();
                cv.put("subscription_id", 2);
                cv.put("prepaid_months", 1);

                mRMRDbHelper.setUserProperties(activity.getContentResolver(), cv);

                ((NavigationActivity)activity).fillMenuOptions();
            }

            subTypeTextView.setText("ROCKSTAR");
            subscribeContainer.setVisibility(View.GONE);
            subscribedContainer.setVisibility(View.VISIBLE);
            DateTime dt = DateTime.now().plusMonths(1);
            subExpTextView.setText(dt.toString("MM-dd-yyyy"));
        } else if (taskResult == 2) {
            if (activity != null) {
                ContentValues cv = new ContentValues();
                cv.put("subscription_id", 2);
                cv.put("prepaid_months", 12);

                mRMRDbHelper.setUserProperties(activity.getContentResolver(), cv);

                ((NavigationActivity)activity).fillMenuOptions();
            }

            subTypeTextView.setText("ROCKSTAR");
            subscribeContainer.setVisibility(View.GONE);
            subscribedContainer.setVisibility(View.VISIBLE);
            DateTime dt = DateTime.now().plusMonths(12);
            subExpTextView.setText(dt.toString("MM-dd-yyyy"));
        }

        // Runs for any result: if a target view index (0 or more) and a mix id above 0 are stored,
        // that mix opens in MixContentActivity on that view. Both preferences are then reset to -1
        // so the jump happens once, and if the mix is not found they stay set.
        if (activity != null && RMRPreferences.getGoToMixFragment(activity) >= 0 && RMRPreferences.getGoToMix(activity) > 0) {
            RMRMix mix = mRMRDbHelper.getMix(activity.getContentResolver(), RMRPreferences.getGoToMix(activity));
            if (activity != null && mix != null) {
                Intent intent = new Intent(activity, MixContentActivity.class);
                intent.putExtra("display_view", RMRPreferences.getGoToMixFragment(activity));
                intent.putExtra("Mix", mix);
                startActivity(intent);
                RMRPreferences.setGoToMixFragment(activity, -1);
                RMRPreferences.setGoToMix(activity, -1);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        }
    }

    /**
     * Failures and cancellations change neither the stored user nor the screen.
     */
    @Override
    public void onTaskFailure(Exception ex) {
    }

    @Override
    public void onTaskCancelled() {

    }
}
