/*
 * Fetches the Google Play advertising ID info on a background thread and reports the result to a
 * listener on the main thread. doInBackground calls AdvertisingIdClient and turns any Play
 * services or IO failure into a null result. onPostExecute then calls onNoAdInfo for null and
 * onAdInfoFound otherwise, so exactly one callback fires per execution.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class GetAdvertisingInfo extends AsyncTask<Void, Void, AdvertisingIdClient.Info> {

    /**
     * Receives the outcome; both methods are called from onPostExecute.
     */
    public static interface AdInfoListener {
        public void onAdInfoFound( AdvertisingIdClient.Info info );
        public void onNoAdInfo();
    }

    private Context context;
    private AdInfoListener listener;

    public GetAdvertisingInfo(Context context, AdInfoListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected AdvertisingIdClient.Info doInBackground(Void... params) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            // Blocking call, which is why it runs in doInBackground rather than on the UI thread.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo( context );
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
            // Failures are only printed; the null result becomes the onNoAdInfo callback.
            e.printStackTrace();
        }
        return (adInfo != null) ? adInfo : null;
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.Info aVoid) {
        if (aVoid == null) {
            listener.onNoAdInfo();
        } else {
            listener.onAdInfoFound( aVoid );
        }
    }

}
