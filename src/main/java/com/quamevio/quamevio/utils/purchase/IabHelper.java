/*
 * Wraps a billing service that answers synchronously and tracks three flags. setupDone is set by
 * startSetup when subscriptions are supported. asyncInProgress stops a second purchase from
 * starting inside the first. disposed blocks any further setup. A purchase builds an IabResult,
 * and a Purchase when the store returned data, clears the busy flag and then calls the listener.
 */
package com.quamevio.quamevio.utils.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the store's billing service for subscription purchases. Setup must succeed before a
 * purchase is started, and only one operation runs at a time.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";
    private static final String ITEM_TYPE_SUBS = "subs";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Context context;
    private final String signatureBase64;
    private boolean setupDone;
    private boolean asyncInProgress;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept so that the helper holds no reference to an activity.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        if (disposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
        // Only subscription support is checked; any code other than RESULT_OK leaves setupDone
        // false, and a later purchase then throws.
        int response = InAppBillingService.isBillingSupported(context.getPackageName(), ITEM_TYPE_SUBS);
        setupDone = response == InAppBillingService.RESULT_OK;
        if (listener != null) {
            listener.onIabSetupFinished(setupDone ? new IabResult(response, "Setup successful.")
                    : new IabResult(response, "Billing service unavailable on device."));
        }
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener) {
        // The short form passes an empty extra-data string.
        launchSubscriptionPurchaseFlow(act, sku, requestCode, listener, "");
    }

    /**
     * The store answers at once, so the listener is told before this returns.
     *
     * @throws IllegalStateException when setup has not succeeded or another operation is running
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: launchPurchaseFlow");
        }
        if (asyncInProgress) {
            throw new IllegalStateException("Can't start async operation (launchPurchaseFlow) because another async operation is in progress.");
        }
        asyncInProgress = true;
        IabResult result;
        Purchase purchase = null;
        // A null answer means the store returned no purchase, and it maps to a billing-unavailable
        // result with a null Purchase.
        JSONObject purchaseData = InAppBillingService.purchase(context.getPackageName(), sku, ITEM_TYPE_SUBS, extraData);
        if (purchaseData == null) {
            result = new IabResult(InAppBillingService.RESULT_BILLING_UNAVAILABLE, "Unable to buy item");
        } else {
            try {
                purchase = new Purchase(purchaseData);
                result = new IabResult(InAppBillingService.RESULT_OK, "Success");
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse purchase data.", e);
                // The code -1002 marks purchase data that could not be parsed; the listener then
                // gets a null Purchase.
                result = new IabResult(-1002, "Failed to parse purchase data.");
            }
        }
        // The busy flag is cleared before the listener runs, so the listener can start another
        // purchase from its callback without an IllegalStateException.
        flagEndAsync();
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
    }

    /**
     * Purchases finish without an activity result, so none is ever this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void dispose() {
        // After dispose, purchases throw because setupDone is false, and startSetup throws because
        // disposed is set.
        setupDone = false;
        disposed = true;
    }
}
