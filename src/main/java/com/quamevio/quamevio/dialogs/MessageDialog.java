/*
 * Keeps the title, message and button text from the constructor and applies them to the
 * dialog_message layout when the dialog is created. Clicks on the OK button and the close area
 * both go to one handler that dismisses the dialog, and subclasses can extend that handler.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quamevio.quamevio.R;

/**
 * A dialog with a title, a message and one button; the button and the close area dismiss it.
 */
public class MessageDialog extends Dialog implements View.OnClickListener {

    private final String title;
    private final String message;
    private final String button;

    public MessageDialog(Context context, String title, String message, String button) {
        super(context, R.style.DialogSlideAnim);
        this.title = title;
        this.message = message;
        this.button = button;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A color value of 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_message);

        ((TextView) findViewById(R.id.text_title)).setText(title);
        ((TextView) findViewById(R.id.text_message)).setText(message);
        TextView ok = (TextView) findViewById(R.id.button_ok);
        ok.setText(button);
        ok.setOnClickListener(this);
        findViewById(R.id.close_wrapper).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A subclass that overrides this should call super, or its clicks will no longer close the
        // dialog.
        dismiss();
    }
}
