/*
 * Loads one DJ record from the local database on a background thread and hands it to the listener
 * on the main thread. The listener's onPreExecute runs first, then onDjFound receives whatever
 * getDj returned for the id.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.quamevio.quamevio.interfaces.DjInfoListener;
import com.quamevio.quamevio.models.RMRDj;
import com.quamevio.quamevio.models.QuameVioDb;

public class QueryDjInfo extends AsyncTask<Void, Void, RMRDj> {

    private Context context;

    private DjInfoListener progressInterface;

    private int djId;

    private QuameVioDb mRMRDbHelper = QuameVioDb.getInstance();

    public QueryDjInfo(Context context, DjInfoListener progressInterface, int djId) {
        this.context = context;
        this.progressInterface = progressInterface;
        this.djId = djId;
    }

    @Override
    protected RMRDj doInBackground(Void... params) {
        return mRMRDbHelper.getDj(context.getContentResolver(), djId);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressInterface.onPreExecute();
    }

    @Override
    protected void onPostExecute(RMRDj dj) {
        super.onPostExecute(dj);
        progressInterface.onDjFound(dj);
    }
}
