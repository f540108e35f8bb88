package com.haarman.listviewanimations;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ListViewAnimations library's list adapter (not served): a BaseAdapter over a
 * list, without the animations.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

    protected final List<T> mItems;

    public ArrayAdapter() {
        this(null);
    }

    public ArrayAdapter(List<T> items) {
        mItems = items != null ? items : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
