/*
 * Manages banner ads through a pair of ad units, with activeAd naming the unit used for loading,
 * refresh timing and reset, and currentAd the unit whose id, JSON data and load state are
 * reported. loadAd builds one request and either reloads both units or creates them. Failures from
 * reset and failRequest go through requestFailure, which tries failover on the executor before
 * reporting. Refresh pacing compares elapsed time against the active unit's configured refresh
 * interval, in seconds.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import com.inmobi.ads.InMobiAdRequestStatus;

import org.json.JSONObject;

/**
 * Controller for banner ads, backed by two ad units of which one is active.
 */

public abstract class BannerAdController extends AdControllerBase {
    /**
     * ADs for regular display
     */
    public AdUnit primaryAd, secondaryAd;
    /**
     * The methods here only read this field, and it is preferred by getAd when its state is 4, 7
     * or 8.
     */
    public AdUnit currentAd;
    /**
     * Points at primaryAd when the pair is created; a later reload keeps whichever unit it names.
     */
    public AdUnit activeAd;
    private static final String LOG_TAG = BannerAdController.class.getSimpleName();

    @Override
    public final void onInit() {
    }

    public final void loadAd(Context context, AdLoadParams loadParams, String adSetId) {
        AdRequest.Builder builder = new AdRequest.Builder("banner", "InMobi");
        builder.deviceInfo = DeviceInfo.create(context);
        builder.resolvedValue = resolveLongValue(loadParams.placementId);
        builder.placementId = loadParams.placementId;
        builder.slotId = loadParams.slotId;
        builder.sizeId = loadParams.sizeId;
        builder.adSetId = adSetId;
        AdRequest adRequest = builder.build();


        // Existing units are reused only when both are present; if either is null, both are
        // replaced.
        if (primaryAd != null && secondaryAd != null) {
            primaryAd.load(context, adRequest, this);
            secondaryAd.load(context, adRequest, this);

        } else {
            primaryAd = AdUnit.create(context, adRequest, this, false);
            secondaryAd = AdUnit.create(context, adRequest, this, false);

            activeAd = primaryAd;
        }

        // Activation happens after load or creation, so it applies to the new units in either
        // branch.
        if (loadParams.forceRefresh) {
            primaryAd.activate();
            secondaryAd.activate();
        }
        primaryAd.slotId = loadParams.slotId;
        secondaryAd.slotId = loadParams.slotId;
    }

    @Override
    public final void reset() {
        // With no active unit or no loaded ad, an internal error is reported with a null instance
        // and nothing is stopped.
        super.reset();
        InMobiAdRequestStatus status = new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR);

        if (activeAd == null) {
            requestFailure(null, status);
            return;
        }

        if (activeAd.getLoadedAd() == null) {
            requestFailure(null, status);
            return;
        }
        activeAd.stop();
        activeAd.release();
    }

    @Override
    public final void failRequest(InMobiAdRequestStatus status) {
        // activeAd may be null here, and is passed to requestFailure as is.
        requestFailure(activeAd, status);
    }

    @Override
    public final void checkRefresh() {
        // Failover is attempted on the executor, off the calling thread.
        executor.submit(new Runnable() {
            @Override
            public final void run() {
                if (!tryFailover()) {
                    String tag = LOG_TAG;
                }
            }
        });
    }

    public final boolean isReady() {
        if (activeAd == null) {
            return false;
        }
        // For example, activeAd in state 3 with currentAd null gives true, and activeAd in state 2
        // gives false.
        boolean notShowingOrLoading = (activeAd.state != 1 && activeAd.state != 2)
                && (currentAd == null || currentAd.state != 8);
        return notShowingOrLoading;
    }


    @Override
    public final AdInstance getAd() {
        if (isDisplayingPrefetch()) {
            return currentAd;
        } else {
            return activeAd;
        }
    }

    private boolean isDisplayingPrefetch() {
        return currentAd != null &&
                (currentAd.state == 4 || currentAd.state == 8
                        || currentAd.state == 7);
    }

    public final void updateAd(String adId, boolean visible) {
        if (activeAd != null) {
            activeAd.setAdId(adId);
            activeAd.setVisible(visible);
        }
    }

    /**
     * Raises the requested interval to the configured minimum: with a configured 30, a request of
     * 20 gives 30 and 45 gives 45. Without an active unit, defaultInterval is returned unchanged.
     */
    public final int getActualRefreshInterval(int refreshInterval, int defaultInterval) {
        if (activeAd != null) {
            if (refreshInterval < activeAd.adConfig.refreshInterval) {
                return activeAd.adConfig.refreshInterval;
            }
            return refreshInterval;
        }
        return defaultInterval;
    }

    public final int getCurrentSlotId() {
        // Returns -1 when the chosen unit, current or active, is null.
        AdInstance ad = getAd();
        if(ad != null) {
            return ad.adConfig.slotId;
        }
        return -1;
    }


    public final boolean canRefresh(long timeStampNow) {
        if (activeAd == null) {
            return false;
        }
        int actualRefreshInterval = activeAd.adConfig.refreshInterval;

        // timeStampNow must come from elapsedRealtime, since the difference is taken against it.
        // With an interval of 60, 30000 ms elapsed is under 60000, so the early-refresh failure is
        // reported and logged.
        if (SystemClock.elapsedRealtime() - timeStampNow < 1000 * actualRefreshInterval) {
            handleFailure(activeAd, new InMobiAdRequestStatus
                    (InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST)
                    .setCustomMessage("Ad cannot be refreshed before "
                            + actualRefreshInterval + " seconds"));
            Logger.log(Logger.LogLevel.ERROR, LOG_TAG, "Ad cannot be refreshed before "
                    + actualRefreshInterval + " seconds (AdPlacement Id = "
                    + activeAd.placementId.toString() + ")");
            return false;
        } else {
            return true;
        }
    }

    public final void markAdActive() {
        if (currentAd != null) {
            currentAd.sendEvent("AdActive");
        }
    }

    @Override
    public final void requestFailure(final AdInstance adInstance,
                               final InMobiAdRequestStatus status) {
        // The flag is set synchronously, before the executor task runs.
        if (currentAd != null && currentAd.equals(adInstance)) {
            currentAd.inFlight = true;
        }

        executor.submit(new Runnable() {
            @Override
            public final void run() {
                // On successful failover the failure is not reported and inFlight is left as set.
                if (tryFailover()) return;

                if (adInstance != null) {
                    // inFlight is cleared before the failure is reported.
                    adInstance.inFlight = false;
                }
                handleFailureSync(adInstance, status);
            }
        });
    }

    // Accessors

    @Override
    public final String getAdId() {
        if (currentAd != null) {
            return currentAd.adId;
        }
        return "";
    }

    @Override
    public final JSONObject getJsonData() {
        // Otherwise the unit's own jsonData reference is returned.
        if (currentAd == null) {
            return new JSONObject();
        }
        return currentAd.jsonData;
    }

    public final boolean isCurrentAdLoaded() {
        return currentAd != null && currentAd.isLoaded();
    }

}
