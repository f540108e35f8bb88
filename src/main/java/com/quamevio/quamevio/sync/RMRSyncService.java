package com.quamevio.quamevio.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// A bound Service that instantiates the sync adapter
// when started.
public class RMRSyncService extends Service {
    // Storage for an instance of the sync adapter
    private static RMRSyncAdapter sSyncAdapter = null;
    // Object to use as a thread-safe lock
    private static final Object sSyncAdapterLock = new Object();

    // Instantiate the sync adapter object.
    @Override
    public void onCreate() {

		/*
         * Create the sync adapter as a singleton.
		 */
        synchronized (sSyncAdapterLock) {
            // The static field outlives any one Service instance, so the adapter is built once per
            // process. The lock stops two onCreate calls from each building one.
            if (sSyncAdapter == null) {
                sSyncAdapter = new RMRSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    /**
     * onBind runs only after onCreate, so the shared adapter already exists here. Every bind
     * returns the binder of the same per-process instance.
     */
    @Override
    public IBinder onBind(Intent intent) {		/*
		 * Get the object that allows external processes
		 * to call onPerformSync(). The object is created
		 * in the base class code when the SyncAdapter
		 * constructors call super()
		 */
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
