package com.quamevio.quamevio.interfaces;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks the list to start dragging a row.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
