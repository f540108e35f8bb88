/*
 * Fetches per-mix statistics with a GET request and converts them to RMRRating objects. The reply
 * is a JSON object whose keys are mix ids. parseResponse copies each key into its value object
 * before building the rating.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.android.volley.Request;
import com.quamevio.quamevio.models.RMRRating;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMixStatsTask extends StringVolleyTask<List<RMRRating>> {

    public GetMixStatsTask(Context ctx, TaskListener<List<RMRRating>> taskListener) {
        super(Request.Method.GET, ctx, taskListener);
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.tempo-app.example/2.1/mix_stats?json=1";
    }

    @Override
    protected List<RMRRating> parseResponse(String resultObj) {
        List<RMRRating> ratings = new ArrayList<>();
        try {
            JSONObject jRatings = new JSONObject( resultObj );
            Iterator<String> keyIterator = jRatings.keys();
            while (keyIterator.hasNext()) {
                String mixId = keyIterator.next();
                if (!(jRatings.get( mixId ) instanceof JSONObject)) continue;
                JSONObject jo = jRatings.getJSONObject( mixId );
                // The id is only available as the key, so it is injected under "mix_id" for the
                // RMRRating constructor to read, as a string.
                jo.put( "mix_id", mixId );
                RMRRating rating = new RMRRating( jo );
                ratings.add( rating );
            }
        } catch (JSONException e) {
            // A JSON or null error stops the loop; ratings already added are still returned.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return ratings;
    }

}
