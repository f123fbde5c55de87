/*
 * Stand-in for the ONE store IAP library's PurchaseClient, here so the code runs without the ONE store app. It
 * answers at once: it connects, owns no purchases, and every purchase flow ends "user canceled", so nothing is paid.
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {

    public PurchaseClient(Context context, String base64PublicKey) {
    }

    public void connect(ServiceConnectionListener listener) {
        listener.onConnected();
    }

    public void terminate() {
    }

    public void queryPurchasesAsync(int apiVersion, String productType, QueryPurchaseListener listener) {
        listener.onSuccess(new ArrayList<PurchaseData>(), productType);
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                                        String productType, String devPayload, String gameUserId, boolean promotionApplicable,
                                        PurchaseFlowListener listener) {
        listener.onError(IapResult.RESULT_USER_CANCELED);
    }

    public boolean handlePurchaseData(Intent data) {
        return false;
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, ConsumeListener listener) {
        listener.onError(IapResult.RESULT_ITEM_NOT_OWNED);
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);

        void onError(IapResult result);
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData purchaseData);

        void onError(IapResult result);
    }
}
