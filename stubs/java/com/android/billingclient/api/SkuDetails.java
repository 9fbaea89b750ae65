// Stand-in for Google Play Billing's SkuDetails (not served here): one product's id and price.
// a = formatted price, b = price in micros, c = product id (the minified names the app calls).
// The store stand-in reads them from stubs/data/store.json.
package com.android.billingclient.api;

public class SkuDetails {
    private String sku;
    private String price;
    private long priceAmountMicros;

    /** getPrice */
    public String a() {
        return price;
    }

    /** getPriceAmountMicros */
    public long b() {
        return priceAmountMicros;
    }

    /** getSku */
    public String c() {
        return sku;
    }
}
