/*
 * Logs events to Flurry, reading an optional JSON parameter object appended to the event name. The
 * name is cut at its first opening brace: the part before it is the event, and the rest is parsed
 * into a map of string parameters.
 */
package com.quamevio.quamevio.utils.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.interfaces.AnalyticsTracker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlurryAnalyticsTracker implements AnalyticsTracker {
    @Override
    public void sendEvent(RMRApplication application, Context c, String eventName) {
        // Both braces must be present, so click{"id":"5"} logs event click with id=5, while a{b is
        // logged whole as a{b.
        if (eventName.contains("{") && eventName.contains("}")) {
            String event = eventName.substring(0, eventName.indexOf("{"));
            String toParse = eventName.substring(eventName.indexOf("{"));

            try {
                JSONObject extrasJsonObject = new JSONObject(toParse);
                Map<String, String> extrasMap = new HashMap<>();
                Iterator<String> keys = extrasJsonObject.keys();
                while (keys.hasNext()) {
                    String currentKey = keys.next();
                    extrasMap.put(currentKey, extrasJsonObject.getString(currentKey));
                }
                FlurryAgent.logEvent(event, extrasMap);
            } catch (JSONException e) {
                // If the parameters don't parse, the bare event name is still logged, without
                // parameters.
                FlurryAgent.logEvent(event);
            }
        } else {
            FlurryAgent.logEvent(eventName);
        }
    }

    @Override
    public void sendScreenHit(RMRApplication application, Context c, String eventName) {
        //No screen tracking for Flurry
    }
}
