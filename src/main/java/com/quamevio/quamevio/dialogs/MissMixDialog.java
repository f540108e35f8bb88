/*
 * Shows a subscription offer priced by the active user's cohort and drives the purchase through to
 * a refreshed account. onCreate reads the user, sets the price point as the image level on both
 * buttons, starts billing setup on the activity's shared helper and wires a SubscriptionProcess to
 * an inner listener. A purchase click launches the billing flow with the yearly or monthly SKU;
 * the receipt that SubscriptionProcess reports is sent by PostPurchase, which calls back into this
 * dialog's own TaskListener methods. On success the subscription is written locally, user info is
 * fetched again, and the dialog dismisses and opens a success dialog. onCreate must run before any
 * click, because onClick needs activeUser, the helper and mSubscriptionProcess.
 */
package com.quamevio.quamevio.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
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

import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.R;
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
 * Dialog offering a premium subscription (monthly or yearly) at the user's
 * price point. Selecting a payment option also records the user's cohort.
 * The user can either purchase the content or close the modal.
 */
public class MissMixDialog extends Dialog implements android.view.View.OnClickListener, TaskListener<Integer> {

	/**
	 * Host activity; its mHelper field holds the billing helper that onCreate replaces, and it
	 * supplies the content resolver and the navigation used after a purchase.
	 */
	private NavigationActivity activity;
	private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
	/**
	 * Overlay made visible when a receipt arrives and hidden when the purchase post or the user
	 * refresh ends.
	 */
	private RelativeLayout loadingLayout;

	/**
	 * Read once in onCreate; onClick tests its level and prepaid months, and the refresh after
	 * purchase uses its id.
	 */
	private RMRUser activeUser;

	/**
	 * Set only in the billing setup callback and false until that callback reports success, so
	 * early clicks get the wait alert instead of a purchase.
	 */
	private boolean billingReady;

	private SubscriptionListener subscriptionListener;
	/**
	 * Holds the SKUs, receives the billing flow result and reports it through
	 * subscriptionListener.
	 */
	private SubscriptionProcess mSubscriptionProcess;

	public MissMixDialog(NavigationActivity activity) {
		super(activity, R.style.DialogSlideAnim);
		this.activity = activity;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_miss_mix);

		// The user must exist here, since the price point below reads its cohort ids straight
		// away.
		activeUser = mRMRDbHelper.getActiveUser(activity.getContentResolver());

		View buttonClose = findViewById(R.id.close_wrapper);
		ImageButton buttonPremiumYear = (ImageButton) findViewById(R.id.premium_year_button);
		ImageButton buttonPremiumMonth = (ImageButton) findViewById(R.id.premium_month_button);

		// inflate and size loading dialog
		loadingLayout = (RelativeLayout) findViewById(R.id.loading);

		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.getIndeterminateDrawable().setColorFilter(0xffe18d3c, PorterDuff.Mode.MULTIPLY);

		// One value drives the button artwork (via image level), the SubscriptionProcess and the
		// later PostPurchase, so all three stay on the same price.
		final int pricePoint = RMRUtils.getPricePointValue(activeUser.getCohortIds());
		buttonPremiumYear.setImageLevel(pricePoint);
		buttonPremiumMonth.setImageLevel(pricePoint);

		buttonClose.setOnClickListener(this);
		buttonPremiumYear.setOnClickListener(this);
		buttonPremiumMonth.setOnClickListener(this);

		/** In-App Billing **/
		String base64EncodedPublicKey = activity.getString(R.string.base_64_encoder_key);
		// Setup is asynchronous, so billingReady changes only when the callback below runs,
		// possibly after the user can already click.
		activity.mHelper = new IabHelper(activity, base64EncodedPublicKey);
		activity.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					billingReady = false;
					Log.e(this.getClass().getSimpleName(), "In-app Billing setup failed: " + result);
				} else {
					billingReady = true;
					Log.e(this.getClass().getSimpleName(), "In-app Billing is set up OK");
				}
			}
		});

		/** Subscribing **/
		subscriptionListener = new SubscriptionListener() {

			@Override
			public void onProgressBegan() {
			}

			@Override
			public void onProgressFinished(JSONObject jReceipt, boolean isFailure) {
				// The overlay covers the purchase post; on failure the dialog is dismissed at once
				// and an error dialog replaces it.
				loadingLayout.setVisibility(View.VISIBLE);

				if (!isFailure) {
					// This dialog is the task listener, so the post's outcome arrives in
					// onTaskSuccess, onTaskFailure or onTaskCancelled below.
					PostPurchase postPurchase = new PostPurchase(activity, MissMixDialog.this, jReceipt,
							mSubscriptionProcess.getSubscriptionType(), pricePoint);
					postPurchase.execute();
				} else {
					loadingLayout.setVisibility(View.VISIBLE);
					MissMixDialog.this.dismiss();

					PurchaseErrorDialog purchaseErrorDialog = new PurchaseErrorDialog(activity);
					purchaseErrorDialog.show();
				}

			}
		};

		mSubscriptionProcess = new SubscriptionProcess(activity, pricePoint);

		// The listener is attached after construction, so any result reported by the process
		// reaches the receipt handling above.
		mSubscriptionProcess.setSubscriptionListener(subscriptionListener);
	}

	/**
	 * Non-cancelable alert for purchase clicks made before billing setup succeeds; only its button
	 * closes it.
	 */
	public void showIllegalBillingStateAlert() {
		// Create Alert Dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		alertDialogBuilder.setTitle("Error");
		alertDialogBuilder
				.setMessage("Please wait a few more seconds until billing is finished setting up, then try again..")
				.setCancelable(false)
				.setNegativeButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Taken from the user cached in onCreate, not reread, so a subscription bought since then
		// is not seen here.
		int accessLevel = activeUser.getSubscriptionLevel();
		int subscriptionMonths = activeUser.getPrepaidMonths();
		boolean clickedPaymentOption = false;

		switch (v.getId()) {
		case R.id.close_wrapper:
			this.dismiss();
			break;
		case R.id.premium_year_button:
			clickedPaymentOption = true;
			if (Connectivity.isConnected(activity)) {
				// ensure that billing is setup and ready to purchase
				if (!billingReady) {
					showIllegalBillingStateAlert();
					return;
				} else {
					// A purchase is blocked only for level 2 with prepaid months left; level 2
					// with 0 months, or level 1 with 12 months, still proceeds.
					if (accessLevel != 2 || subscriptionMonths <= 0) {
						try {
							activity.mHelper.launchSubscriptionPurchaseFlow(activity, mSubscriptionProcess.getYearlySKU(),
									10001, mSubscriptionProcess, "");
						} catch (IllegalStateException e) {
							// If the helper throws IllegalStateException, flagEndAsync is called
							// on it and no message is shown; the cohort post below still runs.
							activity.mHelper.flagEndAsync();
						}
					} else {
						// Create Alert Dialog
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

						alertDialogBuilder.setTitle("Error");
						alertDialogBuilder
								.setMessage(
										"You cannot change your subscription until your current subscription is cancelled and expires.")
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
			} else {
				Toast.makeText(activity, "You need network connection to purchase", Toast.LENGTH_LONG).show();
			}

			break;

		// Same checks as the yearly case, launching with the monthly SKU.
		case R.id.premium_month_button:
			clickedPaymentOption = true;
			if (Connectivity.isConnected(activity)) {
				// ensure that billing is setup and ready to purchase
				if (!billingReady) {
					showIllegalBillingStateAlert();
					return;
				} else {
					if (accessLevel != 2 || subscriptionMonths <= 0) {
						try {
							activity.mHelper.launchSubscriptionPurchaseFlow(activity, mSubscriptionProcess.getMonthlySKU(),
									10001, mSubscriptionProcess, "");
						} catch (IllegalStateException e) {
							activity.mHelper.flagEndAsync();
						}
					} else {
						// Create Alert Dialog
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

						alertDialogBuilder.setTitle("Error");
						alertDialogBuilder
								.setMessage(
										"You cannot change your subscription until your current subscription is cancelled and expires.")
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
			} else {
				Toast.makeText(activity, "You need network connection to purchase", Toast.LENGTH_LONG).show();
			}
			break;
		}
		
		// save cohort for tracking (do this regardless of whether or not inapp
		// purchase works out)
		if (clickedPaymentOption && (Connectivity.isConnected(activity))) {
			AddCohortListener myAddCohortListener = new AddCohortListener();
			PostAddUserCohort postAddUserCohort= new PostAddUserCohort(activity, myAddCohortListener, mRMRDbHelper
					.getActiveUser(activity.getContentResolver()).getUserId(), "26" );
			postAddUserCohort.execute();
		}
	}

	/**
	 * user's purchase
	 */
	@Override
	public void onTaskSuccess(Integer result) throws IOException, JSONException {
		// Result 1 stores one prepaid month, 2 stores twelve, both with subscription_id 2; any
		// other value writes nothing locally but still triggers the refresh.
		if (result == 1) // monthly
		{
			if (activity != null) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("subscription_id", 2);
				contentValues.put("prepaid_months", 1);
				mRMRDbHelper.setUserProperties(activity.getContentResolver(), contentValues);
			}
		} else if (result == 2) // yearly
		{
			if (activity != null) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("subscription_id", 2);
				contentValues.put("prepaid_months", 12);
				mRMRDbHelper.setUserProperties(activity.getContentResolver(), contentValues);
			}
		}

		// Server user info then overwrites the local properties; only its success navigates and
		// shows the success dialog, while failure or cancel just hides the overlay and dismisses
		// without an error dialog.
		GetUserInfoTask getUserInfoTask = new GetUserInfoTask(activity, new TaskListener<RMRUser>() {

			@Override
			public void onTaskSuccess(RMRUser result) throws IOException, JSONException {
				mRMRDbHelper.setUserProperties(activity.getContentResolver(), result.getContentValues());

				// dismiss modals related to not-yet-having-premium
				loadingLayout.setVisibility(View.GONE);
				MissMixDialog.this.dismiss();
				
				activity.fillMenuOptions();
				activity.displayView(5);

				PurchaseSuccessDialog purchaseSuccessDialog = new PurchaseSuccessDialog(activity);
				purchaseSuccessDialog.show();
			}

			@Override
			public void onTaskFailure(Exception errorDetails) {
				loadingLayout.setVisibility(View.GONE);
				MissMixDialog.this.dismiss();
			}

			@Override
			public void onTaskCancelled() {
				loadingLayout.setVisibility(View.GONE);
				MissMixDialog.this.dismiss();
			}
		}, activeUser.getUserId());
		getUserInfoTask.execute();
	}

	@Override
	public void onTaskFailure(Exception errorDetails) {
		// A failed or cancelled purchase post hides the overlay, dismisses this dialog and shows
		// the purchase error dialog.
		loadingLayout.setVisibility(View.GONE);
		MissMixDialog.this.dismiss();

		PurchaseErrorDialog purchaseErrorDialog = new PurchaseErrorDialog(activity);
		purchaseErrorDialog.show();
	}

	@Override
	public void onTaskCancelled() {
		loadingLayout.setVisibility(View.GONE);
		MissMixDialog.this.dismiss();

		PurchaseErrorDialog purchaseErrorDialog = new PurchaseErrorDialog(activity);
		purchaseErrorDialog.show();
	}
}
