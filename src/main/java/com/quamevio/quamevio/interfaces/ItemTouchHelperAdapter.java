package com.quamevio.quamevio.interfaces;

/**
 * An adapter whose rows can be moved and swiped away.
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);
    void onItemDismiss(int position);
}
