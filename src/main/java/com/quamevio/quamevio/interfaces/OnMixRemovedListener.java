package com.quamevio.quamevio.interfaces;

import com.quamevio.quamevio.models.RMRMix;

/**
 * Result of removing a mix from the favourites list.
 */
public interface OnMixRemovedListener {
    void onMixRemoved(int position, RMRMix mix);
    void onRemoveError();
}
