/*
 * Posts a JSON string of step data for one mix, together with the active user's id. The reply is
 * discarded, and the listener receives an empty string.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.HashMap;
import java.util.Map;

public class PostSendData extends StringVolleyTask<String> {

    private Context context;
    /**
     * mixId and jsonString come from setters, not the constructor, so both must be set before the
     * body is built; if they are never set, mixId is 0 and jsonString is null.
     */
    private int mixId;
    private String jsonString;
    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();

    public PostSendData(Context context, TaskListener<String> listener) {
        // 1 = POST
        super(1, context, listener);
        this.context = context;
    }

    @Override
    protected Map<String, String> getHttpEntity() {
        Map<String, String> logData = new HashMap<String, String>();

        logData.put("Data_type", "step");
        logData.put("Data", jsonString);
        logData.put("Mixid", String.valueOf(mixId));
        logData.put("Userid", ""+ mRMRDbHelper.getActiveUser(context.getContentResolver()).getUserId());

        return logData;
    }

    public void setMixId(int mixId) {
        this.mixId = mixId;
    }

    public void setJsonString(String jsonString){
        this.jsonString = jsonString;
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.musicapp.example/2.9/fitness_data_log?json=1";
    }

    @Override
    protected String parseResponse(String response) {
        return "";
    }
}
