/*
 * Shared tuning constants; RMRStepAlgorithm treats acceleration deviation at or above
 * MOVEMENT_DETECTION_THRESH as movement.
 */
package com.quamevio.quamevio.utils;

public class ConfigParams {

    public final static double MOVEMENT_DETECTION_THRESH = 1.8;

    public final static long ACCEL_REGISTRATION_FREQ = 250;

    public final static long MAX_GAP_SIZE = 400;

    public final static int ACCEL_BUFFER_SIZE = 150;
}
