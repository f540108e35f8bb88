package com.quamevio.quamevio.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that can be checked; its checked state is drawn through the activated state
 * and passed on to its checkable children, so a tap on the row checks its box.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private boolean checked;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setActivated(checked);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Checkable) {
                ((Checkable) getChildAt(i)).setChecked(checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
