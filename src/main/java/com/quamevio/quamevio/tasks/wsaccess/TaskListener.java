package com.quamevio.quamevio.tasks.wsaccess;

import java.io.IOException;

import org.json.JSONException;

/**
 * Listener for the callbacks executed when a task ends
 * 
 * @param <T> type of the result
 */
public interface TaskListener<T> {

    /**
     * May receive null when the server sent a JSON array. Exceptions thrown here are swallowed by
     * BaseVolleyTask.
     */
    void onTaskSuccess(T result) throws IOException, JSONException;

    /**
     * Executed when something went wrong while retrieving the String from the web server
     * 
     * @param reason cause of the failure
     */
    void onTaskFailure(Exception reason);

    /**
     * Executed when the task is cancelled by the user
     */
    void onTaskCancelled();
}
