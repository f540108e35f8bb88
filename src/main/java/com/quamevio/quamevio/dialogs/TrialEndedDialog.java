/*
 * Shows a subscription offer once a trial has ended and drives an in-app subscription purchase
 * from it. onCreate builds the views, sets up a billing helper on the host activity and creates a
 * SubscriptionProcess for the user's price point. A purchase button click launches the purchase
 * flow with that SubscriptionProcess as its listener. When the process reports success, a
 * PostPurchase task runs with this dialog as its TaskListener<Integer>. onTaskSuccess then records
 * the prepaid months locally and refreshes the user from the server before the dialog closes and a
 * success dialog opens.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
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
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.interfaces.SubscriptionListener;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.GetUserInfoTask;
import com.quamevio.quamevio.tasks.PostPurchase;
import com.quamevio.quamevio.tasks.SubscriptionProcess;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.purchase.IabHelper;
import com.quamevio.quamevio.utils.purchase.IabResult;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click handler for every button in the layout and as the listener that receives the
 * integer result of the PostPurchase task.
 */
public class TrialEndedDialog extends Dialog implements View.OnClickListener, TaskListener<Integer> {

    /**
     * Kept as a field because the subscription listener reads it later, when it builds the
     * PostPurchase task after a purchase.
     */
    private int pricePoint;

    /**
     * Created at the end of onCreate, so clicks depend on onCreate having run first; the dialog
     * has to be shown before any button can be pressed.
     */
    private SubscriptionProcess subscriptionProcess;
    private String title;
    private Context context;
    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    private RelativeLayout loadingLayout;
    /**
     * Starts false and is set only from the billing setup callback, which may arrive after the
     * dialog is visible.
     */
    private boolean billingReady;

    /**
     * At most one of these two is non-null; onCreate and onClick use contentActivity whenever
     * mixContentActivity is null.
     */
    private NavigationActivity contentActivity;
    private MixContentActivity mixContentActivity;

    public TrialEndedDialog(Activity activity) {

        super(activity, R.style.DialogSlideAnim);

        context = activity;

        // A MixContentActivity host is checked first, so a host matching both types is treated as
        // a MixContentActivity.
        if (activity instanceof MixContentActivity) {
            mixContentActivity = (MixContentActivity) activity;
        } else if (activity instanceof NavigationActivity) {
            contentActivity = (NavigationActivity) activity;
        }
    }

    /**
     * A String argument selects this overload over Dialog's own setTitle, so the text goes to the
     * layout's title view instead of the window title. It is read only in onCreate, so it must be
     * set before the dialog is first shown.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_trial_ended);

        ImageButton yearlyButton = (ImageButton) findViewById(R.id.premium_year_button);
        ImageButton monthlyButton = (ImageButton) findViewById(R.id.premium_month_button);

        View closeWrapper = findViewById(R.id.close_wrapper);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading);

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(0xFFE18D3C, PorterDuff.Mode.MULTIPLY);

        // The active user's cohort ids decide which price point, and therefore which button images
        // and products, this dialog offers.
        RMRUser activeUser = mRMRDbHelper.getActiveUser(context.getContentResolver());

        // Used as the drawable level of both purchase buttons, so the images drawn match the price
        // point that SubscriptionProcess is created with below.
        pricePoint = RMRUtils.getPricePointValue(activeUser.getCohortIds());
        yearlyButton.setImageLevel(pricePoint);
        monthlyButton.setImageLevel(pricePoint);

        closeWrapper.setOnClickListener(this);
        yearlyButton.setOnClickListener(this);
        monthlyButton.setOnClickListener(this);
        (findViewById(R.id.button_dgaf)).setOnClickListener(this);

        // When no title was set, the layout's default text stays.
        if (title != null)
            ((TextView) findViewById(R.id.text_title)).setText(title);

        String base64 = context.getString(R.string.base_64_encoder_key);

        // The new helper is stored on the host activity, replacing any helper it held before, and
        // both branches share the purchase and setup logic.
        if (mixContentActivity != null) {

            mixContentActivity.mHelper = new IabHelper(mixContentActivity, base64);

            mixContentActivity.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                public void onIabSetupFinished(IabResult result) {

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d(getClass().getSimpleName(), "In-app Billing setup failed: " + result);
                    } else {
                        // Hooray, IAB is fully set up.
                        Log.d(getClass().getSimpleName(), "In-app Billing is set up OK");

                        // Only a successful setup enables purchasing; a failed setup leaves the
                        // flag false, and purchase clicks then show IllegalBillingStateDialog.
                        billingReady = true;
                    }
                }
            });
        } else {
            contentActivity.mHelper = new IabHelper(contentActivity, base64);

            contentActivity.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                public void onIabSetupFinished(IabResult result) {

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d(getClass().getSimpleName(), "In-app Billing setup failed: " + result);
                    } else {
                        // Hooray, IAB is fully set up.
                        Log.d(getClass().getSimpleName(), "In-app Billing is set up OK");

                        billingReady = true;
                    }
                }
            });
        }

        // SubscriptionProcess calls this once the store purchase has finished; onProgressBegan
        // does nothing here.
        SubscriptionListener subscriptionListener = new SubscriptionListener() {

            @Override
            public void onProgressBegan() {
            }

            @Override
            public void onProgressFinished(JSONObject jsonObject, boolean error) {

                // The loading overlay stays visible while PostPurchase runs, and the task
                // callbacks below hide it again.
                loadingLayout.setVisibility(View.VISIBLE);
                if (!error)

                    new PostPurchase(context, TrialEndedDialog.this,
                            jsonObject,
                            subscriptionProcess.getSubscriptionType(),
                            pricePoint).execute();
                else {

                    // On an error, no server call is made: the dialog closes and a separate error
                    // dialog reports the failure.
                    loadingLayout.setVisibility(View.GONE);
                    dismiss();

                    new PurchaseErrorDialog(context).show();
                }
            }
        };

        // The listener is attached right after construction so it is in place before any click can
        // start a purchase.
        subscriptionProcess = new SubscriptionProcess(context, pricePoint);
        subscriptionProcess.setSubscriptionListener(subscriptionListener);
    }

    @Override
    public void onClick(View v) {

        // The user is read again on every click, so a subscription recorded after the dialog
        // opened is taken into account.
        RMRUser activeUser = mRMRDbHelper.getActiveUser(context.getContentResolver());
        int subscriptionId = activeUser.getSubscriptionLevel();
        int prepaidMonths = activeUser.getPrepaidMonths();

        switch (v.getId()) {

            case R.id.premium_month_button:

                if (RMRUtils.hasNetworkConnection(context)) {

                    // The network check runs first, so an offline user gets the toast even if
                    // billing is not ready yet.
                    if (!billingReady) {
                        new IllegalBillingStateDialog(getContext()).show();
                        return;
                    }

                    // A user at subscription level 2 with prepaid months left is blocked. For
                    // example, level 2 with 12 months gets the error alert, while level 2 with 0
                    // months goes on to the purchase flow.
                    if (subscriptionId == 2 && prepaidMonths > 0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Error");
                        builder.setMessage("You cannot change your subscription until your current subscription is cancelled and expires.")
                                .setCancelable(false)
                                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog errorDialog = builder.create();
                        errorDialog.show();
                    } else {

                        if (mixContentActivity != null) {

                            try {
                                // subscriptionProcess is passed as the flow's listener, which is
                                // how its SubscriptionListener above receives the outcome.
                                mixContentActivity.mHelper.launchSubscriptionPurchaseFlow(mixContentActivity, subscriptionProcess.getMonthlySKU(),
                                        10001, subscriptionProcess, "");
                            } catch (IllegalStateException e) {
                                // The exception is not rethrown and no message is shown, so the
                                // click ends quietly after flagEndAsync is called.
                                mixContentActivity.mHelper.flagEndAsync();
                            }
                        } else {
                            try {
                                contentActivity.mHelper.launchSubscriptionPurchaseFlow(contentActivity, subscriptionProcess.getMonthlySKU(),
                                        10001, subscriptionProcess, "");
                            } catch (IllegalStateException e) {
                                contentActivity.mHelper.flagEndAsync();
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, "You need network connection to purchase", Toast.LENGTH_LONG).show();
                }
                break;
            // Both the secondary button and the close area only dismiss, with no purchase or
            // database change.
            case R.id.button_dgaf:
            case R.id.close_wrapper:
                dismiss();
                break;
            case R.id.premium_year_button:

                if (RMRUtils.hasNetworkConnection(context)) {

                    if (!billingReady) {
                        new IllegalBillingStateDialog(getContext()).show();
                        return;
                    }
                    //If user has a prepaid premium subscription, disallow change until it expires.
                    if (subscriptionId == 2 && prepaidMonths > 0) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Error");
                        builder.setMessage("You cannot change your subscription until your current subscription is cancelled and expires.")
                                .setCancelable(false)
                                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog errorDialog = builder.create();
                        errorDialog.show();
                    } else {

                        if (mixContentActivity != null) {

                            try {
                                mixContentActivity.mHelper.launchSubscriptionPurchaseFlow(mixContentActivity, subscriptionProcess.getYearlySKU(),
                                        10001, subscriptionProcess, "");
                            } catch (IllegalStateException e) {
                                mixContentActivity.mHelper.flagEndAsync();
                            }
                        } else {

                            try {
                                contentActivity.mHelper.launchSubscriptionPurchaseFlow(contentActivity, subscriptionProcess.getYearlySKU(),
                                        10001, subscriptionProcess, "");
                            } catch (IllegalStateException e) {
                                contentActivity.mHelper.flagEndAsync();
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, "You need network connection to purchase", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onTaskSuccess(Integer result) throws IOException, JSONException {

        // The PostPurchase result decides what is written: 1 records subscription 2 with one
        // prepaid month, 2 records it with twelve, and any other value writes nothing but still
        // refreshes the user.
        if (result == 1) {

            if (context != null) {

                ContentValues values = new ContentValues();
                values.put("subscription_id", 2);
                values.put("prepaid_months", 1);
                mRMRDbHelper.setUserProperties(context.getContentResolver(), values);
            }
        } else if (result == 2) {

            if (context != null) {

                ContentValues values = new ContentValues();
                values.put("subscription_id", 2);
                values.put("prepaid_months", 12);
                mRMRDbHelper.setUserProperties(context.getContentResolver(), values);
            }
        }

        // The user is read after the write above, so the refresh uses the same stored user id.
        RMRUser activeUser = mRMRDbHelper.getActiveUser(context.getContentResolver());

        // The server copy of the user replaces the local properties, so the values written just
        // above are only an interim state until this task returns.
        GetUserInfoTask getUserInfoTask = new GetUserInfoTask(context, activeUser.getUserId(), new TaskListener<RMRUser>() {

            @Override
            public void onTaskSuccess(RMRUser result) {

                mRMRDbHelper.setUserProperties(context.getContentResolver(), result.getContentValues());

                // The loading overlay shown in onProgressFinished is hidden here, on the final
                // step of a successful purchase.
                loadingLayout.setVisibility(View.GONE);
                dismiss();

                new PurchaseSuccessDialog(context).show();
            }

            // If the refresh fails or is cancelled, the dialog just closes; the subscription
            // values already written stay stored and no error dialog is shown.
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

        // A failed or cancelled PostPurchase hides the loading overlay, closes the dialog and
        // reports the error in its own dialog, in the same way as an error from the store
        // purchase.
        loadingLayout.setVisibility(View.GONE);
        dismiss();

        new PurchaseErrorDialog(context).show();
    }

    @Override
    public void onTaskCancelled() {

        loadingLayout.setVisibility(View.GONE);
        dismiss();

        new PurchaseErrorDialog(context).show();
    }
}
