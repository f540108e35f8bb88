/*
 * Fetches track listings for all mixes with a GET request. The reply is a JSON object keyed by mix
 * id. Each qualifying value is turned into an RMRMixTrackListing after its numeric key is added as
 * "mix_id".
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.android.volley.Request;
import com.quamevio.quamevio.models.RMRMixTrackListing;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMixesTrackListing extends StringVolleyTask<List<RMRMixTrackListing>> {

    public GetMixesTrackListing(Context ctx, TaskListener<List<RMRMixTrackListing>> taskListener) {
        super(Request.Method.GET, ctx, taskListener);
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.tempo-app.example/2.1/tracklisting?json=1";
    }

    @Override
    protected List<RMRMixTrackListing> parseResponse(String resultObj) {
        List<RMRMixTrackListing> mixTrackListings = new ArrayList<>();
        try {
            JSONObject jTracks = new JSONObject( resultObj );
            Iterator<String> keyIterator = jTracks.keys();
            while (keyIterator.hasNext()) {
                String key = keyIterator.next();

                // Entries that are not objects are skipped.
                if ( !(jTracks.get(key) instanceof JSONObject) ) continue;
                // Objects that carry a "track_number" field are also skipped, so only per-mix
                // listing objects are converted.
                if ( jTracks.getJSONObject(key).has("track_number") ) continue;
                JSONObject jTrackListing = jTracks.getJSONObject( key );
                // Unlike GetMixStatsTask, the id is stored as an Integer: key "42" gives mix_id
                // 42. A non-numeric key here throws NumberFormatException, which neither catch
                // clause handles.
                jTrackListing.put( "mix_id", Integer.valueOf( key ) );
                RMRMixTrackListing trackListing = new RMRMixTrackListing( jTrackListing );
                mixTrackListings.add( trackListing );
            }

        } catch (JSONException e) {
            // As in GetMixStatsTask, listings parsed before the error are returned.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return mixTrackListings;
    }

}
