/*
 * Sends a POST that adds one user to a cohort, with both values as form parameters from
 * getHttpEntity, and passes the raw reply body to the listener unparsed.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds the user to a cohort. The answer is returned as it came.
 */
public class PostAddUserCohort extends StringVolleyTask<String> {

	private final int userId;
	private final String cohortId;

	public PostAddUserCohort(Context ctx, TaskListener<String> listener, int userId, String cohortId) {
		super(com.android.volley.Request.Method.POST, ctx, listener);
		this.userId = userId;
		this.cohortId = cohortId;
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.stridebeat.example/2.9/user_cohort?json=1";
	}

	@Override
	protected Map<String, String> getHttpEntity() {
		Map<String, String> params = new HashMap<>();
		// The user id is sent as its decimal text, so user 7 becomes "7"; cohortId goes in exactly
		// as it was given.
		params.put("user_id", String.valueOf(userId));
		params.put("cohort_id", cohortId);
		return params;
	}

	@Override
	protected String parseResponse(String result) {
		return result;
	}
}
