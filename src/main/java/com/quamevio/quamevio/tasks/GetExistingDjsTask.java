/*
 * Builds a GET request for the full list of DJ ids and turns the server's reply into a modifiable
 * list of id strings, which goes to the listener given to the base task.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.RMRUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the ids of every DJ, as a comma-separated "dj_id" field.
 */
public class GetExistingDjsTask extends StringVolleyTask<ArrayList<String>> {

	public GetExistingDjsTask(Context ctx, TaskListener<ArrayList<String>> listener) {
		super(com.android.volley.Request.Method.GET, ctx, listener);
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.stridebeat.example/2.9/dj_id_list?json=1";
	}

	@Override
	protected ArrayList<String> parseResponse(String result) {
		ArrayList<String> resultList = new ArrayList<>();
		try {
			// The reply is trimmed before parsing, and a missing "dj_id" field throws
			// JSONException, which leaves the list empty rather than null.
			String djIds = new JSONObject(result.trim()).getString("dj_id");
			if (RMRUtils.isNotEmpty(djIds)) {
				// For example, "12,40,7" gives ["12", "40", "7"]; the items are not trimmed.
				resultList = new ArrayList<>(Arrays.asList(djIds.split(",")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultList;
	}
}
