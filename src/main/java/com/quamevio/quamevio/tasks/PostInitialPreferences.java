/*
 * Sends the wizard's answers as the JSON body of a POST, with the user id only in the query
 * string, and hands the reply to the listener as a JSONObject.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.tasks.wsaccess.JSONVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the answers of the initial preferences wizard as JSON.
 */
public class PostInitialPreferences extends JSONVolleyTask<JSONObject> {

	private final int userId;
	private final JSONObject preferences;

	public PostInitialPreferences(Context ctx, int userId, JSONObject preferences, TaskListener<JSONObject> listener) {
		super(com.android.volley.Request.Method.POST, ctx, listener);
		this.userId = userId;
		this.preferences = preferences;
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.stridebeat.example/2.9/user_preferences?json=1&user_id=" + userId;
	}

	@Override
	protected JSONObject createJSONToPost() {
		return preferences;
	}

	@Override
	protected JSONObject parseResponse(String result) {
		try {
			// A body that is not a JSON object is printed and gives null, which the listener
			// receives in place of a result.
			return new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
