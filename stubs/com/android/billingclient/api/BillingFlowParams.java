/* Stand-in for Google Play Billing (com.android.billingclient), here so the code runs; see BillingClient. */
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;
    String obfuscatedAccountId;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String id) {
            params.obfuscatedAccountId = id;
            return this;
        }

        /**
         * Drops the profile id, which Play Billing keeps and returns in the purchase's account
         * identifiers.
         */
        public Builder setObfuscatedProfileId(String id) {
            return this;
        }

        public Builder setDeveloperId(String id) {
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
