package com.quamevio.quamevio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

/**
 * Reads the state of the active network.
 */
public class Connectivity {

    /** Below this downstream bandwidth a mobile link is too slow for downloading mixes. */
    private static final int FAST_KBPS = 2000;

    private static ConnectivityManager getManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getManager(context).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnectedToWiFi(Context context) {
        NetworkInfo info = getManager(context).getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Wi-Fi and Ethernet count as fast; a mobile link counts when it reports enough bandwidth.
     */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getManager(context).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return true;
        }
        NetworkCapabilities caps = getManager(context).getNetworkCapabilities(getManager(context).getActiveNetwork());
        return caps != null && caps.getLinkDownstreamBandwidthKbps() >= FAST_KBPS;
    }

    /**
     * The estimated download speed in bytes per millisecond, 0 when offline or unknown.
     */
    public static double getConnectionSpeed(Context context) {
        if (!isConnected(context)) {
            return 0;
        }
        NetworkCapabilities caps = getManager(context).getNetworkCapabilities(getManager(context).getActiveNetwork());
        // kbit/s divided by 8 is bytes per millisecond.
        return caps == null ? 0 : caps.getLinkDownstreamBandwidthKbps() / 8.0;
    }
}
