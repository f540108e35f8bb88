/*
 * Base listener for one ad controller. It runs the subclass hooks onInit and onLoad at most once
 * each until reset. It turns lifecycle callbacks into events sent through the AdInstance that
 * getAd returns, and each helper checks that ad for null first, doing nothing or returning an
 * empty value when there is none. Request failures go to a single-thread executor, which tries
 * failover first and falls back to handleFailure only when failover is not possible; in that case
 * the ad's timers are cancelled and dispatchFailure is posted to the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.inmobi.ads.InMobiAdRequestStatus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public abstract class AdControllerBase extends AdInstance.Listener {
	/**
	 * A single worker thread means queued failure handling runs one task at a time, in the order
	 * it was submitted.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();
	private static final String LOG_TAG = AdControllerBase.class.getSimpleName();

	private boolean resumed = false;
	private boolean initialized = false;

	AdControllerBase() {
	}

	@Override
	public final void onStart() {
		// onInit runs only on the first onStart after construction or after reset; later calls
		// just keep the flag set.
		if (!initialized) {
			onInit();
		}

		initialized = true;
	}

	@Override
	public final void onPrepare() {
		// The same once-only guard applies to onLoad, and reset clears it as well.
		if (!resumed) {
			onLoad();
		}
		resumed = true;
	}

	public abstract void onLoad();

	public abstract void onInit();

	public abstract AdInstance getAd();

	@Override
	public void onFailed() {
		AdInstance adInstance = this.getAd();
		if (adInstance != null) {
			adInstance.dismiss();
		}
	}

	@Override
	public void onFailure(AdInstance adInstance,
			InMobiAdRequestStatus requestStatus) {
		handleFailure(adInstance, requestStatus);
	}

	/**
	 * By default this only dismisses the ad. onFailure and handleFailureSync both route here, so
	 * an override changes both paths.
	 */
	public void handleFailure(AdInstance adInstance,
			InMobiAdRequestStatus requestStatus) {
		if (adInstance != null) {
			adInstance.dismiss();
		}
	}

	@Override
	public void reset() {
		// Clearing both flags lets the next onStart and onPrepare run onInit and onLoad again.
		resumed = false;
		initialized = false;
	}

	@Override
	public void requestFailure(final AdInstance adInstance,
			final InMobiAdRequestStatus requestStatus) {
		executor.submit( new Runnable() {
			@Override
			public final void run() {
				// This runs on the executor, not the caller's thread, and handleFailure is reached
				// only when tryFailover returns false.
				if (!tryFailover()) {
					handleFailureSync(adInstance, requestStatus);
				}
			}
		});
	}

	void handleFailureSync(AdInstance adInstance,
			InMobiAdRequestStatus requestStatus) {
		handleFailure(adInstance, requestStatus);
	}

	public void notifyAdRequested() {
		AdInstance adInstance = getAd();
		if (adInstance != null) {
			adInstance.sendEvent(this, "AR", "");
		}
	}

	protected final void reportStatusError(AdInstance adInstance,
			InMobiAdRequestStatus requestStatus) {
		// When the ad is null this returns before reading the status. Otherwise REPETITIVE_LOAD
		// and AD_ACTIVE share one reason, and any code not listed sends the generic event with an
		// empty value.
		if (adInstance == null) {
			return;
		}

		switch (requestStatus.getStatusCode()) {
		case REQUEST_PENDING:
			reportLoadInProgress();
			break;
		case NETWORK_UNREACHABLE:
			adInstance.sendEvent(this, "ART",
					"NetworkNotAvailable");
			break;
		case MISSING_REQUIRED_DEPENDENCIES:
			adInstance.sendEvent(this, "ART",
					"MissingRequiredDependencies");
			break;
		case REPETITIVE_LOAD:
		case AD_ACTIVE:
			adInstance.sendEvent(this, "ART",
					"ReloadNotPermitted");
			break;
		case MONETIZATION_DISABLED:
			adInstance.sendEvent(this, "ART",
					"MonetizationDisabled");
			break;
		case EARLY_REFRESH_REQUEST:
			adInstance.sendEvent(this, "ART", "FrequentRequests");
			break;
		default:
			adInstance.sendEvent(this, "AF", "");
			break;
		}
	}

	protected final void notifyAdClosed() {
		AdInstance adInstance = getAd();
		if (adInstance != null) {
			adInstance.sendEvent(this, "AVCL", "");
		}
	}

	public void notifyAdRendered() {
		AdInstance adInstance = getAd();
		if (adInstance != null) {
			adInstance.sendEvent(this, "ARR", "");
		}
	}

	public void reportLoadInProgress() {
		AdInstance adInstance = getAd();
		if (adInstance != null) {
			adInstance.sendEvent(this, "ART", "LoadInProgress");
		}
	}

	public void notifyAdDisplayed() {
		AdInstance adInstance = getAd();
		if (adInstance != null) {
			adInstance.sendEvent(this, "AVD", "");
		}
	}
	
	public void requestSignals() {
		AdInstance adInstance = getAd();
		if (adInstance != null) {
			AdInstance.Listener listener = adInstance.getListener();
			long startTime = System.currentTimeMillis();
			boolean signalRequestIssueFound = false;

			// The network check comes before the state check, so an offline device reports
			// NETWORK_UNREACHABLE whatever state the ad is in.
			if (!NetworkUtils.isNetworkAvailable()) {
				if (listener != null) {
					listener.onSignalsFailed(new InMobiAdRequestStatus(
							InMobiAdRequestStatus.a.NETWORK_UNREACHABLE));
				}
				adInstance.sendEvent(listener, "ART",
						"NetworkNotAvailable");
				adInstance.logTiming("AdGetSignalsFailed", startTime);
				signalRequestIssueFound = true;
			} else {
				// Signals cannot be fetched while the ad is loading, already fetching signals or active.
				switch (adInstance.state) {
				// Each rejected case notifies the listener with a matching status, sends an event,
				// logs the time elapsed since startTime and sets the flag. A state not listed here
				// falls through and lets the task start.
				case 1:
				case 2:
				case 4:
					if (listener != null) {
						listener.onSignalsFailed(new InMobiAdRequestStatus(
								InMobiAdRequestStatus.a.GET_SIGNALS_CALLED_WHILE_LOADING));
					}
					adInstance.sendEvent(adInstance.getListener(),
							"ART", "LoadInProgress");
					adInstance.logTiming("AdGetSignalsFailed",
							startTime);
					signalRequestIssueFound = true;
					break;
				case 10:
					if (listener != null) {
						listener.onSignalsFailed(new InMobiAdRequestStatus(
								InMobiAdRequestStatus.a.FETCHING_SIGNALS_STATE_ERROR));
					}
					adInstance.sendEvent(adInstance.getListener(),
							"ART", "SignalsFetchInProgress");
					adInstance.logTiming("AdGetSignalsFailed",
							startTime);
					signalRequestIssueFound = true;
					break;
				case 6:
				case 7:
				case 8:
					if (listener != null) {
						listener.onSignalsFailed(new InMobiAdRequestStatus(
								InMobiAdRequestStatus.a.AD_ACTIVE));
					}
					adInstance.sendEvent(adInstance.getListener(),
							"ART", "ReloadNotPermitted");
					adInstance.logTiming("AdGetSignalsFailed",
							startTime);
					signalRequestIssueFound = true;
					break;
				
				}
			}

			// Only when no check failed is signalsRequested marked and a SignalsTask started on
			// the ad's executor, using the same startTime.
			if (!signalRequestIssueFound) {
				adInstance.signalsRequested = true;
				adInstance.logEvent("AdGetSignalsRequested");
				adInstance.executor.execute(adInstance.new SignalsTask(listener, startTime));
			}
			// This is sent on every path that has an ad, whether or not the signals request was
			// rejected.
			notifyAdRendered();
		}
		
	}

	/**
	 * Returns true once failover has started. Otherwise it cancels the timers and posts
	 * dispatchFailure to the main looper, because this method runs on the executor thread. With no
	 * ad it only returns false.
	 */
	final boolean tryFailover() {
		final AdInstance adInstance = getAd();
		if (adInstance != null && adInstance.canFailover()) {
			adInstance.executeFailover();
			adInstance.logEvent("FailoverExecuted");
			return true;
		} else {
			if (adInstance != null) {
				adInstance.cancelTimers();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public final void run() {
						adInstance.dispatchFailure();
					}
				});
			}
			return false;
		}
	}

	public String getAdId() {
		if (getAd() == null) {
			return "";
		} else {
			return getAd().adId;
		}
	}

	public void processData(byte[] response) {
		AdInstance adInstance = getAd();
		if (adInstance != null) {
			adInstance.deliverData(response);
		}
	}

	public JSONObject getJsonData() {
		if (getAd() == null) {
			return new JSONObject();
		} else {
			return getAd().jsonData;
		}
	}
	
	
	/**
	 * Resolves keys stored as placements in config and returns value mapped to
	 * it from the config.
	 */
	public static long resolveLongValue(long longValueKey) {
		// Long.MIN_VALUE is returned on every miss: no config, no placement whose id equals the
		// key, an empty value, or text that Long.parseLong rejects. For example, "30" gives 30 and
		// "3x" gives Long.MIN_VALUE. The first matching placement wins.
		ConfigManager configManager =  ConfigManager.getInstance();
		String valueStr = null;
		long valueLong = Long.MIN_VALUE;
		if (configManager.adConfigs != null) {
			AdConfiguration config = configManager.adConfigs.getConfiguration("InMobi");
			if (config != null && config.inMobiConfig != null) {
				for (Placement placementObj : config.inMobiConfig.placements) {
					if (placementObj.id != null && placementObj.id == longValueKey) {
						valueStr = placementObj.value;
						break;
					}
				}
			}
		}
		try {
			if (!TextUtils.isEmpty(valueStr)) {
				valueLong = Long.parseLong(valueStr);
			}
		} catch (NumberFormatException nfe) {
			return Long.MIN_VALUE;
		}
		return valueLong;
	}
	

	/**
	 * The ad's resources are released before the executor is shut down; the executor is shut down
	 * even when there is no ad.
	 */
	public void release() {
		AdInstance adInstance =getAd();
		if (adInstance != null) {
			adInstance.releaseResources();
		}
		executor.shutdown();
	}
	

}
