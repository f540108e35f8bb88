/*
 * Returns the layout and top image ids for the base dialog, and in onViewCreated it wires the skip
 * button to replace the owner activity with a new screen.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.utils.RMRUtils;

/**
 * Asks before the initial preferences are skipped; skipping leaves the wizard for the home screen.
 */
public class SkipFancyDialog extends BaseFancyDialog {

    public SkipFancyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onViewCreated() {
        findViewById(R.id.button_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getOwnerActivity returns an activity only if one was set on this dialog, so the
                // owner must be set before the button is tapped. The next screen is started before
                // the owner finishes.
                dismiss();
                Activity owner = getOwnerActivity();
                owner.startActivity(RMRUtils.getIntent(owner, null));
                owner.finish();
            }
        });
    }

    @Override
    protected int getViewResId() {
        return R.layout.dialog_skip;
    }

    @Override
    protected int getTopImageResId() {
        return R.drawable.ic_launcher;
    }
}
