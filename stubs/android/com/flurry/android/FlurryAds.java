package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for Flurry's ad SDK: there is no ad service here, so no ad space ever receives an ad
 * and the listener is never called.
 */
public final class FlurryAds {

    private FlurryAds() {
    }

    public static void setAdListener(FlurryAdListener adListener) {
    }

    public static void displayAd(Context context, String adSpace, ViewGroup container) {
    }

    public static void removeAd(Context context, String adSpace, ViewGroup container) {
    }
}
