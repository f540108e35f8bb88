/*
 * An alert shown when a purchase is tried before billing setup has finished. Each call to show()
 * fills in a fixed title, a message and a single button before displaying it.
 */
package com.quamevio.quamevio.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class IllegalBillingStateDialog extends AlertDialog {
	public IllegalBillingStateDialog(Context context) {
		super(context);
	}

	protected IllegalBillingStateDialog(Context context, int theme) {
		super(context, theme);
	}

	protected IllegalBillingStateDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	public void show() {
		setTitle("Error");
		setMessage("Please wait a few more seconds until billing is finished setting up, then try again..");
		// With cancel disabled, the back key and outside taps do nothing. The "Okay" button is the
		// way out: AlertDialog buttons dismiss on click even with the empty listener below.
		setCancelable(false);
		setButton(BUTTON_NEGATIVE, "Okay", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {}

		});

		super.show();
	}
}
