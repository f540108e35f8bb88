/*
 * Fills an FAQ row with a question string, loading the semibold face through FontLoader and
 * applying it to the question text view each time the row is populated.
 */
package com.quamevio.quamevio.adapters.wrappers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.utils.FontLoader;

/**
 * Wrapper for FAQ question rows.
 * 
 * @see Wrapper
 */
public class FaqWrapper extends Wrapper<String> {

	public FaqWrapper(Context context, View row) {
		super(context, row);

	}

	@Override
	public void populateFrom(String object) {
		Typeface myTypeface = FontLoader.getTypeFace(context,
				"SourceSansPro-Semibold");

		TextView title = ((TextView) row.findViewById(R.id.question));
		title.setTypeface(myTypeface);
		title.setText(object);
	}
}
