/*
 * Fetches a comma-separated list of mix ids, optionally sorted by a server-side key. The result is
 * returned as a list of id strings. setSortBy must be called before the URL is built for the sort
 * to apply.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.util.Log;

import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.RMRUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class GetExistingMixesIdsTask extends StringVolleyTask<ArrayList<String>> {
	private String sortBy;

	public GetExistingMixesIdsTask(Context ctx, TaskListener<ArrayList<String>> listener) {
		super(com.android.volley.Request.Method.GET, ctx, listener);
	}

	@Override
	protected String getRequestUrl() {
		// With no sort key set, the sortby parameter is left out altogether.
		if (sortBy != null) {
			return "https://api.stridebeat.example/2.9/mix_id_list?json=1&sortby=" + getSortBy();
		}
		return "https://api.stridebeat.example/2.9/mix_id_list?json=1";
	}


	public String getSortBy() {
		return sortBy;
	}

	public void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}

	@Override
	protected ArrayList<String> parseResponse(String result) {
		ArrayList<String> resultList = new ArrayList<>();
		try {
			// Input is trimmed before parsing, and the ids are read from the string value of
			// "mix_id".
			String mixIds = new JSONObject(result.trim()).getString("mix_id");
			if (RMRUtils.isNotEmpty(mixIds)) {
				// Splitting "12,7,30" gives ["12", "7", "30"]. A trailing comma produces no empty
				// last element. An empty value leaves the list empty.
				resultList = new ArrayList<>(Arrays.asList(mixIds.split(",")));
			}
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
		}
		// Logs the resulting list at error level on every parse, including when it is empty.
		Log.e("RMR", resultList.toString());
		return resultList;
	}
}
