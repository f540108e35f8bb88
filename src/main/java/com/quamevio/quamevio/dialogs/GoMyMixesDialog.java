package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.NavigationActivity;

/**
 * Confirms that a mix was added to the favourites, and offers to open them.
 */
public class GoMyMixesDialog extends Dialog implements View.OnClickListener {

    private final Context context;

    public GoMyMixesDialog(Context context) {
        super(context, R.style.DialogSlideAnim);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_message);

        ((TextView) findViewById(R.id.text_title)).setText("Added to My Mixes");
        ((TextView) findViewById(R.id.text_message)).setText("The mix is in your favourites now.");
        TextView goButton = (TextView) findViewById(R.id.button_ok);
        goButton.setText("Go to My Mixes");
        goButton.setOnClickListener(this);
        findViewById(R.id.close_wrapper).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.button_ok) {
            Intent intent = new Intent(context, NavigationActivity.class);
            intent.putExtra("display_fragment", 2);
            context.startActivity(intent);
        }
    }
}
