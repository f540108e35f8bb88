/*
 * Requests a mix's rating by GET from the mix_rating endpoint, with the mix id as a query
 * parameter, and converts the XML reply to an RMRMixRating through XmlParser.parseMixRating.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;

import com.android.volley.Request;
import com.quamevio.quamevio.models.RMRMixRating;
import com.quamevio.quamevio.parsers.XmlParser;
import com.quamevio.quamevio.tasks.wsaccess.StringVolleyTask;
import com.quamevio.quamevio.tasks.wsaccess.TaskListener;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class GetMixRatingTask extends StringVolleyTask<RMRMixRating> {

    private int mixId;

    public GetMixRatingTask(Context ctx, TaskListener<RMRMixRating> taskListener, int mixId) {
        super(Request.Method.GET, ctx, taskListener);
        this.mixId = mixId;
    }

    @Override
    protected String getRequestUrl() {
        return "https://api.service.example/2.0/mix_rating?mix_id=" + mixId;
    }

    @Override
    protected RMRMixRating parseResponse(String resultObj) {
        // If parsing throws, this default RMRMixRating is returned, so the listener never receives
        // null from here.
        RMRMixRating mixRating = new RMRMixRating();
        try {
            mixRating = XmlParser.parseMixRating(resultObj);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mixRating;
    }
}
