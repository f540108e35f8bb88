package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quamevio.quamevio.R;

/**
 * Tells the user that a purchase did not go through.
 */
public class PurchaseErrorDialog extends Dialog implements View.OnClickListener {

    public PurchaseErrorDialog(Context context) {
        super(context, R.style.DialogSlideAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_message);

        ((TextView) findViewById(R.id.text_title)).setText("Purchase failed");
        ((TextView) findViewById(R.id.text_message)).setText("We could not complete your purchase. You have not been charged; please try again later.");
        TextView ok = (TextView) findViewById(R.id.button_ok);
        ok.setText("OK");
        ok.setOnClickListener(this);
        findViewById(R.id.close_wrapper).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
