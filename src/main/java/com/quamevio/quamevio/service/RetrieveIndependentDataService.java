package com.quamevio.quamevio.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.quamevio.quamevio.R;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.quamevio.quamevio.sync.SyncUtils;
import com.quamevio.quamevio.utils.APIUtils;
import com.quamevio.quamevio.utils.RMRUtils;

public class RetrieveIndependentDataService extends IntentService {

    public RetrieveIndependentDataService() {
        super("RetrieveIndependentDataService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (RMRUtils.hasOreo()) {
            // To avoid crashes on Oreo, and to organize notifications, services should run in
            // their own foreground notification channel
            final int INTENT_SERVICE_FOREGROUND_ID = 452;

            Notification notification = new NotificationCompat.Builder(this, "background_tasks")
                    .setContentTitle(getString(R.string.background_service_title))
                    .setContentText(getString(R.string.background_service_text)).build();

            startForeground(INTENT_SERVICE_FOREGROUND_ID, notification);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        // Force this service to stop when task is removed if it was running in a foreground
        // notification that is channel specific just for Android 8+
        if (RMRUtils.hasOreo()) {
            stopForeground(true);
            stopSelf();
        } else {
            stopSelf();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no request, so nothing is fetched.
        if (intent == null) {
            return;
        }

        // The block runs here on the service's worker thread, so onHandleIntent returns
        // only after these calls have run in order.
        new Runnable() {
            @Override
            public void run() {
                // get all the mixes and ids as fast as possible
                APIUtils.getExistingMixesIds(getThis());
                APIUtils.getExistingDjs(getThis());
                APIUtils.getFeatureToggle(getThis());

                // get completely independent data
                APIUtils.getHottestMixesIds(getThis());
                APIUtils.getTopRatedMixesIds(getThis());

                // convert mix downloads stored in shared preferences first
                RMRUtils.convertDownloads(getThis());

                // reset app version checks
                RMRPreferences.setShownUpgradeDialog(getThis(), false);
                RMRPreferences.setShownAppVersionDialog(getThis(), false);

                // build the user account behind the scenes
                SyncUtils.createSyncAccount(getThis());
            }
        }.run();
    }

    /**
     * Inside the anonymous Runnable, this refers to the Runnable, so the service is reached
     * through this method.
     */
    private IntentService getThis() {
        return this;
    }
}
