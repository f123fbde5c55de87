/* Stand-in for Google Play Billing (com.android.billingclient), here so the code runs; see BillingClient. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    final String orderId;
    final String sku;
    final String purchaseToken;
    final String obfuscatedAccountId;
    final long purchaseTime = System.currentTimeMillis();
    String developerPayload = "";
    boolean acknowledged;

    Purchase(String orderId, String sku, String purchaseToken, String obfuscatedAccountId) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.obfuscatedAccountId = obfuscatedAccountId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /**
     * Always returns identifiers, even when no account id was given, whereas Play Billing returns
     * null when the purchase has neither account nor profile id.
     */
    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(obfuscatedAccountId);
    }

    public String getOriginalJson() {
        try {
            // purchaseState is always written as 0 here, while Play Billing's JSON comes from Play
            // and reports the purchase's real state.
            return new JSONObject().put("orderId", orderId).put("productId", sku).put("purchaseTime", purchaseTime)
                    .put("purchaseState", 0).put("purchaseToken", purchaseToken).put("obfuscatedAccountId", obfuscatedAccountId)
                    .put("developerPayload", developerPayload).put("acknowledged", acknowledged).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
