/*
 * Shows a single prompt screen that closes when either its button or its close area is tapped.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quamevio.quamevio.R;

public class WorkoutNowDialog extends Dialog implements View.OnClickListener {

	public WorkoutNowDialog(Context context) {
		super(context, R.style.DialogSlideAnim);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_workout_now);

		TextView dawnButton = (TextView) findViewById(R.id.button_booyah);
		View closeWrapper = findViewById(R.id.close_wrapper);

		// One listener serves both views, because tapping either one has the same result.
		dawnButton.setOnClickListener(this);
		closeWrapper.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        // The tapped view is not checked, so any view using this listener just closes the dialog.
        dismiss();
	}
}
