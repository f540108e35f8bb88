/*
 * Fetches the published app version list and reduces it to the build number of its first entry.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.RMRUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppVersion extends StringVolleyTask<Integer> {
	public GetAppVersion(Context ctx, TaskListener<Integer> listener) {
		super(com.android.volley.Request.Method.GET, ctx, listener);
	}

	@Override
	protected Integer parseResponse(String result) {
		if (RMRUtils.isNotEmpty(result)) {
			try {
				JSONArray appVersionsJSONArray = new JSONArray(result);
				// Only the first element of the array is read; an empty array throws here and
				// falls through to the fallback.
				JSONObject appVersion = appVersionsJSONArray.getJSONObject(0);
				return appVersion.getInt("build");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Integer.MAX_VALUE is returned when the response is empty or cannot be parsed, so callers
		// receive a number rather than null.
		return Integer.MAX_VALUE;
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.stridebeat.example/2.9/app_versions?json=1&platform=android";
	}
}
