// Stand-in for Google Play Billing, which is served nowhere here: only the members that the app
// calls. It answers unpaid unless a test has added a purchase to BillingClient.OWNED_PURCHASES.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String orderId;

    public Purchase(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
