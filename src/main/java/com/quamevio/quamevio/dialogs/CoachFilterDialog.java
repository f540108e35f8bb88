/*
 * One-time coach mark for the filter feature, shown as a transparent dialog with a styled speech
 * bubble. Tapping the bubble opens FilterDialog with the same dismiss listener, while tapping the
 * background only closes the coach mark. Either tap dismisses this dialog.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.interfaces.OnDialogDismiss;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.FontLoader;
import com.quamevio.quamevio.widgets.BubbleDrawable;

public class CoachFilterDialog extends Dialog {
    private Activity activity;
    private OnDialogDismiss dialogDismissListener;

    public CoachFilterDialog(Activity activity, OnDialogDismiss listener) {
        super(activity, R.style.FadeOutAnim);
        // The seen flag is stored at construction, before show or any tap, so it is already set
        // even if this dialog is never displayed.
        RMRPreferences.setSeenBubbleFilter(activity, true);
        this.activity = activity;
        this.dialogDismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_coach_filter);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // The font is loaded by name through FontLoader and is applied only to the bubble text.
        Typeface tf = FontLoader.getTypeFace(activity, "SourceSansPro-Semibold");
        findViewById(R.id.logoutBg1).setOnClickListener(coachListener);

        RelativeLayout bubble = (RelativeLayout) findViewById(R.id.bubble);
        TextView text1 = (TextView) findViewById(R.id.text_bubble);
        text1.setTypeface(tf);
        bubble.setOnClickListener(coachListener);

        BubbleDrawable drawableBg = new BubbleDrawable(3);
        drawableBg.setCornerRadius(14);
        drawableBg.setAlpha(240);
        drawableBg.setColor(
                activity.getResources().getColor(R.color.blue_dialogs)
        );
        drawableBg.setPadding(25, 25, 25, 25);

        // setBackground exists only from API 16 (Jelly Bean); older devices need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            bubble.setBackgroundDrawable(drawableBg);
        } else {
            bubble.setBackground(drawableBg);
        }
    }

    private View.OnClickListener coachListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the bubble opens the filter screen; a tap on the background view falls through
            // the switch, and both paths reach dismiss.
            switch (v.getId()) {
                case R.id.bubble:
                    FilterDialog filter = new FilterDialog(activity, dialogDismissListener);
                    filter.show();
                    break;
            }
            dismiss();
        }
    };

}
