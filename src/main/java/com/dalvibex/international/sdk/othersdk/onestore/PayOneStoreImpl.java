/*
 * Runs ONE store payments through the shared client in OneStorePayHelper. Each operation first
 * calls connect and does its work in the callback, so it waits for a connection when none exists.
 * checkingAndTake lists unfinished in-app purchases and buy opens a purchase page; both hand
 * PurchaseData lists to their listener, which the caller can pass to purchaseSeverCheck. That
 * check posts the purchases to the server, consumes each accepted one through take, and counts it
 * as paid once consumed.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

import android.app.Activity;

import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * ONE store payments: unfinished purchases, new purchases, and the server check that decides
 * which purchases are consumed and counted.
 */
public class PayOneStoreImpl {
    public static final String PAY_TYPE = "onestore";
    private static final String PRODUCT_TYPE = "inapp";

    /**
     * Used for connecting; the activity passed to buy is the one that hosts the purchase page.
     */
    private final Activity context;
    private final String payKey;

    public PayOneStoreImpl(Activity context, String payKey) {
        this.context = context;
        this.payKey = payKey;
    }

    public void checkingAndTake(final OneStoreCheckListener listener) {
        OneStorePayHelper.connect(context, payKey, new Runnable() {
            @Override
            public void run() {
                OneStorePayHelper.getClient().queryPurchasesAsync(OneStorePayHelper.API_VERSION, PRODUCT_TYPE, new PurchaseClient.QueryPurchaseListener() {
                    @Override
                    public void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
                        listener.onSuccess(purchaseDataList);
                    }

                    @Override
                    public void onError(IapResult result) {
                        // Only the numeric result code reaches the listener, as a string.
                        listener.onError(String.valueOf(result.getCode()));
                    }
                });
            }
        });
    }

    /**
     * The order id travels as the developer payload, so the server can match the purchase to it.
     */
    public void buy(final Activity activity, final String orderId, final String productId, final String productName, final OneStorePayListener listener) {
        OneStorePayHelper.connect(context, payKey, new Runnable() {
            @Override
            public void run() {
                // The host must forward activity results to OneStorePayHelper.onActivityResult,
                // which hands them to the client; the current user id is sent along with the order
                // id.
                OneStorePayHelper.getClient().launchPurchaseFlowAsync(OneStorePayHelper.API_VERSION, activity, OneStorePayHelper.REQUEST_CODE_PURCHASE,
                        productId, productName, PRODUCT_TYPE, orderId, SpUtil.getUserId(), false, new PurchaseClient.PurchaseFlowListener() {
                            @Override
                            public void onSuccess(PurchaseData purchaseData) {
                                listener.onSuccess(Collections.singletonList(purchaseData));
                            }

                            @Override
                            public void onError(IapResult result) {
                                // Errors reach the listener as code and description joined by a
                                // comma.
                                listener.onError(result.getCode() + ", " + result.getDescription());
                            }
                        });
            }
        });
    }

    /**
     * Sends the purchases to the server; those whose purchase id comes back are consumed and
     * counted. Nothing to check is a success, nothing accepted an error.
     */
    public void purchaseSeverCheck(final List<PurchaseData> purchaseDataList, final OneStoreTakenListener listener) {
        if (purchaseDataList == null || purchaseDataList.isEmpty()) {
            listener.onSuccess();
            return;
        }
        JSONArray payData = new JSONArray();
        try {
            for (PurchaseData data : purchaseDataList) {
                // One JSON object per purchase; all of them go in one array, posted with PAY_TYPE
                // onestore.
                payData.put(new JSONObject().put("purchaseData", data.getPurchaseData()).put("signature", data.getSignature()));
            }
        } catch (JSONException e) {
            listener.onError(e.getMessage());
            return;
        }
        WanRequestHelper.getPayCallback(context, PAY_TYPE, payData.toString(), new HttpCallback() {
            @Override
            public void onHttpSuccess(String response) {
                // Matching here is by purchase id, not by token. For example, purchases with ids
                // P1 and P2 and a response of [P2] send only P2 to take, and the listener still
                // reports success.
                List<String> accepted = JsonUtils.getStringJSONArray(response);
                for (PurchaseData data : purchaseDataList) {
                    if (accepted.contains(data.getPurchaseId())) {
                        take(data, JsonUtils.getPayCountInfo(response));
                    }
                }
                // The listener is answered without waiting for the consumes started above.
                if (accepted.isEmpty()) {
                    listener.onError("server accepted no purchase");
                } else {
                    listener.onSuccess();
                }
            }

            @Override
            public void onHttpError(String msg) {
                listener.onError(msg);
            }
        });
    }

    private void take(final PurchaseData purchaseData, final List<Map<String, String>> countList) {
        // connect reuses the live client, or reconnects first if the connection dropped after the
        // check.
        OneStorePayHelper.connect(context, payKey, new Runnable() {
            @Override
            public void run() {
                OneStorePayHelper.getClient().consumeAsync(OneStorePayHelper.API_VERSION, purchaseData, new PurchaseClient.ConsumeListener() {
                    @Override
                    public void onSuccess(PurchaseData data) {
                        for (Map<String, String> count : countList) {
                            // The count entry's purchaseToken field is compared with the ONE store
                            // purchase id; each match is counted with its amount and currency and
                            // the purchase's developer payload.
                            if (data.getPurchaseId().equals(count.get("purchaseToken"))) {
                                EventCountUtil.paySuccess(count.get("amount"), count.get("currency"), data.getDeveloperPayload(), PAY_TYPE);
                            }
                        }
                    }

                    @Override
                    public void onError(IapResult result) {
                        // Consume failures are only logged, since the listener has already been
                        // answered.
                        LogUtil.e("onestore consume error: " + result.getCode());
                    }
                });
            }
        });
    }
}
