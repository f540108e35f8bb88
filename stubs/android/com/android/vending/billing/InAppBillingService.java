package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the store's in-app billing service (the real one is Google Play's and can't be had
 * here). It answers unpaid: billing is unavailable and every purchase fails, unless a test's own
 * call has opened it with {@link #setTestPurchasesApproved(boolean)}. Then it records each purchase
 * and answers with its data.
 */
public final class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean testPurchasesApproved;

    private InAppBillingService() {
    }

    /** For tests only: lets the purchases that follow succeed. */
    public static void setTestPurchasesApproved(boolean approved) {
        testPurchasesApproved = approved;
    }

    public static int isBillingSupported(String packageName, String itemType) {
        return testPurchasesApproved ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * Buys a product: the purchase data as the store signs it, or null when billing is unavailable.
     */
    public static JSONObject purchase(String packageName, String sku, String itemType, String developerPayload) {
        if (!testPurchasesApproved) {
            return null;
        }
        JSONObject purchase = new JSONObject();
        try {
            purchase.put("orderId", "GPA." + UUID.randomUUID());
            purchase.put("packageName", packageName);
            purchase.put("productId", sku);
            purchase.put("purchaseTime", System.currentTimeMillis());
            purchase.put("purchaseState", 0);
            purchase.put("developerPayload", developerPayload == null ? "" : developerPayload);
            purchase.put("purchaseToken", UUID.randomUUID().toString());
        } catch (JSONException e) {
            return null;
        }
        return purchase;
    }
}
