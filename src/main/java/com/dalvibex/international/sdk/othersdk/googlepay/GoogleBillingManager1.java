/*
 * A second Play Billing wrapper for one-time products, this one with acknowledgement support.
 * startServiceConnection opens the client connection, and queryPurchases sorts the purchases the
 * client still holds into two lists. querySkuDetails looks up product details for those purchases,
 * and startGooglePay launches a purchase whose outcome arrives in onPurchasesUpdated; acknowledged
 * and consumePurchase then finish it. The connection flag and the pay listener are shared fields.
 * Unlike the other wrapper, most methods call their listener without a null check, so callers must
 * pass one.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleBillingManager1 implements PurchasesUpdatedListener {

    private Activity activity;
    private BillingClient billingClient;
    /**
     * True only between a successful setup and the next disconnect or failed setup;
     * startServiceConnection uses it to skip reconnecting.
     */
    private boolean isServiceConnected;
    /**
     * Set by startGooglePay and read in onPurchasesUpdated, so startGooglePay must run before a
     * result can be delivered.
     */
    private GoogleBillingResultListener1<List<Purchase>> payResultListenr;

    /**
     * Registers this object as the client's purchases listener, so each purchase result goes to
     * onPurchasesUpdated.
     */
    public GoogleBillingManager1(Activity activity) {
        setLog("Creating Billing client. ");
        this.activity = activity;
        // Setup a new billing client.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        setLog("Starting setup.");

    }

    /**
     * 建立与Google Play的服务连接，这是获取所有指令的基础，如果连接不成功，那么发送的指令也会没有回应
     */
    public void startServiceConnection(final GoogleBillingResultListener1<Boolean> listener) {
        // When already connected, success is reported at once; the listener must not be null, here
        // or in the setup callback.
        if (isServiceConnected) {
            listener.success(isServiceConnected);
            return;
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                setLog("Setup finished. Response code: " + responseCode);
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    setLog("Google connected.");
                    isServiceConnected = true;
                    listener.success(isServiceConnected);
                } else {
                    setLog("Google did not connected.");
                    // A failed setup also clears the flag, so the next call retries the
                    // connection.
                    isServiceConnected = false;
                    listener.error(responseCode, billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag changes; no listener is told about the disconnect.
                isServiceConnected = false;
            }
        });
    }

    /**
     * 根据订单列表中的商品id，查询Google Play商店中对应的商品详情
     */
    public void querySkuDetails(List<Purchase> purchaseList, final GoogleBillingResultListener1<List<SkuDetails>> listener) {
        // A null listener ends the call without a query, since no one would receive the details.
        if (listener == null) {
            return;
        }

        if (purchaseList == null || purchaseList.size() == 0) {
            // A null or empty purchase list is reported as an error without querying.
            listener.error(0, "purchase list is null");
            return;
        }

        List<String> skuList = new ArrayList<>();
        for (Purchase purchase : purchaseList) {
            // Adds one SKU per purchase and keeps duplicates; two purchases of the same product
            // put that SKU in the list twice.
            skuList.add(purchase.getSku());
        }
        querySkuDetailsAsync(skuList, listener);
    }

    public void querySkuDetailsAsync(List<String> skuList, final GoogleBillingResultListener1<List<SkuDetails>> listener) {
        // Unlike querySkuDetails, there is no empty-list guard here; the list is queried as given,
        // limited to one-time products.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // 返回查询到的商品结果
                        int responseCode = billingResult.getResponseCode();
                        // Process the result.
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            listener.success(skuDetailsList);
                        } else {
                            listener.error(responseCode, billingResult.getDebugMessage());
                        }
                    }
                });
    }

    /**
     * 开始Google支付，真正支付结果在onPurchasesUpdated回调
     */
    public void startGooglePay(SkuDetails skuDetail, String developerPayload, GoogleBillingResultListener1<List<Purchase>> payResultListenr) {
        // The listener is stored because the purchase result only arrives later, through
        // onPurchasesUpdated.
        this.payResultListenr = payResultListenr;
        // developerPayload is passed to setDeveloperId here; acknowledged sends its own payload
        // separately.
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setDeveloperId(developerPayload)
                        .setSkuDetails(skuDetail)
                        .build();
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * 支付结果期代理
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        setLog("get google pay result.");
        // There are three outcomes: OK forwards the purchases, USER_CANCELED reports the fixed
        // message "cancel", and any other code reports the library's debug message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            setLog("支付成功");
            payResultListenr.success(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            setLog("取消支付");
            payResultListenr.error(billingResult.getResponseCode(), "cancel");
        } else {
            setLog("支付失败：" + billingResult.getDebugMessage());
            payResultListenr.error(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    /**
     * 应答（确认）订单，已确认的订单不再处理
     */
    public void acknowledged(String developerPayload, Purchase purchase, final GoogleBillingResultListener1<Boolean> listener) {
        // Only unacknowledged purchases are sent; for one that is already acknowledged, nothing is
        // sent and the listener is never called.
        if (!purchase.isAcknowledged()) {
            // The payload is set on the acknowledgement request; queryPurchases sorts purchases by
            // whether getDeveloperPayload is non-empty.
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setDeveloperPayload(developerPayload)
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        listener.success(true);
                    } else {
                        listener.error(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            });
        }
    }

    /**
     * 消耗订单
     */
    public void consumePurchase(Purchase purchase, final GoogleBillingResultListener1<String> listener) {
        // The purchase must not be null; its token alone identifies what to consume.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // On success the token echoed by the library is returned, not the Purchase.
                    listener.success(purchaseToken);
                } else {
                    listener.error(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * 查询有没有未被消耗的商品，并按是否已绑定订单分为两类返回
     */
    public void queryPurchases(GoogleQueryListener listenr) {
        setLog("查询未消耗");
        boolean needCallback = listenr != null;
        // Queries the client's cached one-time purchases synchronously, so the listener, if given,
        // is called before this method returns.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        BillingResult billingResult = purchasesResult.getBillingResult();
        List<Purchase> purchaseList = purchasesResult.getPurchasesList();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            setLog("查询成功");
            // A null or empty list calls onNoPurchase instead of onSuccess with two empty lists.
            if (purchaseList == null || purchaseList.size() == 0) {
                setLog("无未消耗商品");
                if (needCallback) {
                    listenr.onNoPurchase();
                }
                return;
            }
            setLog("未消耗商品数：" + purchaseList.size());
            //已确认订单记录
            List<Purchase> acknowledge = new ArrayList<>();
            //未确认订单记录
            List<Purchase> unAcknowledge = new ArrayList<>();
            for (Purchase purchase : purchaseList) {
                // A non-empty developer payload or an empty Google order ID puts the purchase in
                // the first list; anything else goes in the second. For example, one purchase with
                // payload "p", one with no order ID and one with an order ID but no payload give
                // list sizes 2 and 1.
                if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                    //已绑定第三方订单
                    setLog("谷歌订单ID：" + purchase.getOrderId() + " --> 已绑定Id：" + purchase.getDeveloperPayload());
                    acknowledge.add(purchase);
                } else if (TextUtils.isEmpty(purchase.getOrderId())) {
                    //预注册商品
                    setLog("预注册商品！");
                    acknowledge.add(purchase);
                } else {
                    unAcknowledge.add(purchase);
                }
            }
            setLog("acknowledge：" + acknowledge.size());
            setLog("unAcknowledge：" + unAcknowledge.size());

            if (needCallback) {
                listenr.onSuccess(acknowledge, unAcknowledge);
            }
        } else {
            setLog("查询失败：" + billingResult.getResponseCode());
            if (needCallback) {
                // The error text joins the response code and the debug message with " ,".
                listenr.onError(billingResult.getResponseCode() + " ," + billingResult.getDebugMessage());
            }
        }
    }

    public void disconnect() {
        // The null check keeps disconnect callable, although the constructor always builds a
        // client.
        if (billingClient != null) {
            setLog("google play disconnect!");
            billingClient.endConnection();
        }
    }

    private void setLog(String strs) {
        LogUtil.i(strs);
    }
}
