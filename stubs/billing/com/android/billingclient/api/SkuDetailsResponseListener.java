// Stand-in for Google Play Billing, which is served nowhere here: only the members that the app
// calls. It answers unpaid unless a test has added a purchase to BillingClient.OWNED_PURCHASES.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
