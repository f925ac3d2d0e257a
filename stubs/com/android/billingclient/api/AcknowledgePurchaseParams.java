// Play Billing stand-in: see README.
package com.android.billingclient.api;

public record AcknowledgePurchaseParams(String purchaseToken) {

    public static AcknowledgePurchaseParams newBuilder() { return new AcknowledgePurchaseParams(null); }
    public AcknowledgePurchaseParams setPurchaseToken(String purchaseToken) { return new AcknowledgePurchaseParams(purchaseToken); }
    /**
     * Accepts an unset token, where Play Billing's build() throws.
     */
    public AcknowledgePurchaseParams build() { return this; }
}
