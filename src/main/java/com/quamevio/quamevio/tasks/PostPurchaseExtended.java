/*
 * POST purchase task that returns the server reply parsed as a JSON object.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PostPurchaseExtended extends BasePostPurchase<JSONObject> {
    public PostPurchaseExtended(Context context, TaskListener<JSONObject> taskListener, JSONObject params,
                                int email, int userId) {
        super(context, taskListener, params, email, userId);
    }

    @Override
    protected JSONObject parseResponse(String response) {
        try {
            JSONObject object = new JSONObject(response);
            return object;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
