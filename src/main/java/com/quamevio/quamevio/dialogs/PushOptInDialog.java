/*
 * Asks the user whether to allow push notifications and saves the answer with
 * RMRPreferences.setAllowNotifications. Building the dialog already records that the opt-in was
 * shown, even if show is never called. onCreate picks one of two layouts from the active user's
 * cohort ids, and both layouts must contain the yes, not-now and close views because they are
 * wired the same way. Yes stores true; not now, close and back all store false.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.RMRUtils;

public class PushOptInDialog extends Dialog implements View.OnClickListener{
	
	private Context context;
	private Activity activity;
	private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();
	
	public PushOptInDialog(Context context) {
		super(context, R.style.DialogSlideAnim);
		this.context = context;
		// The context must be an Activity, or this cast throws ClassCastException; the activity is
		// needed for its ContentResolver in onCreate.
		activity = (Activity) context;
		
		
		RMRPreferences.setShownPushOptIn(context, true);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A transparent window background leaves only the layout's own drawing visible around the
		// content.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		boolean showConfirmationDialog = false;
		
		// Users in cohort 59 see the confirmation layout instead
		if( RMRUtils.valueInString(mRMRDbHelper.getActiveUser(activity.getContentResolver()).getCohortIds(), "59") ) {
			showConfirmationDialog = true;
		}
		
		if(showConfirmationDialog) {
			setContentView(R.layout.dialog_opt_in_confirmation);
		} else {
			setContentView(R.layout.dialog_push_opt_in);
		}
		
		TextView yesButton = (TextView)this.findViewById(R.id.button_yes);
		TextView noButton = (TextView)this.findViewById(R.id.text_not_now);
		View closeButton = (View)this.findViewById(R.id.close_wrapper);
		
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the dialog through the default handling and also records a refusal, the same
		// as "not now".
		super.onBackPressed();
		setDialogPreference(false);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
			case R.id.button_yes:
				setDialogPreference(true);
				this.dismiss();
				break;
			
			case R.id.text_not_now:
			case R.id.close_wrapper:
				setDialogPreference(false);
				this.dismiss();
				break;
		}
	}
	
	/**
	 * Both branches only store the flag; the dismiss calls live in onClick, so calling this alone
	 * leaves the dialog open.
	 */
	public void setDialogPreference(boolean enableNotifications) {
		
		if(enableNotifications) {
			
			RMRPreferences.setAllowNotifications(context, true);
			
		} 
		else {
			
			RMRPreferences.setAllowNotifications(context, false);
		}
		
	}

}
