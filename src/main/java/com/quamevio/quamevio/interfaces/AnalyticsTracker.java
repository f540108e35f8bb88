package com.quamevio.quamevio.interfaces;

import android.content.Context;

import com.quamevio.quamevio.RMRApplication;

/**
 * An analytics service that events and screen views are reported to.
 */
public interface AnalyticsTracker {
    void sendEvent(RMRApplication application, Context c, String eventName);
    void sendScreenHit(RMRApplication application, Context c, String eventName);
}
