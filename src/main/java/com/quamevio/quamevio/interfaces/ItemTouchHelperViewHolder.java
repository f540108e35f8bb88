package com.quamevio.quamevio.interfaces;

/**
 * A row told when a drag or swipe starts and ends.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
