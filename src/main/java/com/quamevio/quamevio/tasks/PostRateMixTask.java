/*
 * Posts a rating for one mix. The mix id goes in the URL query string, while the rating and the
 * device's IP address go in the form body. The raw reply text is passed to the listener unchanged.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.RMRUtils;

import java.util.HashMap;
import java.util.Map;

public class PostRateMixTask extends StringVolleyTask<String> {

    private Context context;

    private int ratingValue;

    private int mixId;

    public PostRateMixTask(Context context, TaskListener<String> listener, int ratingValue,
                           int mixId) {
        // 1 = POST
        super(1, context, listener);
        this.ratingValue = ratingValue;
        this.mixId = mixId;
        this.context = context;
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.musicapp.example/2.9/mix_rating?json=1&mix_id=" +
                mixId;
    }

    @Override
    protected Map<String, String> getHttpEntity() {
        Map<String, String> params = new HashMap<String, String>();

        // device_id is always sent empty. The rating is the int as text, for example 4 becomes
        // "4".
        params.put("device_id", "");
        params.put("rating", "" + ratingValue);
        params.put("ip_address", RMRUtils.getIPAddress(context));

        return params;
    }

    @Override
    protected String parseResponse(String response) {
        return response;
    }

}
