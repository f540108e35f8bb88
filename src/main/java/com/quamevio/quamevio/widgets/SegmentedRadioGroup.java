/*
 * A RadioGroup whose constructors set horizontal orientation after the superclass reads the layout
 * attributes, so an XML orientation attribute is overridden.
 */
package com.quamevio.quamevio.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of radio buttons shown as joined segments.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
