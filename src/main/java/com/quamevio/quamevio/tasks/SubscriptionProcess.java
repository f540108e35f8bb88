/*
 * Receives the result of an in-app subscription purchase and reports it to every registered
 * listener. The cohort given to the constructor picks a PricePoint, which supplies the four SKUs
 * the result is checked against. A failed or null result finishes the listeners with no data and
 * an error flag. A success first starts the listeners. For a monthly or yearly SKU it then packs
 * the purchase fields into a JSONObject, records the type and finishes the listeners with that
 * object. An unknown SKU is reported as an error and shown as a toast.
 */
package com.quamevio.quamevio.tasks;

import android.content.Context;
import android.widget.Toast;

import com.quamevio.quamevio.interfaces.SubscriptionListener;
import com.quamevio.quamevio.models.PricePoint;
import com.quamevio.quamevio.utils.purchase.IabHelper;
import com.quamevio.quamevio.utils.purchase.IabResult;
import com.quamevio.quamevio.utils.purchase.Purchase;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubscriptionProcess implements IabHelper.OnIabPurchaseFinishedListener {

    private ArrayList<SubscriptionListener> mSubscriptionListeners = new ArrayList<SubscriptionListener>();
    private Context context;
    private int subscriptionType;
    private PricePoint pricePoint;

    public SubscriptionProcess(Context context, int cohort) {
        this.context = context;
        pricePoint = PricePoint.fromCohort(cohort);
    }

    /**
     * This adds rather than replaces, so each call registers one more listener; a listener added
     * twice is notified twice.
     */
    public void setSubscriptionListener(SubscriptionListener listener) {
        mSubscriptionListeners.add(listener);
    }

    public String getMonthlySKU() {
        return pricePoint.getMonthlySku();
    }

    public String getYearlySKU() {
        return pricePoint.getYearlySku();
    }

    public String getMonthlyTrialSKU() {
        return pricePoint.getMonthlyTrialSku();
    }

    public String getYearlyTrialSKU() {
        return pricePoint.getYearlyTrialSku();
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        // On failure onProgressBegan is never called, only onProgressFinished with null and true.
        if (result == null || result.isFailure()) {
            for (SubscriptionListener listener : mSubscriptionListeners) {
                listener.onProgressFinished(null, true);
            }
        } else {
            for (SubscriptionListener listener : mSubscriptionListeners) {
                listener.onProgressBegan();
            }
            // Trial SKUs count as the same type as their plain SKU, and monthly is checked before
            // yearly.
            if (info.getSku().equals(getMonthlySKU())
                    || info.getSku().equals(getMonthlyTrialSKU())) {
                JSONObject purchaseData = new JSONObject();
                try {
                    purchaseData.put("orderId", info.getOrderId());
                    purchaseData.put("PackageName", info.getPackageName());
                    purchaseData.put("productId", info.getSku());
                    purchaseData.put("purchaseToken", info.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 1 = monthly subscription
                subscriptionType = 1;
                for (SubscriptionListener listener : mSubscriptionListeners) {
                    listener.onProgressFinished(purchaseData, false);
                }
            } else if (info.getSku().equals(getYearlySKU())
                    || info.getSku().equals(getYearlyTrialSKU())) {
                JSONObject purchaseData = new JSONObject();
                try {
                    purchaseData.put("orderId", info.getOrderId());
                    purchaseData.put("PackageName", info.getPackageName());
                    purchaseData.put("productId", info.getSku());
                    purchaseData.put("purchaseToken", info.getToken());
                    // Only yearly purchases carry the order id a second time, under this extra
                    // key.
                    purchaseData.put("googleplay_receipt_id", info.getOrderId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 2 = yearly subscription
                subscriptionType = 2;
                for (SubscriptionListener listener : mSubscriptionListeners) {
                    listener.onProgressFinished(purchaseData, false);
                }
            } else {
                // subscriptionType is left unchanged here, so it still holds 0 or the type of an
                // earlier purchase.
                for (SubscriptionListener listener : mSubscriptionListeners) {
                    listener.onProgressFinished(null, true);
                }
                Toast.makeText(context, "Something went wrong, " +
                        "please try again later", Toast.LENGTH_LONG).show();

            }
        }
    }

    /**
     * This is 0 until a monthly or yearly purchase has been handled, then 1 or 2.
     */
    public int getSubscriptionType() {
        return subscriptionType;
    }


}
