package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.RMRUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches up to a number of mix ids recommended for a user, or similar to a mix when a mix id is
 * set.
 */
public class GetRecommendedMixesIdsTask extends StringVolleyTask<List<String>> {

	private final int limit;
	private int userId = -1;
	private int mixId = -1;

	public GetRecommendedMixesIdsTask(Context ctx, TaskListener<List<String>> listener, int limit) {
		super(com.android.volley.Request.Method.GET, ctx, listener);
		this.limit = limit;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setMixId(int mixId) {
		this.mixId = mixId;
	}

	@Override
	protected String getRequestUrl() {
		String url = "https://api.stridebeat.example/2.9/recommended_mixes?json=1&limit=" + limit;
		if (userId != -1) {
			url += "&user_id=" + userId;
		}
		if (mixId != -1) {
			url += "&mix_id=" + mixId;
		}
		return url;
	}

	/**
	 * Expects a comma-separated "mix_id" field; a missing field or bad JSON gives null.
	 */
	@Override
	protected List<String> parseResponse(String result) {
		try {
			String mixIds = new JSONObject(result.trim()).getString("mix_id");
			return RMRUtils.isNotEmpty(mixIds) ? new ArrayList<>(Arrays.asList(mixIds.split(","))) : new ArrayList<String>();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
