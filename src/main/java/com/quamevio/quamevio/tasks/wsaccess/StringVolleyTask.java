/*
 * Builds Volley string requests for BaseVolleyTask, sending getHeader as headers and getHttpEntity
 * as form fields, and caches response bodies as plain text.
 */
package com.quamevio.quamevio.tasks.wsaccess;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Specialization of {@link BaseVolleyTask} for String response or post
 * 
 * @param <ResultType> Defines which kind of object will be returned from the {@link #parseResponse(String)}
 *
 */
public abstract class StringVolleyTask<ResultType> extends BaseVolleyTask<String, ResultType> {

    public StringVolleyTask(int method, Context context, TaskListener<ResultType> taskListener) {
        super(method, context, taskListener);
    }

    @Override
    protected Request<String> createRequest(int method, String url) {
        StringRequest s = new StringRequest(method, url, this, this) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getHeader();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley's getParams supplies body fields, unlike the base class getParams, which
                // supplies the URL query string.
                return getHttpEntity();
            }
        };
        return s;
    }

    @Override
    protected String parseCachedResponse(String cachedResponse) {
        // The stored text is already of the response type, so it is returned unchanged.
        return cachedResponse;
    }
}
