/*
 * Reads a purchase JSON object from the store into four final strings.
 */
package com.quamevio.quamevio.utils.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reported it.
 */
public class Purchase {

    private final String orderId;
    private final String packageName;
    private final String sku;
    private final String token;

    public Purchase(JSONObject purchaseData) throws JSONException {
        // orderId is optional and becomes "" when absent. The other three fields are required, and
        // a missing one throws JSONException, which IabHelper reports as a parse failure.
        orderId = purchaseData.optString("orderId");
        packageName = purchaseData.getString("packageName");
        sku = purchaseData.getString("productId");
        token = purchaseData.getString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
