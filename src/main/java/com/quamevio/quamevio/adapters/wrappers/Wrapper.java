package com.quamevio.quamevio.adapters.wrappers;

import android.content.Context;
import android.view.View;

/**
 * Wrapper for ListView and Adapter management. This is used for the
 * GenericAdapter (com.quamevio.quamevio.adapters.GenericAdapter)
 */
public abstract class Wrapper<T> {
	protected View row;
	protected Context context;

	/**
	 * Subclasses need a public constructor with exactly this signature, because GenericAdapter
	 * builds them by reflection.
	 */
	public Wrapper(Context context, View row) {
		this.row = row;
		this.context = context;
	}

	public abstract void populateFrom(T object);
}
