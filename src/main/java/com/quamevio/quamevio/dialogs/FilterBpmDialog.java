/*
 * Lets the user pick several BPM filter values, stored as a comma-separated preference. onCreate
 * checks and highlights each CheckBox child of radioMain whose tag matches a stored entry, and
 * sends clicks from every box and both buttons to onClick. Each box click rebuilds the whole
 * preference from the current checked state, so changes are saved at once. Confirm and cancel both
 * just dismiss and notify the callback, so cancel does not undo earlier clicks.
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

public class FilterBpmDialog extends Dialog implements View.OnClickListener {

    private CheckBox r1, r2, r3, r4, r5, r6, r7, r8;

    private Context context;
    private OnDialogDismiss onDialogDismiss;

    /**
     * The callback is invoked after dismiss on both confirm and cancel; the context supplies
     * preferences, the font and the dark gray color.
     */
    public FilterBpmDialog(Context context, OnDialogDismiss onDialogDismiss) {
        super(context, R.style.DialogSlideAnim);
        this.context = context;
        this.onDialogDismiss = onDialogDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter_bpm);

        Typeface myTypeface = FontLoader.getTypeFace(context,"SourceSansPro-Regular");

        TextView labelTitle = (TextView) this.findViewById(R.id.label_title);
        labelTitle.setTypeface(myTypeface);

        LinearLayout radioButtons = (LinearLayout) this.findViewById(R.id.radioMain);

        int count = radioButtons.getChildCount();

        // For example, "100,120" gives ["100","120"]. An empty preference gives [""], which can
        // only match a tag whose string is empty.
        String[] bpmStrings = RMRPreferences.getSearchBpm(context).split(",");

        for(int i = 0; i < count; i++) {
            View o = radioButtons.getChildAt(i);
            // Children that are not CheckBoxes are skipped. Each CheckBox child must carry a tag,
            // because toString is called on it.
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

        r1 = (CheckBox) findViewById(R.id.r1);
        r1.setOnClickListener(this);

        r2 = (CheckBox) findViewById(R.id.r2);
        r2.setOnClickListener(this);

        r3 = (CheckBox) findViewById(R.id.r3);
        r3.setOnClickListener(this);

        r4 = (CheckBox) findViewById(R.id.r4);
        r4.setOnClickListener(this);

        r5 = (CheckBox) findViewById(R.id.r5);
        r5.setOnClickListener(this);

        r6 = (CheckBox) findViewById(R.id.r6);
        r6.setOnClickListener(this);

        r7 = (CheckBox) findViewById(R.id.r7);
        r7.setOnClickListener(this);

        r8 = (CheckBox) findViewById(R.id.r8);
        r8.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // Any id other than the two buttons is assumed to come from a CheckBox and is cast without
        // a check.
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
                // The CheckBox has already toggled when onClick runs, so this is the new state.
                boolean checked = (((CheckBox) v).isChecked());
                String checkedString ="";
                LinearLayout rb = (LinearLayout) this.findViewById(R.id.radioMain);
                int count = rb.getChildCount();
                // Walks the boxes in layout order. For example, checked tags "100" and "140" build
                // "100,140,", which is trimmed to "100,140". With nothing checked, an empty string
                // is saved.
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
                RMRPreferences.setSearchBpm(context,checkedString);
                // Only the clicked box is recolored: orange when checked and dark gray when
                // cleared, which matches the highlighting applied in onCreate.
                if (checked){
                    ((CheckBox) v).setTextColor(0xffe18d3c);
                }else {
                    ((CheckBox) v).setTextColor(context.getResources().getColor(R.color.dark_gray));
                }
                break;
        }

    }
}
