/*
 * Sends events and screen views to the application's global Google Analytics tracker. Events drop
 * everything from the first opening brace, so any JSON parameters are lost, and the remaining name
 * is used as both action and label under the category Actions.
 */
package com.quamevio.quamevio.utils.analytics;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.interfaces.AnalyticsTracker;

public class GoogleAnalyticsAnalyticsTracker implements AnalyticsTracker {
    @Override
    public void sendEvent(RMRApplication application, Context c, String eventName) {
        // Only an opening brace is checked here, so open{ also becomes open, whereas the Flurry
        // tracker logs it whole.
        if (eventName.contains("{")) {
            eventName = eventName.substring(0, eventName.indexOf("{"));
        }
        // Get tracker.
        Tracker t = application.getTracker(
                RMRApplication.TrackerName.GLOBAL_TRACKER);


        // Build and send
        t.send(new HitBuilders.EventBuilder()
                .setAction(eventName)
                .setLabel(eventName)
                .setCategory("Actions")
                .build());
    }

    /**
     * The screen name stays set on the shared tracker for the hits sent after this one.
     */
    @Override
    public void sendScreenHit(RMRApplication application, Context c, String eventName) {
        // Get tracker.
        Tracker t = application.getTracker(
                RMRApplication.TrackerName.GLOBAL_TRACKER);

        // Set screen name.
        t.setScreenName(eventName);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());      }
}
