package com.quamevio.quamevio.interfaces;

/**
 * A partner picked in the partner sign-in list.
 */
public interface OnPartnerSelectedListener {
    void partnerSelected(int partnerId);
}
