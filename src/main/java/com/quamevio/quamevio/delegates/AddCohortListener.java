/*
 * Task listener for string results whose success, failure and cancellation callbacks all have
 * empty bodies, so a finished task causes nothing here.
 */
package com.quamevio.quamevio.delegates;

import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.io.IOException;

import org.json.JSONException;

public class AddCohortListener implements TaskListener<String> {

	@Override
	public void onTaskSuccess(String result) throws IOException, JSONException {

	}

	@Override
	public void onTaskFailure(Exception errorDetails) {

	}

	@Override
	public void onTaskCancelled() {

	}

}
