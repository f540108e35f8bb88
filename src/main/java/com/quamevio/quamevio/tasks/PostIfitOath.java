/*
 * Runs one blocking POST on a background thread with HttpURLConnection, outside the Volley tasks,
 * and reports to the listener on the main thread. doInBackground keeps any exception in the error
 * field and returns null, and onPostExecute reads that field only when the user is null.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.quamevio.quamevio.models.RMRUser;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Trades the code of a partner (OAuth) sign-in for the user it belongs to; the server signs the
 * user in, or registers them on first use.
 */
public class PostIfitOath extends AsyncTask<String, Void, RMRUser> {

	private final TaskListener<RMRUser> listener;
	private Exception error;

	public PostIfitOath(Context ctx, TaskListener<RMRUser> listener) {
		this.listener = listener;
	}

	@Override
	protected RMRUser doInBackground(String... codes) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					"https://api.stridebeat.example/2.9/ifit_oauth?json=1").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Authorization", "Basic "
					+ Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				// Only the first argument passed to execute is used, and a null code is sent as an
				// empty value.
				out.write(("code=" + URLEncoder.encode(codes[0] == null ? "" : codes[0], "UTF-8")).getBytes("UTF-8"));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Status 400 and above is read from the error stream so the server's JSON message can
			// still be parsed; a null stream leaves the body empty, and the JSONObject constructor
			// then throws.
			try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
				byte[] buffer = new byte[4096];
				for (int n; in != null && (n = in.read(buffer)) > 0; ) {
					body.write(buffer, 0, n);
				}
			}
			JSONObject object = new JSONObject(body.toString("UTF-8"));
			// A well-formed reply that carries an "error" field becomes a failure holding the
			// server's message.
			if (object.has("error")) {
				throw new Exception(object.getString("error"));
			}
			return new RMRUser(object);
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(RMRUser user) {
		if (user != null) {
			// An exception from the success handler is only printed, but one from onTaskFailure is
			// not caught.
			try {
				listener.onTaskSuccess(user);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			listener.onTaskFailure(error);
		}
	}
}
