/*
 * Builds Volley JSON object requests for BaseVolleyTask: the body comes from createJSONToPost, the
 * headers come from getHeader, and the task itself receives both the success and the error
 * callbacks.
 */
package com.quamevio.quamevio.tasks.wsaccess;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specialization of {@link BaseVolleyTask} for Json object type
 * 
 * @param <ResultType> Defines which kind of object will be returned from the {@link #parseResponse(String)}
 *
 */
public abstract class JSONVolleyTask<ResultType> extends BaseVolleyTask<JSONObject, ResultType> {
    public JSONVolleyTask(int method, Context context, TaskListener<ResultType> taskListener) {
        super(method, context, taskListener);
    }

    @Override
    protected Request<JSONObject> createRequest(int method, String url) {
        // Passing this twice routes the reply to BaseVolleyTask.onResponse and onErrorResponse.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(method, url, this.createJSONToPost(), this, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeader();
            }
        };
        return jsonRequest;
    }

    protected abstract JSONObject createJSONToPost();

    @Override
    protected JSONObject parseCachedResponse(String cachedResponse) {
        try {
            return new JSONObject(cachedResponse);
        } catch (JSONException e) {
            e.printStackTrace();
            // A corrupt cached body becomes an empty object, so onTaskSuccess still runs and
            // parseResponse receives {}.
            return new JSONObject();
        }
    }
}
