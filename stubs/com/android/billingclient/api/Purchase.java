/*
 * Stand-in for the Play Billing library, which no registry here serves. It answers unpaid: it
 * connects, returns the product details it is asked for, and a billing flow ends with no purchase.
 * Owned purchases come only from BillingClient.addOwnedPurchase, which only tests call.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store describes it in JSON: purchaseToken, purchaseState (1 purchased, 2 pending),
 * acknowledged. */
public final class Purchase {

    private final String originalJson;
    private final JSONObject json;

    /**
     * Drops the signature the real class keeps; bad JSON throws IllegalArgumentException, not the
     * real constructor's checked JSONException.
     */
    public Purchase(String jsonPurchaseInfo, String signature) {
        this.originalJson = jsonPurchaseInfo;
        try {
            this.json = new JSONObject(jsonPurchaseInfo);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }
}
