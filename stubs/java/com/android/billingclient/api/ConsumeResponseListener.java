// Stand-in for the Play Billing consume listener.
package com.android.billingclient.api;

@FunctionalInterface
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
