/*
 * Callback receiving ad events by ad id, optionally with slot and size id.
 */
package unnamed;

public interface AdEventCallback {

    void onAdEvent(String adId, String event);

    void onAdEventWithSlot(String adId, String event, AdSlot slot, String sizeId);

}
