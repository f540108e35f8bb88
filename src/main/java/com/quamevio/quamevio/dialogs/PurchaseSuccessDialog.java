package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quamevio.quamevio.R;

/**
 * Welcomes the user after a purchase went through.
 */
public class PurchaseSuccessDialog extends Dialog implements View.OnClickListener {

    public PurchaseSuccessDialog(Context context) {
        super(context, R.style.DialogSlideAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_message);

        ((TextView) findViewById(R.id.text_title)).setText("Welcome, Rockstar!");
        ((TextView) findViewById(R.id.text_message)).setText("Your purchase went through. Enjoy every mix, synced to your pace.");
        TextView ok = (TextView) findViewById(R.id.button_ok);
        ok.setText("Let's go");
        ok.setOnClickListener(this);
        findViewById(R.id.close_wrapper).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
