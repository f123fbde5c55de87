/*
 * Stand-in for Google Play Billing's BillingClient, here so the code runs without Google Play. It answers at once on
 * the caller's thread: it connects and lists a product for every id asked, and the purchase flow answers
 * USER_CANCELED, so nothing is ever paid and no purchases are owned. Only a test may set `paid` (from src/test):
 * then the flow completes a purchase that stays owned until consumed, as on a Play account.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static volatile boolean paid;
    static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored in this stub.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(ok());
    }

    /**
     * Does nothing here, whereas Play Billing closes the service connection and the client cannot
     * be used again afterwards.
     */
    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku));
        }
        responseListener.onSkuDetailsResponse(ok(), list);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        if (!paid) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
        } else if (find(sku, null) != null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned"), null);
        } else {
            Purchase purchase = new Purchase("GPA." + System.nanoTime(), sku, UUID.randomUUID().toString(), params.obfuscatedAccountId);
            owned.add(purchase);
            listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
        }
        return ok();
    }

    /**
     * Ignores skuType and returns every owned purchase, where Play Billing lists only purchases of
     * the type asked for.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (owned) {
            return new Purchase.PurchasesResult(ok(), new ArrayList<>(owned));
        }
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(null, params.purchaseToken);
        if (purchase == null) {
            responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"));
            return;
        }
        purchase.acknowledged = true;
        purchase.developerPayload = params.developerPayload;
        responseListener.onAcknowledgePurchaseResponse(ok());
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(null, params.purchaseToken);
        if (purchase == null) {
            responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
            return;
        }
        owned.remove(purchase);
        responseListener.onConsumeResponse(ok(), params.purchaseToken);
    }

    private static Purchase find(String sku, String token) {
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.sku.equals(sku) || p.purchaseToken.equals(token)) {
                    return p;
                }
            }
        }
        return null;
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with a null listener or without enablePendingPurchases, both of which make
         * Play Billing's build throw.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }
}
