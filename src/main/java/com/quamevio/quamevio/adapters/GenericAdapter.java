/*
 * Inflates rows from one layout and fills them through a Wrapper subclass chosen at construction.
 * A new row gets a wrapper built by reflection and stored as the row's tag. A recycled row reuses
 * its tagged wrapper, so each row is inflated and given a wrapper only once. getView then passes
 * the item at the position to that wrapper's populateFrom.
 */
package com.quamevio.quamevio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.haarman.listviewanimations.ArrayAdapter;
import com.quamevio.quamevio.adapters.wrappers.Wrapper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * Generic Adapter that wraps the data to a given view via a defined Wrapper
 */
public class GenericAdapter<T, K extends Wrapper<T>> extends ArrayAdapter<T> {
	private Context context;
	private int layoutId;
	private Class<K> clazz;
	private ArrayList<T> list;

	public GenericAdapter(Context context, int layoutId, ArrayList<T> list,
			Class<K> clazz) {
		super(list);
		this.context = context;
		this.layoutId = layoutId;
		this.clazz = clazz;
		this.list = list;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;

		K wrapper = null;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (row == null) {
			row = inflater.inflate(layoutId, parent, false);
			try {
				// The wrapper class must declare a public constructor taking exactly a Context and
				// a View, because getConstructor finds only public constructors.
				Constructor cons = clazz.getConstructor(new Class[] {
						Context.class, View.class });
				wrapper = (K) cons.newInstance(context, row);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			// The recycled branch reads the wrapper back from this tag, so the tag must be set
			// before the row is returned.
			row.setTag(wrapper);
		} else {
			wrapper = (K) row.getTag();
		}

		T val = getItem(position);
		wrapper.populateFrom(val);

		return row;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Returns the same list object that was passed to the constructor.
	 */
	public ArrayList<T> getList() {
		return this.list;
	}
}
