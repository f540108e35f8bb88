/*
 * Announces new mixes and lets the user opt out of seeing it again. Every exit (the see button, a
 * tap on the background, Back) stores the checkbox state through setDialogPreference. The see
 * button also clears filters, marks new mixes as seen and switches the activity's view before
 * dismissing.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.quamevio.quamevio.activities.NavigationActivity;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.preferences.RMRPreferences;

public class NewMixesDialog extends Dialog implements android.view.View.OnClickListener {

	private NavigationActivity activity;
	/**
	 * Same object as activity; kept as Context for the preference calls.
	 */
	private Context context;
	private CheckBox checkboxShowAgain;

	/**
	 * The context must be a NavigationActivity, or the cast here throws.
	 */
	public NewMixesDialog(Context context) {
		super(context, R.style.DialogSlideAnim);
		this.context = context;
		activity = (NavigationActivity) context;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_new_mixes);

		RelativeLayout buttonSeeNewMixes = (RelativeLayout) findViewById(R.id.button_see_new_mixes);
		View modal = (View) findViewById(R.id.modal_background);
		checkboxShowAgain = (CheckBox) findViewById(R.id.checkbox_show_again);

		buttonSeeNewMixes.setOnClickListener(this);
		modal.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_see_new_mixes:
			// Filters are cleared before switching views, so the new view starts with no filters
			// applied.
			RMRPreferences.clearFilters(context);
			RMRPreferences.setNewMixesAvailable(context, false);
			activity.displayView(10);
			setDialogPreference();
			dismiss();
			break;
		case R.id.modal_background:
			setDialogPreference();
			dismiss();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back dismisses first, then the checkbox is read; the view still holds its state after
		// dismissal.
		super.onBackPressed();
		setDialogPreference();
	}

	/**
	 * Checked stores false for showing the dialog, unchecked stores true, so each exit overwrites
	 * any earlier choice.
	 */
	public void setDialogPreference() {
		if (checkboxShowAgain.isChecked()) {
			RMRPreferences.setShowNewMixesDialog(context, false);
		} else {
			RMRPreferences.setShowNewMixesDialog(context, true);
		}
	}
}
