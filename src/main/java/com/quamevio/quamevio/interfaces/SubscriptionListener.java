package com.quamevio.quamevio.interfaces;

import org.json.JSONObject;

/**
 * Progress of a subscription purchase; the response is null when the purchase failed.
 */
public interface SubscriptionListener {
    void onProgressBegan();
    void onProgressFinished(JSONObject response, boolean error);
}
