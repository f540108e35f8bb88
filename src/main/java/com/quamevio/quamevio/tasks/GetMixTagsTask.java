/*
 * Fetches tags keyed by mix id, either for the ids set through setMixIds or for all mixes when
 * none are set. The response is a JSON object mapping each id to an array of tags. setMixIds must
 * be called before the URL is built for it to take effect.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.models.RMRMixTags;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMixTagsTask extends StringVolleyTask<List<RMRMixTags>> {
	private String pipedMixIds;

	public GetMixTagsTask(Context ctx, TaskListener<List<RMRMixTags>> listener) {
		super(com.android.volley.Request.Method.GET, ctx, listener);
	}

	@Override
	protected String getRequestUrl() {
		String requestUrl;
		// A null id string omits the mix_id parameter, so the request is unfiltered.
		if (pipedMixIds == null) {
			requestUrl = "https://api.stridebeat.example/2.9/mix_tags?json=1";
		} else {
			requestUrl = "https://api.stridebeat.example/2.9/mix_tags?json=1&mix_id=" + pipedMixIds;
		}
		return requestUrl;
	}

	@Override
	protected List<RMRMixTags> parseResponse(String result) {
		List<RMRMixTags> resultList = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(result);
			Iterator<String> i = json.keys();
			while (i.hasNext()) {
				String next = i.next();
				// Only array values are treated as tag lists; other values are skipped.
				if (json.get(next) instanceof JSONArray) {
					// The key is parsed as the mix id, so each array-valued key must be a decimal
					// integer. For example, "42": [...] becomes RMRMixTags(42, that array).
					resultList.add(new RMRMixTags(Integer.parseInt(next), (JSONArray) json.get(next)));
				}
			}
		} catch (JSONException | NullPointerException e) {
			// On a JSON error the tag lists already built are kept and returned.
			e.printStackTrace();
		}

		return resultList;
	}

	public void setMixIds(String mixIds) {
		this.pipedMixIds = mixIds;
	}
}
