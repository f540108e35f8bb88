/*
 * Shows a popup built from the dialog_get_moving layout over a transparent window. Both the "got
 * it" button and the close area go to one click handler, which saves the steps-tutorial flag in
 * preferences only when the checkbox is ticked, and then dismisses.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.preferences.RMRPreferences;

public class GetMovingDialog extends Dialog implements android.view.View.OnClickListener {
    private final Context context;

    public GetMovingDialog(Context context) {
        super(context, R.style.DialogSlideAnim);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Color 0 is fully transparent, so only what the layout draws shows, not the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));


        setContentView(R.layout.dialog_get_moving);

        TextView got_it = findViewById(R.id.button_got_it);
        View close_wrapper = findViewById(R.id.close_wrapper);

        got_it.setOnClickListener(this);
        close_wrapper.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The checkbox is read when either control is clicked, so whatever state the user left it
        // in at that moment decides whether the flag is saved.
        CheckBox showAgain = findViewById(R.id.checkbox_show_again);

        if (showAgain.isChecked()) {
            RMRPreferences.setSeenStepsTutorial(context, true);
        }

        dismiss();
    }
}
