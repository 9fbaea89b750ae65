// Stand-in for Google Play Billing's Purchase (not served here). Members carry the minified names
// the app calls: a = original JSON, f = signature, d = purchase state, e = purchase token,
// g = product ids, h = acknowledged. Plain fields, so LocalStorage's Gson round-trip keeps them.
// The store stand-in (BillingClient) never makes one; only a test builds one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String originalJson;
    private final String signature;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;
    private final ArrayList<String> skus;

    public Purchase(String originalJson, String signature, String purchaseToken, int purchaseState, boolean acknowledged, List<String> skus) {
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.skus = new ArrayList<>(skus);
    }

    /** getOriginalJson */
    public String a() {
        return originalJson;
    }

    /** getPurchaseState */
    public int d() {
        return purchaseState;
    }

    /** getPurchaseToken */
    public String e() {
        return purchaseToken;
    }

    /** getSignature */
    public String f() {
        return signature;
    }

    /** getSkus */
    public ArrayList<String> g() {
        return skus;
    }

    /** isAcknowledged */
    public boolean h() {
        return acknowledged;
    }
}
