package com.flurry.android;

/**
 * Stand-in for the callbacks of Flurry's ad SDK.
 */
public interface FlurryAdListener {
    boolean shouldDisplayAd(String adSpace, FlurryAdType type);
    void spaceDidFailToReceiveAd(String adSpace);
    void spaceDidReceiveAd(String adSpace);
    void onAdClicked(String adSpace);
    void onAdOpened(String adSpace);
    void onAdClosed(String adSpace);
    void onApplicationExit(String adSpace);
    void onRendered(String adSpace);
    void onRenderFailed(String adSpace);
    void onVideoCompleted(String adSpace);
}
