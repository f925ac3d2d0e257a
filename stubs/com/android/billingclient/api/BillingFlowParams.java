// Play Billing stand-in: see README.
package com.android.billingclient.api;

import java.util.List;

public record BillingFlowParams(List<ProductDetailsParams> productDetailsParamsList) {

    public static BillingFlowParams newBuilder() { return new BillingFlowParams(null); }
    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
        return new BillingFlowParams(productDetailsParamsList);
    }
    /**
     * A missing or empty list passes, where Play Billing throws.
     */
    public BillingFlowParams build() { return this; }

    public record ProductDetailsParams(ProductDetails productDetails) {

        public static ProductDetailsParams newBuilder() { return new ProductDetailsParams(null); }
        public ProductDetailsParams setProductDetails(ProductDetails productDetails) { return new ProductDetailsParams(productDetails); }
        public ProductDetailsParams build() { return this; }
    }
}
