/*
 * Runs a one-time in-app purchase through the Play Billing library and records the result in
 * Preferences. onCreate builds the BillingClient with a purchases listener and calls
 * connectBillingClient. When setup succeeds, restorePurchases looks for an existing inapp purchase
 * of productId in PURCHASED state. If none is found, it falls through to queryProductDetails and
 * then launchBillingFlow. New purchases return through the listener into handlePurchase, which
 * acknowledges them when needed. Every success path sets the purchased flag, hides the progress
 * bar and shows a dialog whose OK button goes back to MainActivity. All steps share the
 * billingClient field, which must be built in onCreate before any of them run.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsResult;

import dordelin.alldict.com.R;

import util.Preferences;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends androidx.appcompat.app.AppCompatActivity {

    private final String licenseKey = "YOUR_LICENSE_KEY";
    /**
     * Used for the details query, and the only id whose presence in a purchase's product list
     * unlocks anything.
     */
    private final String productId = "dordelin.alldict.frid.buy";
    /**
     * Built once in onCreate; every other method dereferences it without a null check.
     */
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * Hidden only after a successful purchase or restore; failure paths only log and leave it
     * visible.
     */
    private ProgressBar progressBar;

    /**
     * With resolveRefs set to true, a color reference is followed, so data holds the final ARGB
     * int rather than a resource id.
     */
    private int resolveThemeColor(int attr) {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    private void returnToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and drops activities above it. This
        // activity is already finishing when the start is issued.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(intent);
    }

    /**
     * OK always leads back to MainActivity, so this dialog fits only messages that end the
     * purchase flow.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BillingActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, getOnClickOkMessageListener());

        final AlertDialog dialog = builder.create();
        // Dialog buttons exist only once the dialog is shown, so the accent colour is applied in
        // the show listener rather than through the builder.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(util.ColorUtils.getColor(BillingActivity.this, R.color.baseColorAccent));
            }
        });
        dialog.show();
    }

    private DialogInterface.OnClickListener getOnClickOkMessageListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnToMainActivity();
            }
        };
    }

    /**
     * Requests the details for one inapp product and launches the flow with the first entry. A
     * non-OK code or an empty list is only logged, which leaves the screen with the progress bar
     * visible and nothing offered.
     */
    void queryProductDetails() {

        List<com.android.billingclient.api.QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                com.android.billingclient.api.QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType("inapp")
                        .build()
        );

        com.android.billingclient.api.QueryProductDetailsParams params = com.android.billingclient.api.QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(params, new com.android.billingclient.api.ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(com.android.billingclient.api.BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                    List<com.android.billingclient.api.ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                    if (productDetailsList != null && !productDetailsList.isEmpty()) {
                        launchBillingFlow(productDetailsList.get(0));

                    } else {
                        Log.e("BillingActivity", "Product details list is empty");
                    }
                } else {
                    Log.e("BillingActivity", "Failed to get product details: " + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * Only the launch result is checked here; the purchase outcome arrives later through the
     * listener set in onCreate.
     */
    void launchBillingFlow(com.android.billingclient.api.ProductDetails productDetails) {
        List<com.android.billingclient.api.BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>();
        productList.add(com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build());

        com.android.billingclient.api.BillingFlowParams flowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .build();

        com.android.billingclient.api.BillingResult billingResult = billingClient.launchBillingFlow(this, flowParams);
        if (billingResult.getResponseCode() != com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
            Log.e("BillingActivity", "Failed to launch billing flow: " + billingResult.getDebugMessage());
        }

    }

    /**
     * The restore runs only on an OK setup, and any other code leaves the screen waiting. On
     * disconnect this method calls itself to open a new connection, and each successful
     * reconnection repeats the restore.
     */
    void connectBillingClient() {
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                    restorePurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connectBillingClient();
            }
        });
    }

    /**
     * Called from the purchases listener for each delivered purchase, and any state other than
     * PURCHASED is ignored. An unacknowledged purchase unlocks only after an OK acknowledge reply,
     * while an acknowledged one unlocks at once. Both branches check productId, so purchases of
     * other products change nothing.
     */
    void handlePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                com.android.billingclient.api.AcknowledgePurchaseParams acknowledgePurchaseParams = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, (billingResult) -> {
                    if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                        if (purchase.getProducts().contains(productId)) {
                            // runOnUiThread makes sure the preference write, dialog and view
                            // change run on the main thread, whatever thread delivers the
                            // acknowledge callback.
                            runOnUiThread(() -> {
                                Preferences.getInstance(BillingActivity.this).setPurchased(true);
                                showMessageDialog(getString(R.string.billing_thank_you));
                                progressBar.setVisibility(View.GONE);
                            });
                        }
                    } else {
                        Log.e("BillingActivity", "Failed to acknowledge purchase: " + billingResult.getDebugMessage());
                    }
                });
            } else {
                if (purchase.getProducts().contains(productId)) {
                    runOnUiThread(() -> {
                        Preferences.getInstance(BillingActivity.this).setPurchased(true);
                        showMessageDialog(getString(R.string.billing_thank_you));
                        progressBar.setVisibility(View.GONE);
                    });
                }
            }
        }
    }

    /**
     * Calling this before setup finishes returns without querying, so no restore or offer follows.
     */
    void restorePurchases() {
        if (!billingClient.isReady()) {
            Log.e("BillingActivity", "BillingClient is not ready");
            return;
        }

        com.android.billingclient.api.QueryPurchasesParams queryParams = com.android.billingclient.api.QueryPurchasesParams.newBuilder()
                .setProductType("inapp")
                .build();
        // Three outcomes lead to offering the product: a failed query, no purchases, or no
        // matching purchased entry.
        billingClient.queryPurchasesAsync(queryParams, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK) {
                if (purchases != null && !purchases.isEmpty()) {
                    Log.d("BillingActivity", "IN APP SUCCESS RESTORE: " + purchases.size() + " purchases found");
                    for (Purchase purchase : purchases) {
                        // Example: two purchases arrive, the first for another product and the
                        // second for productId in PURCHASED state. The first is skipped and the
                        // second unlocks, so queryProductDetails is never reached.
                        if (purchase.getProducts().contains(productId) &&
                                purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            runOnUiThread(() -> {
                                Preferences.getInstance(BillingActivity.this).setPurchased(true);
                                showMessageDialog(getString(R.string.billing_thank_you_restore));
                                progressBar.setVisibility(View.GONE);
                            });
                            // Leaves the callback lambda, not restorePurchases, which returned as
                            // soon as the async query was issued.
                            return;
                        }
                    }
                    // Nothing to restore, so offer the product for sale
                    queryProductDetails();
                } else {
                    queryProductDetails();
                }
            } else {
                Log.e("BillingActivity", "Failed to query purchases: " + billingResult.getDebugMessage());
                queryProductDetails();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Bar colours come from theme attributes, so they follow whichever theme the activity runs
        // with.
        getWindow().setNavigationBarColor(resolveThemeColor(R.attr.baseColorBackground));
        getWindow().setStatusBarColor(resolveThemeColor(R.attr.baseColorPrimaryDark));
        toolbar.setLogo(R.drawable.header_logo);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        progressBar = findViewById(R.id.progress);

        // Enabling pending one-time purchases lets pending ones be delivered to the listener,
        // where handlePurchase ignores them until they reach PURCHASED.
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(this)
                .enablePendingPurchases(com.android.billingclient.api.PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .setListener((billingResult, purchases) -> {
                    // Non-OK codes, such as a user cancel, are dropped here without feedback, and
                    // the progress bar stays visible.
                    if (billingResult.getResponseCode() ==
                            com.android.billingclient.api.BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                })
                .build();

        // Runs last so that billingClient and progressBar are already assigned before any billing
        // callback can use them.
        connectBillingClient();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow only finishes this activity, unlike the dialog's OK, which starts
        // MainActivity with cleared top.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
