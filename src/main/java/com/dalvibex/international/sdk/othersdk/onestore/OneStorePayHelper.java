/*
 * Keeps a single static ONE store PurchaseClient that PayOneStoreImpl's calls go through. connect
 * runs its callback at once when a client exists, and otherwise only after a new one connects.
 * onActivityResult passes purchase page results on to that client.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

import android.content.Context;
import android.content.Intent;

import com.dalvibex.international.sdk.utils.LogUtil;
import com.onestore.iap.api.PurchaseClient;

/**
 * Holds the one ONE store connection shared by every payment; disConnect ends it and the next
 * payment connects again.
 */
public class OneStorePayHelper {
    static final int API_VERSION = 5;
    static final int REQUEST_CODE_PURCHASE = 5001;

    private static PurchaseClient purchaseClient;

    static void connect(Context context, String payKey, final Runnable onConnected) {
        if (purchaseClient != null) {
            onConnected.run();
            return;
        }
        final PurchaseClient client = new PurchaseClient(context, payKey);
        client.connect(new PurchaseClient.ServiceConnectionListener() {
            @Override
            public void onConnected() {
                // Stored only once connected, so getClient returns null while a connection is
                // still pending.
                purchaseClient = client;
                onConnected.run();
            }

            @Override
            public void onDisconnected() {
                LogUtil.e("onestore service disconnected");
                // Cleared on disconnect so that the next connect builds a new client.
                purchaseClient = null;
            }
        });
    }

    static PurchaseClient getClient() {
        return purchaseClient;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying REQUEST_CODE_PURCHASE are passed on, and only while a client
        // exists; results the client does not handle are logged with the result code.
        if (requestCode == REQUEST_CODE_PURCHASE && purchaseClient != null && !purchaseClient.handlePurchaseData(data)) {
            LogUtil.e("onestore purchase result not handled: " + resultCode);
        }
    }

    public static void disConnect() {
        if (purchaseClient != null) {
            purchaseClient.terminate();
            purchaseClient = null;
        }
    }
}
