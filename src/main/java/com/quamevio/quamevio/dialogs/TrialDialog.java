/*
 * Offers the active user a free trial and confirms it once the account is refreshed. Pressing
 * start shows the loading overlay, posts the trial grant, and on success fetches user info through
 * userInfoTaskListener, which saves it locally, dismisses and opens a confirmation. Closing and
 * starting each log an analytics event. A failed or cancelled grant dismisses the dialog, while a
 * failed or cancelled refresh only hides the overlay and leaves the dialog open.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.GetUserInfoTask;
import com.quamevio.quamevio.tasks.PostGiveUserTrial;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.analytics.EventTracker;

import java.io.IOException;

import org.json.JSONException;

/**
 * Dialog offering the user a free trial; on start it grants the trial,
 * refreshes the user's info and shows a confirmation.
 */
public class TrialDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Held as an Activity because the tracking calls need its application.
	 */
	private Activity context;
	private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
	/**
	 * Assigned only when the trial button is clicked; every callback that hides it runs after that
	 * click.
	 */
	private RelativeLayout loadingLayout;

	/**
	 * Final step of the trial flow, reached only after the grant post succeeds.
	 */
	TaskListener<RMRUser> userInfoTaskListener = new TaskListener<RMRUser>() {
		@Override
		public void onTaskSuccess(RMRUser result) throws IOException, JSONException {
			mRMRDbHelper.setUserProperties(context.getContentResolver(), result.getContentValues());
			// Dismissed before hiding the overlay; the confirmation opens on the activity, not on
			// this dialog.
			TrialDialog.this.dismiss();
			loadingLayout.setVisibility(View.GONE);

			ConfirmationDialog confirmationDialog = new ConfirmationDialog(context);
			confirmationDialog.show();
		}

		@Override
		public void onTaskFailure(Exception errorDetails) {
			// Only the overlay is hidden, so the dialog stays open for another try or a close.
			loadingLayout.setVisibility(View.GONE);
		}

		@Override
		public void onTaskCancelled() {
			loadingLayout.setVisibility(View.GONE);
		}
	};

	public TrialDialog(Activity context) {
		super(context, R.style.DialogSlideAnim);
		this.context = context;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_trial);

		View buttonClose = findViewById(R.id.close_wrapper);
		RelativeLayout buttonTrial = (RelativeLayout) findViewById(R.id.button_start_trial);

		buttonClose.setOnClickListener(this);
		buttonTrial.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_wrapper:
			// Casts the application to RMRApplication for the tracker call.
			EventTracker.getInstance().trackEvent((RMRApplication) context.getApplication(), context,
					"Free Trial Modal: Cancel");
			this.dismiss();
			break;
		case R.id.button_start_trial:
			// inflate and size loading dialog
			loadingLayout = (RelativeLayout) findViewById(R.id.loading);

			ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
			// Same tint as the purchase dialog's spinner, applied before the overlay is shown.
			progressBar.getIndeterminateDrawable().setColorFilter(0xffe18d3c, PorterDuff.Mode.MULTIPLY);
			loadingLayout.setVisibility(View.VISIBLE);

			// Read fresh at click time; the same id is used for the grant and the later refresh.
			final RMRUser activeUser = mRMRDbHelper.getActiveUser(context.getContentResolver());

			PostGiveUserTrial postGiveUserTrial = new PostGiveUserTrial(context, new TaskListener<String>() {
				@Override
				public void onTaskSuccess(String result) throws IOException, JSONException {
					GetUserInfoTask getUserInfoTask = new GetUserInfoTask(context, userInfoTaskListener,
							activeUser.getUserId());
					getUserInfoTask.execute();
				}

				@Override
				public void onTaskFailure(Exception errorDetails) {
					TrialDialog.this.dismiss();
					loadingLayout.setVisibility(View.GONE);
				}

				@Override
				public void onTaskCancelled() {
					TrialDialog.this.dismiss();
					loadingLayout.setVisibility(View.GONE);
				}

			}, activeUser.getUserId());
			postGiveUserTrial.execute();

			// Logged as soon as the grant post is started, whatever its later outcome.
			EventTracker.getInstance().trackEvent((RMRApplication) context.getApplication(), context,
					"Free Trial Modal: Start Trial");
			break;
		}
	}
}
