package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one user's account, subscription and lists.
 */
public class GetUserInfoTask extends StringVolleyTask<RMRUser> {

	private final int userId;

	public GetUserInfoTask(Context ctx, int userId, TaskListener<RMRUser> listener) {
		super(com.android.volley.Request.Method.GET, ctx, listener);
		this.userId = userId;
	}

	public GetUserInfoTask(Context ctx, TaskListener<RMRUser> listener, int userId) {
		this(ctx, userId, listener);
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.stridebeat.example/2.9/user_info?json=1&user_id=" + userId;
	}

	/**
	 * A body that is not a user object gives null, which the listener receives as a failure.
	 */
	@Override
	protected RMRUser parseResponse(String result) {
		try {
			return new RMRUser(new JSONObject(result.trim()));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
