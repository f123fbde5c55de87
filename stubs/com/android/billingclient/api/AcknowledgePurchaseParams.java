/* Stand-in for Google Play Billing (com.android.billingclient), here so the code runs; see BillingClient. */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;
    String developerPayload;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            params.developerPayload = developerPayload;
            return this;
        }

        /**
         * Does not check that a purchase token was set, whereas Play Billing's build rejects a
         * missing token.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
