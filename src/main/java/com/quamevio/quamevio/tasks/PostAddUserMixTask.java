package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to add a mix to the active user's favourites. The answer is returned as it came;
 * callers refresh the user to see the new list.
 */
public class PostAddUserMixTask extends StringVolleyTask<String> {

	private final Context ctx;
	private final int mixId;

	public PostAddUserMixTask(Context ctx, TaskListener<String> listener, int mixId) {
		super(com.android.volley.Request.Method.POST, ctx, listener);
		this.ctx = ctx;
		this.mixId = mixId;
		setShouldBeCached(false);
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.musicapp.example/2.9/mix_access?json=1";
	}

	@Override
	protected Map<String, String> getHttpEntity() {
		Map<String, String> params = new HashMap<>();
		params.put("download_source", "android");
		params.put("user_id", "" + QuameVioDb.getInstance().getActiveUser(ctx.getContentResolver()).getUserId());
		params.put("mix_id", Integer.toString(mixId));
		params.put("action", "add");
		return params;
	}

	@Override
	protected String parseResponse(String result) {
		return result;
	}
}
