package com.quamevio.quamevio.interfaces;

/**
 * An answer that also carries the mix tags it stands for.
 */
public interface InitialPreferencePlus extends InitialPreference {
    String[] getTags();
}
