/*
 * Builds the form for a registration POST from the constructor's values and two source flags set
 * afterwards, then parses the reply into a user. The constructor turns caching off, so each
 * registration reaches the server. The flags count only if they are set before getHttpEntity reads
 * them.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new user by email, or for a Facebook or Google account, and returns the new user.
 */
public class PostUserRegistration extends StringVolleyTask<RMRUser> {

	private final String username;
	private final String email;
	private final String firstName;
	private final String password;
	private boolean fromFacebook;
	private boolean fromGoogle;

	public PostUserRegistration(Context ctx, TaskListener<RMRUser> listener, String username, String email,
								String firstName, String password) {
		super(com.android.volley.Request.Method.POST, ctx, listener);
		this.username = username;
		this.email = email;
		this.firstName = firstName;
		this.password = password;
		setShouldBeCached(false);
	}

	public void setFromFacebook(boolean fromFacebook) {
		this.fromFacebook = fromFacebook;
	}

	public void setFromGoogle(boolean fromGoogle) {
		this.fromGoogle = fromGoogle;
	}

	@Override
	protected String getRequestUrl() {
		return "https://api.stridebeat.example/2.9/user_registration?json=1";
	}

	@Override
	protected Map<String, String> getHttpEntity() {
		Map<String, String> params = new HashMap<>();
		params.put("username", username);
		params.put("email", email);
		params.put("first_name", firstName);
		params.put("password", password);
		// If both flags are set, Facebook wins. With neither set, the source is "android", not the
		// "email" that PostLoginUserTask sends in the same case.
		params.put("reg_source", fromFacebook ? "facebook" : fromGoogle ? "google" : "android");
		return params;
	}

	@Override
	protected RMRUser parseResponse(String result) {
		try {
			// A body that is not a JSON object is printed and gives null.
			return new RMRUser(new JSONObject(result.trim()));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
