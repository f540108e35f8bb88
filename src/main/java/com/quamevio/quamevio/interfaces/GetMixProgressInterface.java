package com.quamevio.quamevio.interfaces;

import com.quamevio.quamevio.models.RMRMix;

/**
 * Progress of a task that loads one mix.
 */
public interface GetMixProgressInterface {
    void onPreExecute();
    void onPostExecute(RMRMix mix);
}
