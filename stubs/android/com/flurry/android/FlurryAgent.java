package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (the served versions lack the calls the app makes): it
 * keeps the session state and writes each event to the log instead of sending it.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static int openSessions;
    private static long continueSessionMillis = 10000;

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        openSessions++;
    }

    public static void onEndSession(Context context) {
        openSessions = Math.max(0, openSessions - 1);
    }

    public static void setContinueSessionMillis(long millis) {
        continueSessionMillis = millis;
    }

    public static void logEvent(String eventName) {
        Log.i(TAG, eventName);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.i(TAG, eventName + " " + parameters);
    }
}
