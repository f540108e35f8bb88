/*
 * Native-ad controller holding one NativeAd. The first load creates it from a request built from
 * the params, and later loads reuse it with a fresh context and device info; every load turns
 * failover off and reapplies preload and extras. Ad request failures and resets without an ad go
 * through the base failure path.
 */
package unnamed;

import android.content.Context;

import com.inmobi.ads.InMobiAdRequestStatus;

public abstract class NativeAdAdapter extends unnamed.AdControllerBase {
	public static final String LOG_TAG3 = NativeAdAdapter.class.getSimpleName();

	public NativeAd ad;

	public final boolean isReady() {
		return ad != null && ad.isReady();
	}

	@Override
	public final AdInstance getAd() {
		return ad;
	}

	public final void load(AdLoadParams params, Context context) {
		if (ad == null) {
			AdRequest.Builder builder = new AdRequest.Builder("native", "InMobi");
			builder.mappedId = resolveLongValue(params.placementId);
			builder.placementId = params.placementId;
			builder.deviceInfo = DeviceInfo.create(context);
			builder.preload = params.preload;
			builder.extras = params.extras;
			ad = NativeAd.create(context, builder.build(), this, false);
		} else {
			ad.setContext(context);
			ad.setDeviceInfo(DeviceInfo.create(context));
		}
		ad.failoverEnabled = false;
		ad.preload = params.preload;
		ad.setExtras(params.extras);
	}

	@Override
	public void reset() {
		super.reset();

		InMobiAdRequestStatus status =  new InMobiAdRequestStatus(InMobiAdRequestStatus.a.INTERNAL_ERROR);

		// Check if ad was not initialized.
		if (ad == null || ad.getRequest() == null) {
			// With no ad, the INTERNAL_ERROR goes through the base executor path with a null ad,
			// so tryFailover finds nothing to fail over and handleFailure has nothing to dismiss.
			super.requestFailure(null, status);
			return;
		}

		// An existing ad is destroyed first, and its failover then runs directly rather than
		// through tryFailover.
		ad.destroy();
		ad.executeFailover();
	}

	
	@Override
	public final void onRequestFailed(InMobiAdRequestStatus status) {
		super.requestFailure(ad, status);
	}

}
