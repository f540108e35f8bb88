/*
 * POST purchase task whose result is the value of getType from BasePostPurchase; the server reply
 * body is never read.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import org.json.JSONObject;

public class PostPurchase extends BasePostPurchase<Integer> {

    public PostPurchase(Context context, TaskListener<Integer> taskListener, JSONObject params,
                        int email, int userId) {
        super(context, taskListener, params, email, userId);
    }

    @Override
    protected Integer parseResponse(String response) {
        return getType();
    }
}
