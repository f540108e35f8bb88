/*
 * Shows an upsell dialog that offers yearly and monthly premium subscriptions, then runs the
 * purchase through in-app billing and back-end tasks. onCreate sets up the activity's shared
 * IabHelper and a SubscriptionProcess. When the store purchase finishes, the SubscriptionProcess
 * listener posts the receipt through PostPurchase, with this dialog as its TaskListener.
 * onTaskSuccess stores the new subscription level, refreshes the user through GetUserInfoTask, and
 * closes the dialog with a success dialog; failure or cancellation closes it with an error dialog.
 * The close button, the back key and the task callbacks record the "show again" checkbox through
 * setDialogPreference.
 */
package com.quamevio.quamevio.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.interfaces.SubscriptionListener;
import com.quamevio.quamevio.callbacks.AddCohortListener;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.GetUserInfoTask;
import com.quamevio.quamevio.tasks.PostAddUserCohort;
import com.quamevio.quamevio.tasks.PostPurchase;
import com.quamevio.quamevio.tasks.SubscriptionProcess;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.RMRUtils;
import com.quamevio.quamevio.utils.purchase.IabHelper;
import com.quamevio.quamevio.utils.purchase.IabResult;

import java.io.IOException;

import org.json.JSONObject;

public class PositiveCommentDialog extends Dialog implements View.OnClickListener, TaskListener<Integer>{

	private NavigationActivity activity;
	private CheckBox checkBoxShowAgain;
	private SubscriptionListener mPurchaseFinishedListener;
	private SubscriptionProcess mSubscriptionProcess;
	private RelativeLayout loadingLayout;
	/**
	 * Stays false until the startSetup callback reports success; while it is false, both purchase
	 * buttons refuse to launch a purchase.
	 */
	private boolean billingReady;
	/**
	 * Computed once in onCreate from the stored cohorts and reused for the button images,
	 * SubscriptionProcess and PostPurchase, so all of them use the same tier.
	 */
	private int priceLevel;


	public PositiveCommentDialog(NavigationActivity activity)
	{

		super(activity, R.style.DialogSlideAnim);
		this.activity = activity;

	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dialog_positive_comment);

		View buttonClose = (View) findViewById(R.id.close_wrapper);

		priceLevel = RMRUtils.getPricePointValue(RMRPreferences.getUserCohorts(activity));
		ImageButton buttonYear = (ImageButton) findViewById(R.id.premium_year_button);
		ImageButton buttonMonth = (ImageButton) findViewById(R.id.premium_month_button);
		// The same level on both drawables makes the yearly and monthly buttons show images for
		// one tier.
		buttonYear.setImageLevel(priceLevel);
		buttonMonth.setImageLevel(priceLevel);

		checkBoxShowAgain = (CheckBox) findViewById(R.id.checkbox_show_again);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.getIndeterminateDrawable().setColorFilter(0xffe18d3c, PorterDuff.Mode.MULTIPLY);

		buttonClose.setOnClickListener(this);	
		buttonYear.setOnClickListener(this);
		buttonMonth.setOnClickListener(this);

		String base64EncodedPublicKey = activity.getString(R.string.base_64_encoder_key);

		// Stored on the activity rather than on this dialog, so it replaces any helper the
		// activity held; both purchase buttons use it.
		activity.mHelper = new IabHelper(activity, base64EncodedPublicKey);

		// Start set up
		activity.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// Setup finishes asynchronously, so until this callback runs billingReady keeps
				// its default false, and early taps get the wait alert.
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(getClass().getSimpleName(), "In-app Billing setup failed: " + result);
					billingReady = false;
				} else {
					// Hooray, IAB is fully set up.
					Log.d(getClass().getSimpleName(), "In-app Billing is set up OK");
					billingReady = true;
				}

			}
		});


		mPurchaseFinishedListener = new SubscriptionListener()
		{

			@Override
			public void onProgressBegan() {
			}

			@Override
			public void onProgressFinished(JSONObject jReceipt, boolean isFailure) {

				// The loading overlay stays up while PostPurchase and then GetUserInfoTask run;
				// only the task callbacks below hide it.
				loadingLayout.setVisibility(View.VISIBLE);

				// On a failed store purchase the dialog closes without posting a receipt and
				// without saving the checkbox preference.
				if (isFailure) {
					loadingLayout.setVisibility(View.VISIBLE);
					dismiss();
					PurchaseErrorDialog purchaseErrorDialog = new PurchaseErrorDialog(activity);
					purchaseErrorDialog.show();
					return;
				}

				// This dialog receives PostPurchase's Integer result through onTaskSuccess,
				// onTaskFailure or onTaskCancelled.
				PostPurchase postPurchase = new PostPurchase(activity, PositiveCommentDialog.this, jReceipt, mSubscriptionProcess.getSubscriptionType(), priceLevel);
				postPurchase.execute();

			}

		};

		// Created after the listener so that the listener can be attached; this same object is
		// passed as the finish callback to launchSubscriptionPurchaseFlow.
		mSubscriptionProcess = new SubscriptionProcess(activity, priceLevel);
		mSubscriptionProcess.setSubscriptionListener(mPurchaseFinishedListener);

	}

	/**
	 * The alert is not cancelable, so only its button closes it.
	 */
	public void showIllegalBillingStateAlert() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		alertDialogBuilder.setTitle("Error");

		// set dialog message
		alertDialogBuilder
		.setMessage("Please wait a few more seconds until billing is finished setting up, then try again..")
		.setCancelable(false)
		.setNegativeButton("Okay",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	@Override
	public void onClick(View view) {

		// Set only by the two purchase buttons, so the close button never triggers the cohort post
		// at the end.
		boolean clickedPaymentOption = false;

		// Read fresh on each click; level 2 with more than zero prepaid months blocks a new
		// purchase. For example, after a yearly purchase onTaskSuccess stores level 2 and 12
		// months, so a later tap shows the error alert.
		int accessLevel = RMRPreferences.getUserSubscriptionLevel(activity);
		int subscriptionMonths = RMRPreferences.getUserPrepaidMonths(activity);

		switch(view.getId()) {

		case R.id.close_wrapper:

			setDialogPreference();
			dismiss();

			break;

		case R.id.premium_year_button:

			clickedPaymentOption = true;

			if (RMRUtils.hasNetworkConnection(activity))  {

				// Returning here also skips the cohort post at the end of the method.
				if(!billingReady) {
					showIllegalBillingStateAlert();
					return;
				}

				if(accessLevel == 2 && subscriptionMonths > 0) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

					alertDialogBuilder.setTitle("Error");

					// set dialog message
					alertDialogBuilder
					.setMessage("You cannot change your subscription until your current subscription is cancelled and expires.")
					.setCancelable(false)
					.setNegativeButton("Okay",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();

				}
				else {

					
					// IabHelper throws IllegalStateException while another async operation is in
					// progress; flagEndAsync clears that state so the next tap can launch, but
					// this tap starts no purchase.
					try {

						activity.mHelper.launchSubscriptionPurchaseFlow(activity, mSubscriptionProcess.getYearlySKU(), 10001, mSubscriptionProcess, "");

					} catch (IllegalStateException e) {

						activity.mHelper.flagEndAsync();

					} 
				}

			} else {

				Toast.makeText(activity, "You need network connection to purchase", Toast.LENGTH_LONG).show();

			}

			break;

		case R.id.premium_month_button:

			clickedPaymentOption = true;

			if (RMRUtils.hasNetworkConnection(activity)) {

				if(!billingReady) {
					showIllegalBillingStateAlert();
					return;
				}

				if(accessLevel == 2 && subscriptionMonths > 0) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

					alertDialogBuilder.setTitle("Error");

					// set dialog message
					alertDialogBuilder
					.setMessage("You cannot change your subscription until your current subscription is cancelled and expires.")
					.setCancelable(false)
					.setNegativeButton("Okay",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();

				}
				else {

					try {

						// Same flow as the yearly button, differing only in the SKU.
						activity.mHelper.launchSubscriptionPurchaseFlow(activity, mSubscriptionProcess.getMonthlySKU(), 10001, mSubscriptionProcess, "");

					} catch (IllegalStateException e) {

						activity.mHelper.flagEndAsync();

					}
				}


			} else {

				Toast.makeText(activity, "You need network connection to purchase", Toast.LENGTH_LONG).show();

			}

			break;
		}

		// Network is checked again here. The blocked-subscription branch does not return, so the
		// cohort is still posted after that alert.
		if (clickedPaymentOption && RMRUtils.hasNetworkConnection(activity)) {

			PostAddUserCohort postAddUserCohort = new PostAddUserCohort(activity, new AddCohortListener(), Integer.parseInt(RMRPreferences.getUserId(activity)), "18");
			postAddUserCohort.execute();

		}

	}

	@Override
	public void onBackPressed()
	{
		// The checkbox view remains readable after the dialog is cancelled, so the preference is
		// still saved on back.
		super.onBackPressed();

		setDialogPreference();

	}

	public void setDialogPreference() {

		// A checked box means "don't show again", so the stored flag is always the inverse of the
		// checkbox state.
		if (checkBoxShowAgain.isChecked()) {

			RMRPreferences.setShowPositiveCommentDialog(activity, false);

		} else {

			RMRPreferences.setShowPositiveCommentDialog(activity, true);

		}
	}


	@Override
	public void onTaskSuccess(Integer multiplier) throws IOException {

		// A multiplier of 1 stores one prepaid month and 2 stores twelve, both at level 2. Any
		// other value changes neither, but the user info is still refreshed.
		if(multiplier == 1) {

			if (activity != null) {

				RMRPreferences.setUserSubscriptionLevel(activity, 2);
				RMRPreferences.setUserPrepaidMonths(activity, 1);

			}
		}
		else if (multiplier == 2) {

			if (activity != null) {

				RMRPreferences.setUserSubscriptionLevel(activity, 2);
				RMRPreferences.setUserPrepaidMonths(activity, 12);
			}
		}


		// The menu rebuild and view switch run only after the refreshed user has been written to
		// preferences.
		GetUserInfoTask getUserInfoTask = new GetUserInfoTask(activity, new TaskListener<RMRUser>() {

			@Override
			public void onTaskSuccess(RMRUser rmrUser) throws IOException {		

				RMRPreferences.setUserProperties(activity, rmrUser);

				loadingLayout.setVisibility(View.GONE);
				setDialogPreference();
				dismiss();

				activity.fillMenuOptions();
				activity.displayView(4);

				PurchaseSuccessDialog purchaseSuccessDialog = new PurchaseSuccessDialog(activity);
				purchaseSuccessDialog.show();

			}

			@Override
			public void onTaskFailure(Exception e) {

				// If the refresh fails, the dialog still closes after a successful purchase,
				// without showing either result dialog.
				loadingLayout.setVisibility(View.GONE);
				setDialogPreference();
				dismiss();

			}

			@Override
			public void onTaskCancelled() {

				loadingLayout.setVisibility(View.GONE);
				setDialogPreference();
				dismiss();

			}

		}, Integer.parseInt(RMRPreferences.getUserId(activity)));

		getUserInfoTask.execute();		
	}

	@Override
	public void onTaskFailure(Exception e) {

		// PostPurchase failed: the overlay is hidden and the preference saved before the error
		// dialog replaces this one.
		loadingLayout.setVisibility(View.GONE);
		setDialogPreference();
		dismiss();
		PurchaseErrorDialog purchaseErrorDialog = new PurchaseErrorDialog(activity);
		purchaseErrorDialog.show();
	}

	@Override
	public void onTaskCancelled() {

		// A cancelled post is handled the same as a failure, with the error dialog shown.
		loadingLayout.setVisibility(View.GONE);
		setDialogPreference();
		dismiss();
		PurchaseErrorDialog purchaseErrorDialog = new PurchaseErrorDialog(activity);
		purchaseErrorDialog.show();

	}

}
