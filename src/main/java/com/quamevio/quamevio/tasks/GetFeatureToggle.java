/*
 * Reads the feature toggle list and applies the matching entry to the stored banner ad
 * preferences. The return value is the number of matching entries seen. Preferences are written as
 * a side effect of parsing, so they change even if the caller ignores the result.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFeatureToggle extends StringVolleyTask<Integer> {
	private Context context;

	public GetFeatureToggle(Context ctx, TaskListener<Integer> listener) {
		super(com.android.volley.Request.Method.GET, ctx, listener);
		this.context = ctx;
	}

	@Override
	protected Integer parseResponse(String result) {
		// Counts entries with id 16. It stays 0 when none match, when "feature_list" is missing,
		// or when the response fails to parse.
		int advertising = 0;
		try {
			JSONObject json = new JSONObject(result);
			JSONArray featureListJsonArray = json.getJSONArray("feature_list");

			for (int i = 0; i < featureListJsonArray.length(); i++) {
				JSONObject featureListJsonObject = featureListJsonArray.getJSONObject(i);
				if (featureListJsonObject.getInt("id") == 16) {
					advertising++;
					// All three banner preferences take the same value, true only when "active" is
					// exactly 1. With two matching entries, active 1 then active 0, the last one
					// wins and all three end up false, while the method returns 2.
					RMRPreferences.setNowPlayingBannerAd(context, featureListJsonObject.getInt("active") == 1);
					RMRPreferences.setBrowseBannerAd(context, featureListJsonObject.getInt("active") == 1);
					RMRPreferences.setMixDetailBannerAd(context, featureListJsonObject.getInt("active") == 1);
				}
			}

		} catch (JSONException e) {
			// An exception midway keeps any preference writes already made, and returns the count
			// reached so far.
			e.printStackTrace();
		}

		return advertising;
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.stridebeat.example/2.9/feature_toggle?json=1";
	}
}
