/*
 * Forwards each event and screen hit to a fixed list of analytics trackers through one shared
 * instance. The list is built once at class load, Google Analytics then Flurry, and each call goes
 * to every tracker in that order with the same arguments.
 */
package com.quamevio.quamevio.utils.analytics;

import android.content.Context;

import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.interfaces.AnalyticsTracker;

/**
 * Class that reports a certain event
 */
public class EventTracker {

    private static final AnalyticsTracker[] ANALYTIC_TRACKER_LIST = new AnalyticsTracker[] {
            new GoogleAnalyticsAnalyticsTracker(),
            new FlurryAnalyticsTracker()
    };
    private static final EventTracker instance = new EventTracker();

    public static EventTracker getInstance() {
        return instance;
    }

    private EventTracker() {
    }

    public void trackEvent(RMRApplication application, Context c, String eventName) {
        for (AnalyticsTracker analyticsTracker : ANALYTIC_TRACKER_LIST) {
            analyticsTracker.sendEvent(application, c, eventName);
        }
    }

    /**
     * Flurry ignores screen hits, so in practice these reach Google Analytics only.
     */
    public void trackScreenHit(RMRApplication application, Context c, String eventName) {
        for (AnalyticsTracker analyticsTracker : ANALYTIC_TRACKER_LIST) {
            analyticsTracker.sendScreenHit(application, c, eventName);
        }
    }
}
