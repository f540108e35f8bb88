/*
 * Base dialog that builds a shared frame (transparent window, top image, close button and content
 * area) and fills it with a layout chosen by the subclass. Every constructor runs init, which
 * inflates the subclass layout and top image into the frame, wires the close button to dismiss,
 * and finally calls onViewCreated so the subclass can set up its own views.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.quamevio.quamevio.R;

public abstract class BaseFancyDialog extends Dialog {

    private AppCompatActivity activity;

    public BaseFancyDialog(Context context) {
        super(context);
        init(context);
    }

    public BaseFancyDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected BaseFancyDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * Null when the dialog was built from a context that is not an AppCompatActivity.
     */
    public AppCompatActivity getActivity() {
        return this.activity;
    }

    /**
     * Runs inside the superclass constructor chain, so the abstract hooks are called before any
     * subclass field initializer or constructor body has run, and they must not rely on subclass
     * fields.
     */
    private void init(Context context) {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        setContentView(R.layout.dialog_base_fancy);

        LinearLayout modalLayout = (LinearLayout) findViewById(R.id.modalLayout);

        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }

        View view;
        if (activity != null) {
            // Passing modalLayout as the parent with attachToRoot false keeps the inflated root's
            // layout params; the fallback with a null parent drops them.
            view = activity.getLayoutInflater().inflate(getViewResId(), modalLayout, false);
        } else {
            view = View.inflate(context, getViewResId(), null);
        }
        modalLayout.addView(view);

        ImageView topImage = (ImageView) findViewById(R.id.dialogImageTop);
        topImage.setImageResource(getTopImageResId());

        // Setting up Close Button
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        onViewCreated();
    }

    protected abstract void onViewCreated();

    protected abstract int getViewResId();

    protected abstract int getTopImageResId();
}
