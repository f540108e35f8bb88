package com.quamevio.quamevio.interfaces;

import com.quamevio.quamevio.models.RMRDj;

/**
 * Progress of a task that loads one DJ.
 */
public interface GetDjProgressInterface {
    void onPreExecute();
    void onPostExecute(RMRDj dj);
}
