/*
 * Offers a paid upgrade from a MixContentActivity and runs the in-app subscription purchase for
 * it. onCreate reads the active user once, sets up the activity's billing helper and creates a
 * SubscriptionProcess for the user's price point. When a purchase button is clicked, the purchase
 * flow starts; once it succeeds, PostPurchase reports back through this dialog's
 * TaskListener<Integer> callbacks. These store the prepaid months and refresh the user from the
 * server. While online, purchase-button clicks that are not stopped early also post a cohort entry
 * for the user.
 */
package com.quamevio.quamevio.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.callbacks.AddCohortListener;
import com.quamevio.quamevio.interfaces.SubscriptionListener;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.GetUserInfoTask;
import com.quamevio.quamevio.tasks.PostAddUserCohort;
import com.quamevio.quamevio.tasks.PostPurchase;
import com.quamevio.quamevio.tasks.SubscriptionProcess;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.Connectivity;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.purchase.IabHelper;
import com.quamevio.quamevio.utils.purchase.IabResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for all buttons and as the listener for the integer result of
 * PostPurchase.
 */
public class UpgradeDialog extends Dialog implements View.OnClickListener, TaskListener<Integer> {

    private SubscriptionProcess mSubscriptionProcess;

    private MixContentActivity activity;
    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    private RelativeLayout loadingLayout;

    /**
     * Written only by the billing setup callback; it is false until setup succeeds and stays false
     * if setup fails.
     */
    private boolean billingReady;

    /**
     * Loaded once in onCreate and reused by onClick and onTaskSuccess, so later changes to the
     * stored user are not seen by the prepaid check.
     */
    private RMRUser activeUser;

    public UpgradeDialog(MixContentActivity activity) {
        super(activity, R.style.DialogSlideAnim);

        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_upgrade);

        activeUser = mRMRDbHelper.getActiveUser(activity.getContentResolver());

        View closeWrapper = findViewById(R.id.close_wrapper);
        ImageButton yearlyButton = (ImageButton) findViewById(R.id.premium_year_button);
        ImageButton monthlyButton = (ImageButton) findViewById(R.id.premium_month_button);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(0xFFE18D3C, PorterDuff.Mode.MULTIPLY);

        // A final local rather than a field, because the subscription listener below captures it
        // for the PostPurchase call.
        final int pricePoint = RMRUtils.getPricePointValue(activeUser.getCohortIds());
        yearlyButton.setImageLevel(pricePoint);
        monthlyButton.setImageLevel(pricePoint);

        closeWrapper.setOnClickListener(this);
        yearlyButton.setOnClickListener(this);
        monthlyButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.button_dgaf)).setOnClickListener(this);

        String base64 = activity.getString(R.string.base_64_encoder_key);

        // This replaces any billing helper the activity already held, and
        // launchSubscriptionPurchaseFlow later goes through this instance.
        activity.mHelper = new IabHelper(activity, base64);

        activity.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            public void onIabSetupFinished(IabResult result) {
                // Both outcomes set the flag explicitly, so the result of the latest setup decides
                // whether purchase clicks go ahead.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    billingReady = false;
                    Log.e(this.getClass().getSimpleName(), "In-app Billing setup failed: " + result);
                } else {
                    // Hooray, IAB is fully set up.
                    billingReady = true;
                    Log.e(this.getClass().getSimpleName(), "In-app Billing is set up OK");
                }
            }
        });

        // SubscriptionProcess reports the finished store purchase here. Without an error,
        // PostPurchase runs with this dialog as its listener; with an error, the dialog closes and
        // an error dialog opens.
        SubscriptionListener subscriptionListener = new SubscriptionListener() {

            @Override
            public void onProgressBegan() {

            }

            @Override
            public void onProgressFinished(JSONObject jsonObject, boolean error) {

                loadingLayout.setVisibility(View.VISIBLE);
                if (!error)

                    new PostPurchase(activity, UpgradeDialog.this,
                            jsonObject,
                            mSubscriptionProcess.getSubscriptionType(),
                            pricePoint).execute();
                else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    dismiss();

                    new PurchaseErrorDialog(activity).show();
                }
            }
        };

        // The listener is attached before any click can start a purchase, since
        // SubscriptionProcess is what the purchase flow calls back.
        mSubscriptionProcess = new SubscriptionProcess(activity, pricePoint);
        mSubscriptionProcess.setSubscriptionListener(subscriptionListener);
    }

    @Override
    public void onClick(View v) {

        int subscriptionId = activeUser.getSubscriptionLevel();
        int prepaidMonths = activeUser.getPrepaidMonths();

        // Marks clicks that count as an interest in premium. Every purchase-button path sets it
        // except the early return when billing is not ready; the close buttons leave it false.
        boolean postPremiumEvent = false;

        switch (v.getId()) {

            case R.id.premium_month_button:

                if (Connectivity.isConnected(activity)) {

                    if (!billingReady) {
                        new IllegalBillingStateDialog(getContext()).show();
                        return;
                    }

                    //If user has a prepaid premium subscription, disallow change until it expires.
                    if (subscriptionId == 2 && prepaidMonths > 0) {

                        // Shown when the cached user has subscription level 2 and more than zero
                        // prepaid months, for example level 2 with one month left.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Error");
                        builder.setMessage("You cannot change your subscription until your current subscription is cancelled and expires.")
                                .setCancelable(false)
                                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog errorDialog = builder.create();
                        errorDialog.show();
                        postPremiumEvent = true;
                    } else {

                        try {
                                // mSubscriptionProcess receives the flow's outcome and forwards it
                                // to the listener built in onCreate.
                                activity.mHelper.launchSubscriptionPurchaseFlow(activity, mSubscriptionProcess.getMonthlySKU(),
                                                                                10001, mSubscriptionProcess, "");
                            postPremiumEvent = true;
                        } catch (IllegalStateException e) {
                                // After flagEndAsync the exception goes no further, and the click
                                // still counts toward the cohort post below.
                                activity.mHelper.flagEndAsync();
                            postPremiumEvent = true;
                        }

                    }
                } else {
                    Toast.makeText(activity, "You need network connection to purchase", Toast.LENGTH_LONG).show();
                    // This flag has no effect here, because the connectivity check after the
                    // switch fails again and nothing is posted.
                    postPremiumEvent = true;
                }

                break;
            case R.id.premium_year_button:
                if (Connectivity.isConnected(activity)) {

                    if (!billingReady) {
                        new IllegalBillingStateDialog(getContext()).show();
                        return;
                    }
                    //If user has a prepaid premium subscription, disallow change until it expires.
                    if (subscriptionId == 2 && prepaidMonths > 0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Error");
                        builder.setMessage("You cannot change your subscription until your current subscription is cancelled and expires.")
                                .setCancelable(false)
                                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog errorDialog = builder.create();
                        errorDialog.show();
                        postPremiumEvent = true;
                    } else {
                        try {
                            activity.mHelper.launchSubscriptionPurchaseFlow(activity, mSubscriptionProcess.getYearlySKU(),
                                                                            10001, mSubscriptionProcess, "");
                            postPremiumEvent = true;
                        } catch (IllegalStateException e) {
                            activity.mHelper.flagEndAsync();
                            postPremiumEvent = true;
                        }
                    }
                } else {
                    Toast.makeText(activity, "You need network connection to purchase", Toast.LENGTH_LONG).show();
                    postPremiumEvent = true;
                }
                break;
            // Both dismiss buttons close without touching billing or the cohort post.
            case R.id.button_dgaf:
                dismiss();
                break;
            case R.id.close_wrapper:
                dismiss();
                break;
        }

        // Connectivity is checked again, so only flagged clicks made while online send the cohort
        // post. For example, an offline purchase click sets the flag, but nothing is sent.
        if (postPremiumEvent && Connectivity.isConnected(activity)) {
            // The user id comes from a fresh read of the database, not from the cached activeUser.
            new PostAddUserCohort(activity, new AddCohortListener(), mRMRDbHelper.getActiveUser(activity.getContentResolver()).getUserId(), "26").execute();
        }
    }

    @Override
    public void onTaskSuccess(Integer result) throws IOException, JSONException {

        // 1 stores one prepaid month and 2 stores twelve, both at subscription level 2. Other
        // values skip the write but still run the refresh.
        if (result == 1) {

            if (activity != null) {

                ContentValues values = new ContentValues();
                values.put("subscription_id", 2);
                values.put("prepaid_months", 1);
                mRMRDbHelper.setUserProperties(activity.getContentResolver(), values);
            }
        } else if (result == 2) {

            if (activity != null) {

                ContentValues values = new ContentValues();
                values.put("subscription_id", 2);
                values.put("prepaid_months", 12);
                mRMRDbHelper.setUserProperties(activity.getContentResolver(), values);
            }
        }

        // The refresh uses the user id cached in onCreate and replaces the local properties with
        // the server's copy before the success dialog is shown.
        GetUserInfoTask getUserInfoTask = new GetUserInfoTask(activity, activeUser.getUserId(), new TaskListener<RMRUser>() {

            @Override
            public void onTaskSuccess(RMRUser result) throws IOException, JSONException {

                mRMRDbHelper.setUserProperties(activity.getContentResolver(), result.getContentValues());

                loadingLayout.setVisibility(View.GONE);
                dismiss();

                new PurchaseSuccessDialog(activity).show();
            }

            // A failed or cancelled refresh just closes the dialog; any subscription values
            // already written stay stored.
            @Override
            public void onTaskFailure(Exception ex) {
                loadingLayout.setVisibility(View.GONE);
                dismiss();
            }

            @Override
            public void onTaskCancelled() {
                loadingLayout.setVisibility(View.GONE);
                dismiss();
            }
        });

        getUserInfoTask.execute();
    }

    @Override
    public void onTaskFailure(Exception ex) {

        // A failed or cancelled PostPurchase closes this dialog and shows PurchaseErrorDialog,
        // with no local subscription change.
        loadingLayout.setVisibility(View.GONE);
        dismiss();

        new PurchaseErrorDialog(activity).show();
    }

    @Override
    public void onTaskCancelled() {

        loadingLayout.setVisibility(View.GONE);
        dismiss();

        new PurchaseErrorDialog(activity).show();
    }
}
