/*
 * Filter settings dialog that loads the saved filter preferences into its widgets when it is
 * created. It writes them back when the user leaves through the on-screen back button or the
 * system back key. Three settings are kept: whether explicit lyrics are allowed, a sort order
 * stored both as the checked radio index and as an ORDER BY clause, and a comma-separated list of
 * BPM codes built from seven checkable rows. After saving, the OnDialogDismiss listener is
 * notified so the caller can react to the new preferences.
 */
package com.quamevio.quamevio.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.interfaces.OnDialogDismiss;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.widgets.CheckableRelativeLayout;
import com.quamevio.quamevio.widgets.SegmentedRadioGroup;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog extends Dialog implements View.OnClickListener {

    private Activity activity;
    private OnDialogDismiss dialogDismissListener;

    /**
     * Every child of this group must be a RadioButton, because saveExitState casts each child and
     * maps its index 0, 1 or 2 to a sort clause.
     */
    private SegmentedRadioGroup sortOrderRadioGroup;
    private Switch explicitLyrics;
    /**
     * check0 covers BPM codes 0 and 1 together, and check1 to check6 each cover one code, 2 to 7.
     */
    private CheckableRelativeLayout check0, check1, check2, check3, check4, check5, check6;

    public FilterDialog(Activity activity, OnDialogDismiss listener) {
        super(activity, R.style.DialogSlideAnim);
        this.activity = activity;
        this.dialogDismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_filter);
        (findViewById(R.id.back_button)).setOnClickListener(this);
        TextView titleTxt = (TextView) findViewById(R.id.screen_title);
        titleTxt.setText("Filter Results");

        explicitLyrics = (Switch) findViewById(R.id.switch_explicit);
        sortOrderRadioGroup = (SegmentedRadioGroup) findViewById(R.id.radio_group_sort);

        check0 = (CheckableRelativeLayout) findViewById(R.id.check_mark);
        check1 = (CheckableRelativeLayout) findViewById(R.id.check_mark1);
        check2 = (CheckableRelativeLayout) findViewById(R.id.check_mark2);
        check3 = (CheckableRelativeLayout) findViewById(R.id.check_mark3);
        check4 = (CheckableRelativeLayout) findViewById(R.id.check_mark4);
        check5 = (CheckableRelativeLayout) findViewById(R.id.check_mark5);
        check6 = (CheckableRelativeLayout) findViewById(R.id.check_mark6);

        check0.setOnClickListener(this);
        check1.setOnClickListener(this);
        check2.setOnClickListener(this);
        check3.setOnClickListener(this);
        check4.setOnClickListener(this);
        check5.setOnClickListener(this);
        check6.setOnClickListener(this);

        // Must run after the widgets above are found, since it writes into them.
        setPreferenceValues();
    }

    /**
     * Only the index of the checked radio button is saved; if no button is checked, the stored
     * sort order and order-by keep their old values.
     */
    public void saveExitState(){
        RMRPreferences.setAllowExplicit(activity, explicitLyrics.isChecked());
        RadioButton rb;
        for (int i = 0; i < sortOrderRadioGroup.getChildCount(); i++) {
            rb = (RadioButton) sortOrderRadioGroup.getChildAt(i);
            if (rb.isChecked()) {
                RMRPreferences.setFilterSortOrder(activity, i);
                // Example: index 1 stores mix_downloads DESC, index 2 stores number_votes DESC,
                // and index 0 or any other index stores mix_id DESC.
                if (i == 1) { //1 MOST POPULAR
                    RMRPreferences.setOrderBy(activity, "mix_downloads DESC");
                } else if (i == 2) { // 2 SORT Ratings
                    RMRPreferences.setOrderBy(activity, "number_votes DESC");
                } else {
                    RMRPreferences.setOrderBy(activity, "mix_id DESC");
                }
            }
        }

        //fill up the SearchBpm
        List<String> bpmList = new ArrayList<String>();
        // Codes are added in row order, so ticking the first and third rows saves "0,1,3"; with
        // nothing ticked the saved string is empty.
        if (check0.isChecked()) {
            bpmList.add("0");
            bpmList.add("1");
        }
        if (check1.isChecked()) {
            bpmList.add("2");
        }
        if (check2.isChecked()) {
            bpmList.add("3");
        }
        if (check3.isChecked()) {
            bpmList.add("4");
        }
        if (check4.isChecked()) {
            bpmList.add("5");
        }
        if (check5.isChecked()) {
            bpmList.add("6");
        }
        if (check6.isChecked()) {
            bpmList.add("7");
        }
        Log.e(getClass().getSimpleName(), "Selected Bpm: " + TextUtils.join(",", bpmList));
        RMRPreferences.setSearchBpm(activity, TextUtils.join(",", bpmList));
    }

    private void setPreferenceValues() {

        // This only switches explicit on; when the preference is false, the switch keeps whatever
        // state the layout gives it.
        if (RMRPreferences.getAllowExplicit(activity))
            explicitLyrics.setChecked(true);

        int sortOrder = RMRPreferences.getFilterSortOrder(activity);
        // The stored sort order has to be a valid child index of the group, because the returned
        // view is cast and checked directly.
        RadioButton rb = (RadioButton) sortOrderRadioGroup.getChildAt(sortOrder);
        rb.setChecked(true);

        String bpmString = RMRPreferences.getSearchBpm(activity);
        if (bpmString.isEmpty()) {
            // no BPM filter selected
        } else {
            //fill the checkboxes according to string.
            String[] bpmArray = bpmString.split("\\s*,\\s*");
            for (String s : bpmArray) {
                switch (Integer.parseInt(s)) {
                    case 0:
                    case 1:
                        check0.setChecked(true);
                        break;
                    case 2:
                        check1.setChecked(true);
                        break;
                    case 3:
                        check2.setChecked(true);
                        break;
                    case 4:
                        check3.setChecked(true);
                        break;
                    case 5:
                        check4.setChecked(true);
                        break;
                    case 6:
                        check5.setChecked(true);
                        break;
                    case 7:
                        check6.setChecked(true);
                        break;
                }
            }
        }
    }

    /**
     * System back saves and notifies just like the on-screen back button, so both exit paths
     * persist the filter.
     */
    @Override
    public void onBackPressed() {
        dismiss();
        saveExitState();
        dialogDismissListener.onDialogDismiss();
    }

    @Override
    public void onClick(View v) {
        // Each row toggles only its own check mark; the preferences stay unchanged until the
        // dialog is left.
        switch (v.getId()) {
            case R.id.check_mark:
                check0.toggle();
                break;
            case R.id.check_mark1:
                check1.toggle();
                break;
            case R.id.check_mark2:
                check2.toggle();
                break;
            case R.id.check_mark3:
                check3.toggle();
                break;
            case R.id.check_mark4:
                check4.toggle();
                break;
            case R.id.check_mark5:
                check5.toggle();
                break;
            case R.id.check_mark6:
                check6.toggle();
                break;
            case R.id.back_button:
                dismiss();
                saveExitState();
                dialogDismissListener.onDialogDismiss();
                dismiss();
                break;
        }
    }
}
