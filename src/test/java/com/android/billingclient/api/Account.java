/*
 * Builds test purchases and can put them in BillingClient's static owned list, which the query and
 * acknowledge calls read; clear empties that list so one test's purchases do not reach the next.
 */
package com.android.billingclient.api;

// Among the tests alone: purchases that the billing stand-in's account may own.
public class Account {

    public static Purchase purchase(String productId, int purchaseState, boolean acknowledged, boolean owned) {
        Purchase purchase = new Purchase(productId, purchaseState, acknowledged);
        if (owned) {
            BillingClient.ownedPurchases.add(purchase);
        }
        return purchase;
    }

    public static void clear() {
        BillingClient.ownedPurchases.clear();
    }
}
