/*
 * Requests details for the DJs named in djList and turns the response object into a list of RMRDj.
 * The response is expected to be a JSON object whose values are DJ objects. Each value is
 * converted independently, and values of any other kind are skipped.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.util.Log;

import com.quamevio.quamevio.models.RMRDj;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDjInfoTask extends StringVolleyTask<List<RMRDj>> {
	private static final String LOG_TAG = GetDjInfoTask.class.getSimpleName();
	private String djList;

	public GetDjInfoTask(Context ctx, String djList, TaskListener<List<RMRDj>> listener) {
		super(com.android.volley.Request.Method.GET, ctx, listener);
		this.djList = djList;
	}

	@Override
	protected String getRequestUrl() {
		// djList is appended to the query as given, so it must already be in the form the dj_id
		// parameter expects.
		return "https://api.stridebeat.example/2.9/dj_info?json=1&dj_id=" + djList;
	}

	@Override
	protected List<RMRDj> parseResponse(String result) {
		List<RMRDj> resultList = new ArrayList<>();
		try {
			JSONObject json = new JSONObject(result);
			Iterator<String> i = json.keys();
			while (i.hasNext()) {
				String next = i.next();
				// Keys whose value is not an object, such as status flags or counts, are ignored
				// rather than treated as DJs.
				if (json.get(next) instanceof JSONObject) {
					resultList.add(new RMRDj(json.getJSONObject(next)));
				}
			}

		} catch (JSONException e) {
			// On either error the list is still returned, holding whatever DJs were added before
			// the failure.
			Log.e(LOG_TAG, "GetDjInfoTask.parseResponse: " + result, e);
		} catch (NullPointerException e) {
			Log.e(LOG_TAG, "GetDjInfoTask.parseResponse()", e);
		}
		return resultList;
	}
}
