/* Stand-in for Google Play Billing (com.android.billingclient), here so the code runs; see BillingClient. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + sku + "\",\"type\":\"inapp\"}";
    }
}
