// Stand-in for Google Play Billing's SkuDetails (not served here): one product's id and price.
// a = formatted price, b = price in micros, c = product id (the minified names the app calls).
// The store stand-in answers with these only when a test has set them.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final long priceAmountMicros;

    public SkuDetails(String sku, String price, long priceAmountMicros) {
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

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
