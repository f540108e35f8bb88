/*
 * Sends one play log record to the server as a POST. The constructor keeps the PlayDataLog.
 * getHttpEntity turns that log, the active user's id and today's date into form fields.
 * parseResponse hands the same log object back to the listener whatever the reply says. toString
 * reuses getHttpEntity, so it prints exactly those fields as a JSON object.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.models.PlayDataLog;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.RMRUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PostPlayDataTask extends StringVolleyTask<PlayDataLog> {

    private PlayDataLog dataLog;
    private Context context;
    /**
     * Shared database helper; the active user is looked up each time the body is built, not when
     * the task is constructed.
     */
    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();

    public PostPlayDataTask(Context context, TaskListener<PlayDataLog> listener,
                            PlayDataLog params) {
        // 1 = POST
        super(1, context, listener);
        this.dataLog = params;
        this.context = context;
    }

    @Override
    protected Map<String, String> getHttpEntity() {
        Map<String, String> logData = new HashMap<String, String>();

        logData.put("user_id",
                "" + mRMRDbHelper.getActiveUser(context.getContentResolver()).getUserId());
        logData.put("mix_id", String.valueOf(dataLog.getMixId()));
        logData.put("start_point", String.valueOf(dataLog.getStartPoint()));
        // The date is a two-digit year, then month and day, read from the current clock when the
        // body is built rather than taken from the log itself.
        logData.put("date", RMRUtils.getCurrentDateString("yy-MM-dd"));
        logData.put("total_time", String.valueOf(dataLog.getTotalTime()));
        logData.put("play_source", "android");
        logData.put("skips", String.valueOf(dataLog.getSkipCount()));
        logData.put("listen_time", String.valueOf(dataLog.getListenTime()));
        logData.put("play_type", dataLog.getPlayType());

        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(getRequestUrl());

        Set<String> keys = logData.keySet();
        for (String key : keys) {
            urlBuilder.append(key);
        }
        return logData;
    }

    @Override
    protected PlayDataLog parseResponse(String response) {
        // The server reply is ignored; the listener receives the log that was sent.
        return dataLog;
    }

    @Override
    public String toString() {
        return new JSONObject(getHttpEntity()).toString();
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.musicapp.example/2.9/mix_log?json=1";
    }

}
