// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing 4.x), which
// is not served here. Members are named as the app calls them (b/a are the minified names of
// isFeatureSupported/acknowledgePurchase and of the builder's enablePendingPurchases/build).
// It answers unpaid: connecting succeeds, purchase queries return no purchase, product-details
// queries answer with the products asked for that stubs/data/store.json sells, and a purchase
// flow answers user-cancelled. Answers arrive on the main looper, as the store's do. Only a test
// may set a purchase (setTestPurchase); nothing in the app or in a run sets one.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /** enablePendingPurchases */
        public Builder b() {
            return enablePendingPurchases();
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }

        /** build */
        public BillingClient a() {
            return build();
        }
    }

    private static Purchase testPurchase;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test only: the purchase that purchase queries and the purchase flow answer with (null: none). */
    @VisibleForTesting
    public static void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        if (testPurchase != null) {
            purchases.add(testPurchase);
        }
        handler.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    /** The products asked for, of those that the store's data file (stubs/data/store.json) lists. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (SkuDetails sku : new Gson().fromJson(Files.readString(Path.of("stubs/data/store.json")), SkuDetails[].class)) {
                if (params.skusList.contains(sku.c())) {
                    details.add(sku);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (testPurchase != null) {
            List<Purchase> purchases = Collections.singletonList(testPurchase);
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases));
            return new BillingResult(BillingResponseCode.OK);
        }
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.USER_CANCELED);
    }

    /** isFeatureSupported */
    public BillingResult b(String feature) {
        return new BillingResult(BillingResponseCode.OK);
    }

    /** acknowledgePurchase */
    public void a(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }
}
