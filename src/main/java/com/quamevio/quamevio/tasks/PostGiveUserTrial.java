/*
 * Sends a POST asking the server to give a trial to one user. The user id and a fixed "android"
 * source go in the parameter map. The raw response text is handed unchanged to the TaskListener.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.android.volley.Request;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.HashMap;
import java.util.Map;

public class PostGiveUserTrial extends StringVolleyTask<String> {

    private int userId;

    public PostGiveUserTrial(Context context, TaskListener<String> taskListener, int userId) {
        super(Request.Method.POST, context, taskListener);
        this.userId = userId;
    }


    @Override
    protected String getRequestUrl() {
        return "https://api.tempo-app.example/2.1/give_trial?json=1";
    }

    @Override
    public Map<String, String> getHttpEntity() {
        Map<String, String> params = new HashMap<>();
        params.put( "user_id", "" + userId);
        params.put( "source", "android" );
        return params;
    }

    @Override
    protected String parseResponse(String responseObj) {
        return responseObj;
    }
}
