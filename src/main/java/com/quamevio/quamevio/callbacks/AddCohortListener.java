/*
 * A string-result task listener whose success, failure and cancellation callbacks are all empty,
 * so every outcome is ignored.
 */
package com.quamevio.quamevio.callbacks;

import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.io.IOException;

import org.json.JSONException;

public class AddCohortListener implements TaskListener<String> {

    @Override
    public void onTaskSuccess(String result) throws IOException, JSONException {

    }

    @Override
    public void onTaskFailure(Exception e) {

    }

    @Override
    public void onTaskCancelled() {

    }
}
