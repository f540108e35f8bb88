/*
 * Asks whether the current mix is finished and, if so, passes that to the caller. "Yes" closes the
 * dialog, calls finishMixFromDialog on the supplied interface and then records the mix as finished
 * in preferences, while "not yet" only closes it.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.interfaces.FinishMixInterface;
import com.quamevio.quamevio.preferences.RMRPreferences;

public class WorkoutCompletedDialog extends Dialog {

    private FinishMixInterface finishMixInterface;

	/**
	 * The interface is held for the dialog's lifetime and is called only from the yes button.
	 */
	public WorkoutCompletedDialog(Context context, FinishMixInterface finishMixInterface) {
		super(context, R.style.DialogSlideAnim);
        this.finishMixInterface = finishMixInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.workout_completed_dialog);

        RelativeLayout yesButton = (RelativeLayout) findViewById(R.id.yes_button);
        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs, and the preference is written only
                // after finishMixFromDialog returns.
                dismiss();
                finishMixInterface.finishMixFromDialog();
                RMRPreferences.setMixFinished(getContext(), true);
            }
        });
        RelativeLayout notYetButton = (RelativeLayout) findViewById(R.id.not_yet_button);
        notYetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
	}
}
