/*
 * Fetches rating statistics for all mixes as a JSON object keyed by mix id. Each object value
 * becomes an RMRRating.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.models.RMRRating;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMixesRatingsTask extends StringVolleyTask<List<RMRRating>> {
	public GetMixesRatingsTask(Context ctx, TaskListener<List<RMRRating>> listener) {
		super(com.android.volley.Request.Method.GET, ctx, listener);
	}

	@Override
	protected List<RMRRating> parseResponse(String result) {
		List<RMRRating> resultList = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(result);
			Iterator<?> i = json.keys();
			while (i.hasNext()) {
				String next = (String) i.next();
				if (json.get(next) instanceof JSONObject) {
					JSONObject ratingJSONObject = json.getJSONObject(next);
					// The key is copied into the rating object as "mix_id", stored as a string,
					// before construction. For example, "17": {...} gains "mix_id": "17". This
					// alters the parsed object in place.
					ratingJSONObject.put("mix_id", next);
					resultList.add(new RMRRating(ratingJSONObject));
				}
			}
		} catch (JSONException e) {
			// Either error returns the ratings built so far rather than an empty list.
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return resultList;
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.stridebeat.example/2.9/mix_stats?json=1";
	}
}
