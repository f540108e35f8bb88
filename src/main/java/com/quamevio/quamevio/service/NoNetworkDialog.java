/*
 * Shows a no-connection alert built by RMRUtils.buildDialog; its single button dismisses the
 * dialog and finishes the activity.
 */
package com.quamevio.quamevio.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.quamevio.quamevio.utils.RMRUtils;

public class NoNetworkDialog extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog.Builder alertDialogBuilder = RMRUtils.buildDialog(this, "No Connection Detected",
				"QuameVio requires an internet connection to rock your workout. Please check your signal and try again.");
		alertDialogBuilder.setPositiveButton("Will do", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Finishing the activity as well as the dialog leaves no empty activity on screen.
				finish();
			}
		});
		alertDialogBuilder.show();
	}
}
