/*
 * Fetches mix records, either for the ids passed in or with no filter when the parameter is null.
 * Each object-valued entry of the response becomes an RMRMix. The parameter is fixed at
 * construction, so a new task is needed for a different set of ids.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.util.Log;

import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetExistingMixesTask extends StringVolleyTask<List<RMRMix>> {
	private String mixesIdsParam;


	public GetExistingMixesTask(Context ctx, String param, TaskListener<List<RMRMix>> listener) {
		super(com.android.volley.Request.Method.GET, ctx, listener);
		this.mixesIdsParam = param;
	}

	@Override
	protected String getRequestUrl() {
		String requestUrl;
		if (mixesIdsParam != null) {
			// The id parameter is appended verbatim, so the caller must supply it already
			// formatted for the mix_id query.
			requestUrl = "https://api.stridebeat.example/2.9/mix_info_newtable?json=1&mix_id=" + mixesIdsParam;
		} else {
			requestUrl = "https://api.stridebeat.example/2.9/mix_info_newtable?json=1";
		}
		return requestUrl;
	}

	@Override
	protected List<RMRMix> parseResponse(String result) {
		List<RMRMix> parsedMixes = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(result);
			Iterator<?> keys = json.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				// Entries whose value is not a JSON object are skipped, so only mix records reach
				// the RMRMix constructor.
				if (json.get(key) instanceof JSONObject) {
					parsedMixes.add(new RMRMix(json.getJSONObject(key)));
				}
			}
		} catch (JSONException | NullPointerException e) {
			Log.e("JSON", "Error parsing mix: (" + e.getMessage() + ") ", e);
		}
		return parsedMixes;
	}
}
