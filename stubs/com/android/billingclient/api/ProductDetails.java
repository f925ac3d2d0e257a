// Play Billing stand-in: see README.
package com.android.billingclient.api;

public record ProductDetails(String productId, String productType) {
}
