/*
 * Fetches the order in which mixes should play for a given user and mix, and returns their ids as
 * integers. Both values are plain fields with setters and default to 0. The setters must be called
 * before the URL is built, or 0 is sent.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;
import com.quamevio.quamevio.utils.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Returns the array of mixes for the order in which they should be played
 * Param: user_id
 * Param: mix_id
 * Returns array of mixids
 */
public class GetPlayOrder extends StringVolleyTask<ArrayList<Integer>> {
	private int userId;
	private int mixId;

	public GetPlayOrder(Context ctx, TaskListener<ArrayList<Integer>> listener) {
		super(com.android.volley.Request.Method.GET, ctx, listener);
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setMixId(int mixId) {
		this.mixId = mixId;
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.stridebeat.example/2.9/station_play_order?json=1&user_id=" + userId + "&mix_id=" + mixId;
	}

	@Override
	protected ArrayList<Integer> parseResponse(String result) {
		ArrayList<Integer> resultList = new ArrayList<>();
		try {
			// The response is trimmed before parsing as a JSON array.
			JSONArray json = new JSONArray(result.trim());
			int length = json.length();
			for (int i = 0; i < length; i++) {
				// Each element is converted to text and checked with StringUtil.isNumeric. Only
				// elements passing that check are read with getInt, and others are skipped
				// silently.
				if (StringUtil.isNumeric(json.get(i).toString())) {
					resultList.add(json.getInt(i));
				}
			}
		} catch (JSONException | NullPointerException e) {
			// A parse error returns the ids collected up to that point.
			e.printStackTrace();
		}
		return resultList;
	}
}
