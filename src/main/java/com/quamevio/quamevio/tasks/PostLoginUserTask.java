package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.models.AuthCredentials;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a user in with a username and password, or with the email of a Facebook or Google account.
 * A wrong login comes back with an "error" field and reaches the listener as a failure.
 */
public class PostLoginUserTask extends StringVolleyTask<AuthCredentials> {

	private final String username;
	private final String password;
	private final boolean fromFacebook;
	private boolean googleLogin;

	public PostLoginUserTask(Context ctx, TaskListener<AuthCredentials> listener, String username, String password,
							 boolean fromFacebook) {
		super(com.android.volley.Request.Method.POST, ctx, listener);
		this.username = username;
		this.password = password;
		this.fromFacebook = fromFacebook;
		setShouldBeCached(false);
	}

	public void setGoogleLogin(boolean googleLogin) {
		this.googleLogin = googleLogin;
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.stridebeat.example/2.9/user_login?json=1";
	}

	@Override
	protected Map<String, String> getHttpEntity() {
		Map<String, String> params = new HashMap<>();
		params.put("username", username);
		params.put("password", password);
		params.put("login_source", fromFacebook ? "facebook" : googleLogin ? "google" : "email");
		return params;
	}

	/**
	 * The answer holds the user id and, in "result", the account's registration record.
	 */
	@Override
	protected AuthCredentials parseResponse(String result) {
		try {
			JSONObject object = new JSONObject(result.trim());
			return new AuthCredentials(object.getInt("user_id"), object.optString("result"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
