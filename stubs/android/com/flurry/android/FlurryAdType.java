package com.flurry.android;

/**
 * Stand-in for the kinds of ad Flurry's ad SDK offers.
 */
public enum FlurryAdType {
    WEB_BANNER, WEB_TAKEOVER, VIDEO_TAKEOVER
}
