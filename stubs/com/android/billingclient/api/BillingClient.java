// Play Billing stand-in: see README. It answers from the account's owned purchases, unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BiConsumer<BillingResult, List<Purchase>> listener;
    private boolean ready;

    public static BillingClient newBuilder(Context context) { return new BillingClient(); }
    public BillingClient enablePendingPurchases(PendingPurchasesParams params) { return this; }

    public BillingClient setListener(BiConsumer<BillingResult, List<Purchase>> listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient build() { return this; }
    public boolean isReady() { return ready; }

    /**
     * Always succeeds here and never reports a disconnect, unlike the library's connection to
     * Play.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(OK);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, BiConsumer<BillingResult, List<Purchase>> responseListener) {
        // Ignores the product type here; the library filters owned purchases by it.
        handler.post(() -> responseListener.accept(OK, new ArrayList<>(ownedPurchases)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> productDetailsList = params.productList().stream()
                .map(product -> new ProductDetails(product.productId(), product.productType())).toList();
        handler.post(() -> responseListener.onProductDetailsResponse(OK, new QueryProductDetailsResult(productDetailsList)));
    }

    /**
     * No purchase screen here: it logs and posts USER_CANCELED with a null list, where the library
     * reports the buyer's choice.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        params.productDetailsParamsList().forEach(
                product -> Log.i("BillingClient", "Offered " + product.productDetails().productId() + ": not paid"));
        handler.post(() -> listener.accept(new BillingResult(BillingResponseCode.USER_CANCELED, "Not paid"), null));
        return OK;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, Consumer<BillingResult> responseListener) {
        int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : ownedPurchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken())) {
                purchase.acknowledged = true;
                responseCode = BillingResponseCode.OK;
            }
        }
        BillingResult billingResult = new BillingResult(responseCode, "");
        handler.post(() -> responseListener.accept(billingResult));
    }
}
