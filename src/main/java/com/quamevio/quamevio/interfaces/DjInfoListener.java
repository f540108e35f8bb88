package com.quamevio.quamevio.interfaces;

import com.quamevio.quamevio.models.RMRDj;

/**
 * Told when a DJ lookup starts and what it found.
 */
public interface DjInfoListener {
    void onPreExecute();
    void onDjFound(RMRDj dj);
}
