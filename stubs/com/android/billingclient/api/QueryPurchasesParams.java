// Play Billing stand-in: see README.
package com.android.billingclient.api;

public record QueryPurchasesParams(String productType) {

    public static QueryPurchasesParams newBuilder() { return new QueryPurchasesParams(null); }
    public QueryPurchasesParams setProductType(String productType) { return new QueryPurchasesParams(productType); }
    /**
     * An unset type passes; Play Billing throws.
     */
    public QueryPurchasesParams build() { return this; }
}
