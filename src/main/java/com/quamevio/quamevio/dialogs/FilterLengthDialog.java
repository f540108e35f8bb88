/*
 * Multi-select filter for mix length, saved as a comma-separated preference of the checked boxes'
 * tags. onCreate pre-checks and highlights each CheckBox under radioMain whose tag appears in the
 * stored value, then sends clicks from the boxes and both buttons to onClick. Every box click
 * rebuilds and saves the preference straight away. Confirm and cancel behave the same: dismiss,
 * then call the dismiss callback, and neither restores the previous selection.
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

public class FilterLengthDialog extends Dialog implements View.OnClickListener {

    private CheckBox r1, r2, r3;

    private Context context;
    private OnDialogDismiss onDialogDismiss;

    /**
     * The callback is invoked on both confirm and cancel, after the dialog is dismissed.
     */
    public FilterLengthDialog(Context context, OnDialogDismiss onDialogDismiss) {
        super(context, R.style.DialogSlideAnim);
        this.context = context;
        this.onDialogDismiss = onDialogDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_filter_length);

        Typeface myTypeface = FontLoader.getTypeFace(context,"SourceSansPro-Regular");

        TextView labelTitle = (TextView) this.findViewById(R.id.label_title);
        labelTitle.setTypeface(myTypeface);

        LinearLayout radioButtons = (LinearLayout) this.findViewById(R.id.radioMain);

        int count = radioButtons.getChildCount();

        // An empty stored value splits to [""], so no tagged box matches it unless its tag is
        // empty.
        String[] bpmStrings = RMRPreferences.getSearchLength(context).split(",");

        for(int i = 0; i < count; i++) {
            View o = radioButtons.getChildAt(i);
            // Every CheckBox child needs a non-null tag; non-CheckBox children are ignored.
            if (o instanceof CheckBox) {
                for (String s : bpmStrings){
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

        CheckBox r1 = (CheckBox) this.findViewById(R.id.r1);
        r1.setOnClickListener(this);

        CheckBox r2 = (CheckBox) this.findViewById(R.id.r2);
        r2.setOnClickListener(this);

        CheckBox r3 = (CheckBox) this.findViewById(R.id.r3);
        r3.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {

        // Any view id other than the two buttons is cast to CheckBox.
        switch (v.getId()) {
            case R.id.cancelButton:
                dismiss();
                onDialogDismiss.onDialogDismiss();
                break;
            case R.id.confirmButton:
                dismiss();
                onDialogDismiss.onDialogDismiss();
                break;
            default:
                // Read after the toggle, so true means the box has just been checked.
                boolean checked = (((CheckBox) v).isChecked());
                String checkedString ="";
                LinearLayout rb = (LinearLayout) this.findViewById(R.id.radioMain);
                int count = rb.getChildCount();
                // For example, with tags "short" and "long" checked, the loop builds "short,long,"
                // and the trailing comma is then removed. With none checked, "" is stored.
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
                RMRPreferences.setSearchLength(context,checkedString);
                // Recolors only the clicked box, orange when checked and dark gray when cleared.
                if (checked){
                    ((CheckBox) v).setTextColor(0xffe18d3c);
                }else {
                    ((CheckBox) v).setTextColor(context.getResources().getColor(R.color.dark_gray));
                }
                break;
        }

    }
}
