// Stand-in for Google Play Billing's BillingResult (not served here): the response code of a
// store answer. b() is the minified name of getResponseCode(), as SubscriptionsFragment calls it.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /** getResponseCode */
    public int b() {
        return responseCode;
    }
}
