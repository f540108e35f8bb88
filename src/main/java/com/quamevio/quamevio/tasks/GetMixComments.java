/*
 * Loads the comments for one mix. It expects a JSON array of comment objects, each converted to
 * RMRMixComment in array order.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.util.Log;

import com.quamevio.quamevio.models.RMRMixComment;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetMixComments extends StringVolleyTask<ArrayList<RMRMixComment>> {
	private int mixId;

	public GetMixComments(Context ctx, TaskListener<ArrayList<RMRMixComment>> listener, int mixId) {
		super(com.android.volley.Request.Method.GET, ctx, listener);
		// The mix id is fixed for the life of the task and becomes the mix_id query value.
		this.mixId = mixId;
	}

	@Override

	protected String getRequestUrl() {
		return "https://api.stridebeat.example/2.9/mix_comment?json=1&mix_id=" + mixId;
	}

	@Override
	protected ArrayList<RMRMixComment> parseResponse(String result) {
		ArrayList<RMRMixComment> commentsList = new ArrayList<>();
		try {
			JSONArray commentsJSONArray = new JSONArray(result);
			for (int i = 0; i < commentsJSONArray.length(); i++) {
				// A non-object element throws, ending the loop. Comments added before it are still
				// returned.
				commentsList.add(new RMRMixComment(commentsJSONArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e("MixDetailsFragment", "JSONException " + e.getMessage(), e);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return commentsList;
	}
}
