/*
 * Offers premium yearly and monthly subscriptions in a dialog hosted by either a
 * MixContentActivity or a NavigationActivity. onCreate reads the active user, derives a price
 * point from the user's cohort ids, and starts in-app billing setup on the host's mHelper, setting
 * billingReady when setup succeeds. A purchase button launches the subscription flow with
 * SubscriptionProcess as its callback. SubscriptionProcess's listener then posts the purchase
 * through PostPurchase, which reports back to this dialog as a TaskListener. The dialog writes the
 * subscription locally, refreshes the user from the server and shows a success or error dialog.
 * Both show() and dismiss() turn off the show-interruption preference.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.MixContentActivity;
import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.callbacks.AddCohortListener;
import com.quamevio.quamevio.interfaces.SubscriptionListener;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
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

public class InterruptionDialog extends Dialog implements android.view.View.OnClickListener, TaskListener<Integer> {
    private final QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
    /**
     * Set only from the billing setup callback. Until it is true, both purchase buttons show
     * IllegalBillingStateDialog and return before anything else happens.
     */
    private boolean billingReady;
    private Context context;
    private RMRUser activeUser;
    private RelativeLayout loadingLayout;

    /**
     * The constructor sets at most one of these, chosen by the activity's type. onCreate and
     * onClick use contentActivity whenever mixContentActivity is null.
     */
    private MixContentActivity mixContentActivity;
    private NavigationActivity contentActivity;

    /**
     * Created at the end of onCreate. It supplies the yearly and monthly SKUs, is passed as the
     * purchase-finished callback to launchSubscriptionPurchaseFlow, and gives the subscription
     * type sent with PostPurchase.
     */
    private SubscriptionProcess mSubscriptionProcess;

    public InterruptionDialog(Activity activity) {
        super(activity, R.style.DialogSlideAnim);
        this.context = activity;

        if (activity instanceof MixContentActivity) {
            mixContentActivity = (MixContentActivity) activity;
        } else if (activity instanceof NavigationActivity) {
            contentActivity = (NavigationActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setContentView(R.layout.dialog_interruption);

        // activeUser can be null here. onCreate copes by using empty cohort ids, but onClick and
        // onTaskSuccess call methods on it directly, so they expect an active user.
        activeUser = mRMRDbHelper.getActiveUser(context.getContentResolver());

        View close_wrapper = findViewById(R.id.close_wrapper);
        ImageButton premium_yearly = findViewById(R.id.premium_year_button);
        ImageButton premium_monthly = findViewById(R.id.premium_month_button);
        loadingLayout = findViewById(R.id.loading);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.getIndeterminateDrawable().setColorFilter(0xffE18D3C, PorterDuff.Mode.MULTIPLY);

        String cohortIds = "";
        if (activeUser != null) cohortIds = activeUser.getCohortIds();
        // One price point sets the image level of both buttons, is given to SubscriptionProcess
        // and is sent with PostPurchase, so all three use the same value.
        final int pricePoint = RMRUtils.getPricePointValue(cohortIds);
        premium_yearly.setImageLevel(pricePoint);
        premium_monthly.setImageLevel(pricePoint);

        close_wrapper.setOnClickListener(this);
        premium_yearly.setOnClickListener(this);
        premium_monthly.setOnClickListener(this);
        findViewById(R.id.button_no_thanks).setOnClickListener(this);

        String base64EncodedPublicKey = context.getString(R.string.base_64_encoder_key);

        // The helper is stored on the host activity's mHelper, and the purchase launches in
        // onClick go through that same field. Setup is asynchronous, so billingReady becomes true
        // only later, when the callback reports success.
        if (mixContentActivity != null) {
            mixContentActivity.mHelper = new IabHelper(mixContentActivity, base64EncodedPublicKey);
            mixContentActivity.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d(getClass().getSimpleName(), "In-app Billing setup failed: " +
                                result);
                    } else {
                        // Hooray, IAB is fully set up!
                        Log.d(getClass().getSimpleName(), "In-app Billing is set up OK");
                        billingReady = true;
                    }
                }
            });
        } else {
            contentActivity.mHelper = new IabHelper(contentActivity, base64EncodedPublicKey);
            contentActivity.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d(getClass().getSimpleName(), "In-app Billing setup failed: " +
                                result);
                    } else {
                        // Hooray, IAB is fully set up!
                        Log.d(getClass().getSimpleName(), "In-app Billing is set up OK");
                        billingReady = true;
                    }
                }
            });
        }

        // Called when the subscription flow ends. On success, the purchase JSON goes to
        // PostPurchase with this dialog as listener, so the server's answer arrives in
        // onTaskSuccess, onTaskFailure or onTaskCancelled below.
        SubscriptionListener listener = new SubscriptionListener() {
            @Override
            public void onProgressBegan() {

            }

            @Override
            public void onProgressFinished(JSONObject purchase, boolean failed) {

                // The loading overlay covers the dialog while PostPurchase runs. The task
                // callbacks hide it again.
                loadingLayout.setVisibility(View.VISIBLE);


                if (!failed) {
                    new PostPurchase(context, InterruptionDialog.this, purchase, mSubscriptionProcess.getSubscriptionType(), pricePoint).execute();
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                    dismiss();
                    new PurchaseErrorDialog(context).show();
                }
            }
        };

        // Must exist before any purchase button is pressed, because onClick reads its SKUs and
        // passes it to the billing helper.
        mSubscriptionProcess = new SubscriptionProcess(context, pricePoint);
        mSubscriptionProcess.setSubscriptionListener(listener);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        RMRPreferences.setShowInterruption(context, false);
    }

    @Override
    public void onClick(View v) {
        boolean launched = false;
        int subscription = activeUser.getSubscriptionLevel();
        int months = activeUser.getPrepaidMonths();

        switch (v.getId()) {
            case R.id.premium_year_button:
                if (Connectivity.isConnected(context)) {
                    if (!billingReady) {
                        new IllegalBillingStateDialog(getContext()).show();
                        return;
                    }
                    // onTaskSuccess writes subscription_id 2 after a purchase. So, for example, a
                    // user at subscription 2 with 12 prepaid months gets the blocking alert here
                    // instead of a second purchase flow. Subscription 2 with 0 months goes on to
                    // the purchase.
                    if (subscription == 2 && months > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Error");
                        builder.setMessage("You cannot change your subscription until your current subscription is cancelled and expires.")
                                .setCancelable(false)
                                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                        launched = true;
                    } else {
                        if (mixContentActivity != null) {
                            try {
                                // Both plans pass the same request code and an empty developer
                                // payload. The yearly and monthly branches differ only in which
                                // SKU they pass.
                                mixContentActivity.mHelper.launchSubscriptionPurchaseFlow(
                                        mixContentActivity, mSubscriptionProcess.getYearlySKU(), 10001, mSubscriptionProcess, "");
                                launched = true;
                            } catch (IllegalStateException ex) {
                                mixContentActivity.mHelper.flagEndAsync();
                                launched = true;
                            }
                        } else {
                            try {
                                contentActivity.mHelper.launchSubscriptionPurchaseFlow(
                                        contentActivity, mSubscriptionProcess.getYearlySKU(), 10001, mSubscriptionProcess, "");
                                launched = true;
                            } catch (IllegalStateException ex) {
                                contentActivity.mHelper.flagEndAsync();
                                launched = true;
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, "You need network connection to purchase", Toast.LENGTH_LONG).show();
                    launched = true;
                }
                break;
            // Same steps as the yearly branch, except it uses getMonthlySKU.
            case R.id.premium_month_button:
                if (Connectivity.isConnected(context)) {
                    if (!billingReady) {
                        new IllegalBillingStateDialog(getContext()).show();
                        return;
                    }
                    if (subscription == 2 && months > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Error");
                        builder.setMessage("You cannot change your subscription until your current subscription is cancelled and expires.")
                                .setCancelable(false)
                                .setNegativeButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                        launched = true;
                    } else {
                        if (mixContentActivity != null) {
                            try {
                                mixContentActivity.mHelper.launchSubscriptionPurchaseFlow(
                                        mixContentActivity, mSubscriptionProcess.getMonthlySKU(), 10001, mSubscriptionProcess, "");
                                launched = true;
                            } catch (IllegalStateException ex) {
                                mixContentActivity.mHelper.flagEndAsync();
                                launched = true;
                            }
                        } else {
                            try {
                                contentActivity.mHelper.launchSubscriptionPurchaseFlow(
                                        contentActivity, mSubscriptionProcess.getMonthlySKU(), 10001, mSubscriptionProcess, "");
                                launched = true;
                            } catch (IllegalStateException ex) {
                                contentActivity.mHelper.flagEndAsync();
                                launched = true;
                            }
                        }
                    }
                } else {
                    Toast.makeText(context, "You need network connection to purchase", Toast.LENGTH_LONG).show();
                    launched = true;
                }
                break;
            case R.id.button_no_thanks:
                // Resumes playback on whichever host activity is set, then closes. The close area
                // below only closes.
                if (mixContentActivity != null)
                    mixContentActivity.play();
                else if (contentActivity != null)
                    contentActivity.play();
                dismiss();
                break;
            case R.id.close_wrapper:
                dismiss();
                break;
        }

        if (launched) {
            if (Connectivity.isConnected(context)) {
                // The user id comes from a fresh database read, not from activeUser.
                new PostAddUserCohort(context, new AddCohortListener(), mRMRDbHelper.getActiveUser(context.getContentResolver()).getUserId(), "26").execute();
            }
        }
    }

    @Override
    public void onTaskSuccess(Integer result) throws IOException, JSONException {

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

        // Fetches the user from the server and stores the returned properties. Only success shows
        // PurchaseSuccessDialog. A failed or cancelled refresh just hides the overlay and closes,
        // without the error dialog that the outer failure path shows.
        new GetUserInfoTask(context, activeUser.getUserId(), new TaskListener<RMRUser>() {
            @Override
            public void onTaskSuccess(RMRUser result) throws IOException, JSONException {
                mRMRDbHelper.setUserProperties(context.getContentResolver(), result.getContentValues());
                loadingLayout.setVisibility(View.GONE);
                dismiss();
                new PurchaseSuccessDialog(context).show();
            }

            @Override
            public void onTaskFailure(Exception e) {
                loadingLayout.setVisibility(View.GONE);
                dismiss();
            }

            @Override
            public void onTaskCancelled() {
                loadingLayout.setVisibility(View.GONE);
                dismiss();
            }
        }).execute();
    }

    @Override
    public void onTaskFailure(Exception e) {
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

    @Override
    public void show() {
        super.show();

        RMRPreferences.setShowInterruption(context, false);
    }
}
