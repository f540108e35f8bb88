package com.google.android.gms.common;

/**
 * Stand-in for the exception Google Play services throws when they are missing.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
