// Stand-in for the Play Billing product query listener.
package com.android.billingclient.api;

import java.util.List;

@FunctionalInterface
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
