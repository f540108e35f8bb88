package com.quamevio.quamevio.interfaces;

import android.database.Cursor;

import com.quamevio.quamevio.models.RMRMix;

import java.util.ArrayList;

/**
 * Progress of a task that loads a list of mixes, as a cursor or as parsed mixes.
 */
public interface GetMixesProgressInterface {
    void onPreExecute();
    void onPostExecute(Cursor cursor);

    default void onPostExecute(ArrayList<RMRMix> mixes) {
    }
}
