/*
 * Downloads the category list with a Volley GET and turns the JSON reply into RMRCategory objects.
 * The base StringVolleyTask takes the URL from getRequestUrl and passes the response text to
 * parseResponse, whose list goes to the TaskListener.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.quamevio.quamevio.models.RMRCategory;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCategoriesTask extends StringVolleyTask<List<RMRCategory>> {

    public GetCategoriesTask(Context ctx, TaskListener<List<RMRCategory>> taskListener) {
        super(Request.Method.GET, ctx, taskListener);
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.tempo-app.example/2.1/show_categories?json=1";
    }

    @Override
    protected List<RMRCategory> parseResponse(String resultObj) {
        List<RMRCategory> categories = new ArrayList<>();
        try {
            JSONArray jCategories = new JSONObject( resultObj ).getJSONArray( "categories" );
            for (int i=0; i<jCategories.length(); i++) {
                categories.add( new RMRCategory( jCategories.getJSONObject( i ) ) );
            }
        } catch (JSONException je) {
            Log.e( getClass().getSimpleName(), "Error parsing categories", je );
        }
        return categories;
    }

}
