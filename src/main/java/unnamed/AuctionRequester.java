/*
 * Turns an AuctionRequest into a JSON bid request, drops bids whose adapter is known but not
 * allowed to request, and posts the payload asynchronously, reporting through the given callback.
 * Each call builds a fresh JsonPostTask and stores it in task, replacing any earlier one.
 */
package unnamed;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AuctionRequester {
    private static final String tag = ConfigurationClient.class.getSimpleName();
    private JsonPostTask task = null;

    public final void requestAuction(AuctionRequest auctionRequest, boolean prefetch, ResponseCallback callback) {

        // If the version check fails, no request is sent and the callback gets onFailure(0, null).
        if (!VersionCheck.isAtLeast(14)) {
            callback.onFailure(0, null);
        } else {
            try {

                JSONObject bidRequestPayload = new JSONObject();

                bidRequestPayload.put("requestId", auctionRequest.requestId);
                bidRequestPayload.put("adType", auctionRequest.adType);
                JSONArray bids = new JSONArray();
                // A bid is kept when it has no adapter id, when its id maps to no known adapter,
                // or when AdRequestDecision allows it; only an allowed bid of a known adapter can
                // carry a dynamicBid.
                for (AuctionBid bid : auctionRequest.bids) {

                    JSONObject bidJson = new JSONObject();
                    bidJson.put("impressionId", bid.impressionId);
                    bidJson.put("adAuctionMeta", bid.getAdAuctionMeta());

                    if (bid.getAdapterId()!=null) {
                        AdAdapterInfo adapterInfo = AdAdapterInfo.forId(bid.getAdapterId());
                        if (adapterInfo != null) {
                            AdRequestDecision ard = AdRequestDecision.decide(adapterInfo,
                                auctionRequest.requestId,
                                adapterInfo.placementId,
                                String.valueOf(auctionRequest.requestNumber),
                                prefetch);

                            if (ard != null && ard.isAllowed()) {
                                // The adapter class name is built from adapterName; a missing
                                // class only logs a warning, and the bid is still added without a
                                // dynamicBid.
                                String interstitialAdapterClassName = "com.aerserv.sdk.adapter." + adapterInfo.adapterName + "InterstitialAdapter";
                                try {
                                    Class adapterClass = Class.forName(interstitialAdapterClassName);
                                    if (BiddingInterstitialAdapter.class.isAssignableFrom(adapterClass) && adapterInfo.dynamicBid != null) {
                                        bidJson.put("dynamicBid", adapterInfo.dynamicBid);
                                    }
                                } catch (ClassNotFoundException e) {
                                    Logger.log(Logger.LogLevel.WARNING, tag, "Adapter class not found for " + interstitialAdapterClassName + ".");
                                }

                                bids.put(bidJson);
                            }
                        } else {
                            bids.put(bidJson);
                        }
                    } else {
                        bids.put(bidJson);
                    }
                }
                bidRequestPayload.put("ads", bids);
                bidRequestPayload.put("adSetAuctionMeta", auctionRequest.adSetAuctionMeta);

                // execute request
                String baseUrl = "https://ua.inmobi.com/sdk/ua/";
                // If getTimeoutConfig returns null, this field access throws, and the catch below
                // reports onError.
                int timeout = ConfigManager.getInstance().getTimeoutConfig("AerServ").step2uTimeout;
                // subtract 10 ms from the configured timeout
                task = new JsonPostTask(baseUrl, bidRequestPayload.toString(), callback, timeout - 10);
                // Runs on the shared thread-pool executor, so several auction requests can be in
                // flight at once.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (JSONException e) {
                // Both JSON-building errors and any other exception, such as a failed lookup, end
                // in onError rather than onFailure.
                callback.onError();
            } catch (Exception e) {
                callback.onError();
            }
        }
    }
}
