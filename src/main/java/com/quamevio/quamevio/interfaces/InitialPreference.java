package com.quamevio.quamevio.interfaces;

/**
 * One answer of the initial preferences wizard: its label and the code sent to the server.
 */
public interface InitialPreference {
    String getName();
    String getCode();
}
