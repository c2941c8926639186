/*
 * Stand-in for the Play Billing library, which no registry here serves. It answers unpaid: it
 * connects, returns the product details it is asked for, and a billing flow ends with no purchase.
 * Owned purchases come only from BillingClient.addOwnedPurchase, which only tests call.
 */
package com.android.billingclient.api;

public final class ProductDetails {

    /** Only one-time (in-app) products carry it. */
    public static final class OneTimePurchaseOfferDetails {
    }

    private final OneTimePurchaseOfferDetails oneTimeOffer;

    /**
     * Ignores productId, which the real class keeps and returns from getProductId.
     */
    ProductDetails(String productId, String productType) {
        this.oneTimeOffer = BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }
}
