// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (not served here): the
// answer to acknowledging a purchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
