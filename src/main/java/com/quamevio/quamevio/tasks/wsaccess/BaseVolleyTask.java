/*
 * Runs a web-service request through Volley and hands its outcome to a TaskListener, keeping a
 * response cache in shared preferences. execute builds the full URL from getRequestUrl and
 * getParams, gets the request from the subclass through createRequest, and adds it to one of two
 * request queues shared by every task. Volley calls back onResponse, which stores the body under
 * the full URL and passes it to onTaskSuccess. There, JSON error objects become failures and
 * parseResponse produces the result. On an error, or when there is no network, onErrorResponse
 * replays the stored body for the same URL if one exists, otherwise it reports the failure.
 */
package com.quamevio.quamevio.tasks.wsaccess;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.quamevio.quamevio.RMRApplication;
import com.quamevio.quamevio.utils.RMRUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for tasks that access web services through the <b>Volley</b> library.
 * 
 * @param <RequestType> Defines what kind of response the server will return when elaborating the request, for a Json request
 *            this variable will be a JsonObject and for a String request it will be a String.
 * @param <ResultType> Defines what kind of response will be elaborated in the {@link #parseResponse(String)} method.
 *
 */
public abstract class BaseVolleyTask<RequestType, ResultType> implements Response.Listener<RequestType>,
        Response.ErrorListener, TaskListener<RequestType> {

    private static final String TAG = "___ BaseVolleyTask ___";
    /**
     * Endings checked against the lowercase base URL; a match marks the request as an image
     * download, which always goes to the parallel queue and skips logRequest.
     */
    private static final String[] IMGS_EXT = { ".png", ".jpg", ".jpeg" };

    /**
     * When true, a JSON object reply with an "error" key is still parsed and delivered as a
     * success.
     */
    private boolean overrideError;

    private static final String CACHE_REQUEST_PREF_NAME = "cached_request_results";
    /**
     * Shared by all task instances and created by the first constructor call; this parallel queue
     * comes from Volley.newRequestQueue.
     */
    private static RequestQueue reqQueue = null;
    private static RequestQueue singleThreadedReqQueue = null;
    /**
     * Holds the last raw body of each cached request, keyed by its complete URL including the
     * query string, so different parameters are cached separately.
     */
    private static SharedPreferences cachedRequest = null;

    private final int method;
    private final TaskListener<ResultType> taskListener;
    /**
     * Set by execute and read again in onResponse and onErrorResponse as the cache key, so a
     * second execute on the same instance changes the key used by callbacks still pending from the
     * first.
     */
    private String tmpCompleteUrl;
    /**
     * Base URL, lowercased and without the query string, used only for the image-extension check.
     */
    private String tmpCleanUrl;
    private boolean shouldBeCached = true;

    private final Context context;

    public BaseVolleyTask(int method, Context context, TaskListener<ResultType> taskListener) {
        this.method = method;
        this.context = context;
        this.taskListener = taskListener;
        initializeQueues(context);
        // The preferences file is opened once, with the first context seen, and then shared by
        // every later task.
        if (cachedRequest == null) {
            cachedRequest = context.getSharedPreferences(CACHE_REQUEST_PREF_NAME, Context.MODE_PRIVATE);
        }
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * Creates the shared request queues if they don't exist yet; the second queue runs one request at a time.
     * 
     * @param context any context of your application
     */
    private static void initializeQueues(Context context) {
        if (reqQueue == null && context != null) {
            reqQueue = Volley.newRequestQueue(context);
        }
        if (singleThreadedReqQueue == null && context != null) {
            // 1 MB disk cache in the app cache directory and one network dispatcher thread, so
            // requests here run in the order they are added.
            singleThreadedReqQueue = new RequestQueue(new DiskBasedCache(context.getCacheDir(), 1024 * 1024),
                    new BasicNetwork(new HurlStack()), 1);
            // A hand-built RequestQueue does not start itself, unlike Volley.newRequestQueue, so
            // without start the requests added here would never run.
            singleThreadedReqQueue.start();
        }
        if (reqQueue == null || singleThreadedReqQueue == null) {
            throw new NullPointerException("RequestQueue and singleThreadedRequestQueue must be not null, maybe "
                    + "you should call 'initializeQueues(context) before instantiating any request'");
        }
    }

    private boolean shouldBeCached() {
        return shouldBeCached;
    }

    public void setShouldBeCached(boolean shouldBeCached) {
        this.shouldBeCached = shouldBeCached;
    }

    protected Map<String, String> getHeader() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Authorization", "Basic " + Base64.encodeToString("API_USER:API_PASSWORD".getBytes(), Base64.NO_WRAP));
        return params;
    }

    /**
     * Form fields for the request body; only StringVolleyTask sends them, and null means no body
     * fields.
     */
    protected Map<String, String> getHttpEntity() {
        return null;
    }

    protected abstract String getRequestUrl();

    /**
     * Turns a stored body back into the response type so that a cache hit can go through
     * onResponse like a live reply.
     */
    protected abstract RequestType parseCachedResponse(String cachedResponse);

    protected Map<String, String> getParams() {
        return null;
    }

    /**
     * Also sets tmpCleanUrl as a side effect. Pairs are appended as given, in the map's iteration
     * order: base /mixes with {page=2, sort=rating} gives /mixes?page=2&sort=rating, and a HashMap
     * may put the two pairs in the other order.
     */
    private String getCompleteURL() {

        StringBuilder sb = new StringBuilder();
        sb.append(getRequestUrl());
        tmpCleanUrl = sb.toString().toLowerCase();

        Map<String, String> params = getParams();

        if (params != null && params.size() > 0) {
            boolean isFirst = true;
            for (Iterator<String> it = params.keySet().iterator(); it.hasNext();) {
                String key = it.next();
                if (isFirst) {
                    sb.append("?");
                    isFirst = false;
                } else {
                    sb.append("&");
                }
                sb.append(key).append("=").append(params.get(key));
            }
        }
        return sb.toString();
    }

    public final void execute() {
        execute(false);
    }

    public final void execute(boolean mustBeSequential) {
        // The URL is built before the connectivity check so that the offline path still has a
        // cache key.
        tmpCompleteUrl = getCompleteURL();
        // Offline, the failure goes through the normal error path synchronously, on the calling
        // thread and with a null error, so cached data is still served when present.
        if (!RMRUtils.hasNetworkConnection(context)) {
            onErrorResponse(null);
            return;
        }

        Request<RequestType> req = createRequest(method, tmpCompleteUrl);
        // 3-second initial timeout, up to 3 retries, backoff multiplier 1.
        req.setRetryPolicy(new DefaultRetryPolicy(3 * 1000, 3, 1.0f));

        boolean isImgUrl = false;
        for (String ext : IMGS_EXT) {
            if (tmpCleanUrl.endsWith(ext)) {
                isImgUrl = true;
                break;
            }
        }

        if (isImgUrl) {
            Log.i(TAG, "Image download was added to the Queue: " + req.getUrl());
            reqQueue.add(req);
        } else {
            if (mustBeSequential) {
                singleThreadedReqQueue.add(req);
            } else {
                reqQueue.add(req);
            }
            logRequest(req);
        }
    }

    protected abstract Request<RequestType> createRequest(int method, String url);

    @Override
    public final void onResponse(RequestType response) {
        // Live and cached replies both arrive here; a cache hit is written back under the same
        // key, unchanged.
        logResponse(tmpCompleteUrl, response.toString());
        if (shouldBeCached()) {
            cachedRequest.edit().putString(tmpCompleteUrl, response.toString()).apply();
        }

        // Exceptions thrown by the listener's onTaskSuccess are caught here after the body was
        // already cached; they only print a stack trace, and the listener gets no failure call.
        try {
            onTaskSuccess(response);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        logError(tmpCompleteUrl, error);
        if (shouldBeCached()) {
            // Covers a call made before execute stored the URL.
            if (TextUtils.isEmpty(tmpCompleteUrl)) {
                tmpCompleteUrl = getCompleteURL();
            }
            String response = cachedRequest.getString(tmpCompleteUrl, null);
            // A hit replays the stored body through onResponse, so the listener sees a normal
            // success.
            if (!TextUtils.isEmpty(response)) {
                onResponse(parseCachedResponse(response));
            } else {
                onTaskFailure(error);
            }
        } else {
            onTaskFailure(error);
        }
    }

    /**
     * Executed with the response of the server; a JSON object carrying an "error" field is reported as a failure
     * unless {@link #setOverrideError(boolean)} was set.
     */
    @Override
    public final void onTaskSuccess(RequestType response) throws IOException, JSONException {

        // True when the body is a JSON array; such replies count as a success even when
        // parseResponse returns null.
        boolean isArrayResponse = false;

        JSONObject j = null;
        try {
            // A body that is neither an object nor an array leaves j null and isArrayResponse
            // false, so it skips the error check and relies on parseResponse alone.
            j = new JSONObject(response.toString());
        } catch (JSONException e) {
            // Maybe it's an array
            try {
                new JSONArray(response.toString());
                isArrayResponse = true;
            } catch (JSONException e2) {
                // Just ignore that one
            }
        }

        if (j != null) {
            // For example, {"error":"bad user"} yields a failure with the message bad user, and
            // parseResponse is never called.
            if (j.has("error") && !overrideError) {
                if (taskListener != null) {
                    taskListener.onTaskFailure(new Exception(j.get("error").toString()));
                }
                return;
            }
        }

        ResultType result = parseResponse(response.toString());

        if (taskListener == null) {
            return;
        }
        // A null result from an object or plain-text body is reported as an empty reply.
        if (result == null && !isArrayResponse) {
            taskListener.onTaskFailure(new Exception("No response was received from the server."));
        } else {
            taskListener.onTaskSuccess(result);
        }
    }

    /**
     * Executed when something went wrong while retrieving the String from the web server
     */
    @Override
    public final void onTaskFailure(Exception reason) {
        if (taskListener != null) {
            taskListener.onTaskFailure(reason);
        } else {
            Log.i(TAG, "onTaskFailure-> No delegate implemented in " + this.getClass().getSimpleName() + ": "
                    + (reason == null ? "NULL" : reason.getMessage()));
        }
    }

    /**
     * Executed when the task is cancelled by the user
     */
    @Override
    public final void onTaskCancelled() {
        if (taskListener != null) {
            taskListener.onTaskCancelled();
        } else {
            Log.i(TAG, "onTaskCancelled-> No delegate implemented in " + this.getClass().getSimpleName());
        }
    }

    /**
     * Parse the raw string collected with a request by the Web Service
     * 
     * @param rawResult the raw response
     * @return the parsed object representation
     */
    protected abstract ResultType parseResponse(String rawResult);

    public void setOverrideError(boolean overrideError) {
        this.overrideError = overrideError;
    }

    private void logRequest(Request<?> req) {
        // Request logging is skipped entirely outside debug mode.
        if (!RMRApplication.isInDebugMode()) {
            return;
        }

        log("--> " + req.getUrl());
        try {
            // Keep the credentials out of the log
            Map<String, String> headers = new HashMap<String, String>(req.getHeaders());
            // Masking the copy leaves the map that the request actually sends untouched.
            if (headers.containsKey("Authorization")) {
                headers.put("Authorization", "***");
            }
            log("--> " + headers.toString());
            // For a JsonObjectRequest this is the posted JSON; for a StringRequest it is the
            // form-encoded fields.
            byte[] body = req.getBody();
            if (body != null) {
                log("--> " + new String(body));
            }
        } catch (AuthFailureError e) {
        }
    }

    private void logResponse(String url, String response) {
        if (!RMRApplication.isInDebugMode()) {
            return;
        }

        log("<-- " + url);
        log("<-- " + response);
        // The count is the string's character length.
        log("<-- " + (response == null ? 0 : response.length()) + " bytes");
    }

    private void logError(String url, VolleyError volleyError) {
        // A null error, as on the offline path, is logged as ERROR: NULL.
        logResponse(url, volleyError != null ? volleyError.getMessage() : "ERROR: NULL");
    }

    /**
     * Splits the message into pieces of at most 2048 characters: a 5000-character message logs as
     * 2048, 2048 and 904 characters, and an empty one logs nothing.
     */
    private void log(String message) {
        int chunkSize = 2048;
        for (int i = 0; i < message.length(); ) {
            Log.d(TAG, message.substring(i, Math.min(message.length(), i + chunkSize)));
            i += chunkSize;
        }
    }
}
