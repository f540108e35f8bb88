package com.google.android.gms.common;

/**
 * Stand-in for the exception Google Play services throws when they need a repair or update.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
