package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quamevio.quamevio.R;

/**
 * Explains how to set the tempo by hand before the first use.
 */
public class StepsInstructionDialog extends Dialog implements View.OnClickListener {

    public StepsInstructionDialog(Context context) {
        super(context, R.style.DialogSlideAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_message);

        ((TextView) findViewById(R.id.text_title)).setText("Set your own tempo");
        ((TextView) findViewById(R.id.text_message)).setText("Pick the BPM you want to run at and the mix speeds up or slows down to match it, without changing its pitch.");
        TextView ok = (TextView) findViewById(R.id.button_ok);
        ok.setText("Got it");
        ok.setOnClickListener(this);
        findViewById(R.id.close_wrapper).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
