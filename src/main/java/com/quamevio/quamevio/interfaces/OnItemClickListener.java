package com.quamevio.quamevio.interfaces;

import android.view.View;

/**
 * Click on an item of a RecyclerView list, with its adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
