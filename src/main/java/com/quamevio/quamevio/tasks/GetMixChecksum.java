/*
 * Asks which mixes have changed since a given date and returns their ids as integers. The date is
 * sent as a yyyy-MM-dd string built from lastModifiedDate. A response without "updated_mixes"
 * yields an empty list.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMixChecksum extends StringVolleyTask<List<Integer>> {
	/**
	 * Epoch milliseconds; zero is treated as "use today".
	 */
	private long lastModifiedDate;

	public GetMixChecksum(Context ctx, TaskListener<List<Integer>> listener) {
		super(com.android.volley.Request.Method.GET, ctx, listener);
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.stridebeat.example/2.9/mix_checksum?json=1&modified_date=" + getLastModifiedDate();
	}

	@Override
	protected List<Integer> parseResponse(String result) {
		List<Integer> updatedMixesList = new ArrayList<>();
		try {
			JSONObject resultObject = new JSONObject(result);
			if (resultObject.has("updated_mixes")) {
				JSONArray updatedMixesJSONArray = resultObject.getJSONArray("updated_mixes");
				// If an element is not an integer, parsing stops there. Ids read before it are
				// kept, and the exception is swallowed.
				for (int i = 0; i < updatedMixesJSONArray.length(); i++) {
					updatedMixesList.add(updatedMixesJSONArray.getInt(i));
				}
			}

		} catch (JSONException ignored) {
		}
		return updatedMixesList;
	}

	public String getLastModifiedDate() {
		// Both branches format in the default time zone. For example, a zero field on a given day
		// sends that day's date, so only the day is sent and any time of day is dropped.
		return (lastModifiedDate == 0) ? new DateTime().toString("yyyy-MM-dd")
				: new DateTime(lastModifiedDate).toString("yyyy-MM-dd");
	}
}
