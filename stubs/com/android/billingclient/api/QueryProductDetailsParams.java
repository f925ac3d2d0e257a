// Play Billing stand-in: see README.
package com.android.billingclient.api;

import java.util.List;

public record QueryProductDetailsParams(List<Product> productList) {

    public static QueryProductDetailsParams newBuilder() { return new QueryProductDetailsParams(null); }
    public QueryProductDetailsParams setProductList(List<Product> productList) { return new QueryProductDetailsParams(productList); }
    /**
     * A missing or empty list passes; Play Billing throws.
     */
    public QueryProductDetailsParams build() { return this; }

    public record Product(String productId, String productType) {

        public static Product newBuilder() { return new Product(null, null); }
        public Product setProductId(String productId) { return new Product(productId, productType); }
        public Product setProductType(String productType) { return new Product(productId, productType); }
        /**
         * Unset fields pass; Play Billing throws.
         */
        public Product build() { return this; }
    }
}
