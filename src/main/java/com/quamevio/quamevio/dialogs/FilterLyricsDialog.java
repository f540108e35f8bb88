/*
 * Multi-select filter for explicit lyrics, kept as a comma-separated preference of the checked
 * boxes' tags. onCreate checks and highlights each CheckBox under radioMain whose tag is in the
 * stored value, then routes the clicks of both boxes and both buttons to onClick. A box click
 * saves the full new selection immediately. Confirm and cancel both notify the callback and then
 * dismiss, so cancelling keeps whatever was already clicked.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.interfaces.OnDialogDismiss;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.utils.FontLoader;

public class FilterLyricsDialog extends Dialog implements View.OnClickListener {

    private CheckBox r1, r2;

    private Context context;
    private OnDialogDismiss onDialogDismiss;

    /**
     * The callback fires on confirm and on cancel, before the dialog is dismissed.
     */
    public FilterLyricsDialog(Context context, OnDialogDismiss onDialogDismiss) {
        super(context, R.style.DialogSlideAnim);
        this.context = context;
        this.onDialogDismiss = onDialogDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_filter_lyrics);

        Typeface myTypeface = FontLoader.getTypeFace(context,"SourceSansPro-Regular");

        TextView labelTitle = (TextView) this.findViewById(R.id.label_title);
        labelTitle.setTypeface(myTypeface);

        LinearLayout radioButtons = (LinearLayout) this.findViewById(R.id.radioMain);

        int count = radioButtons.getChildCount();

        // An empty preference gives [""], so initially no box is checked unless a tag is empty.
        String[] bpmStrings = RMRPreferences.getSearchExplicit(context).split(",");

        for(int i = 0; i < count; i++) {
            View o = radioButtons.getChildAt(i);
            if (o instanceof CheckBox) {
                for (String s : bpmStrings){
                    // Calls toString on each CheckBox tag, so every CheckBox in radioMain needs a
                    // tag.
                    if(s.equals(o.getTag().toString())){
                        ((CheckBox)o).setChecked(true);
                        ((CheckBox) o).setTextColor(0xffe18d3c);
                    }
                }
                ((CheckBox) o).setTypeface(myTypeface);
            }
        }

        LinearLayout commitButton = (LinearLayout) this.findViewById(R.id.confirmButton);
        commitButton.setOnClickListener(this);

        LinearLayout cancelButton = (LinearLayout) this.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        r1 = (CheckBox) this.findViewById(R.id.r1);
        r1.setOnClickListener(this);

        r2 = (CheckBox) this.findViewById(R.id.r2);
        r2.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cancelButton:
                // Here the callback runs before dismiss, which is the reverse of the other filter
                // dialogs.
                onDialogDismiss.onDialogDismiss();
                dismiss();
                break;
            case R.id.confirmButton:
                onDialogDismiss.onDialogDismiss();
                dismiss();
                break;
            default:
                // The box has already toggled, so this holds its new state.
                boolean checked = (((CheckBox) v).isChecked());
                String checkedString ="";
                LinearLayout rb = (LinearLayout) this.findViewById(R.id.radioMain);
                int count = rb.getChildCount();
                // For example, if both boxes are checked with tags "1" and "0" in that order, the
                // string becomes "1,0," and is trimmed to "1,0". With neither checked, "" is
                // saved.
                for(int i = 0; i < count; i++) {
                    View o = rb.getChildAt(i);
                    if (o instanceof CheckBox) {
                        final CheckBox oo = (CheckBox) o;
                        if(oo.isChecked()){
                            checkedString += oo.getTag()+",";
                        }
                    }
                }
                if(checkedString.length()>0)
                    checkedString =  checkedString.substring(0, checkedString.length()-1);
                RMRPreferences.setSearchExplicit(context,checkedString);
                // Only the clicked box changes color: orange when checked, dark gray otherwise.
                if (checked){
                    ((CheckBox) v).setTextColor(0xffe18d3c);
                }else {
                    ((CheckBox) v).setTextColor(context.getResources().getColor(R.color.dark_gray));
                }
                break;
        }
    }
}
