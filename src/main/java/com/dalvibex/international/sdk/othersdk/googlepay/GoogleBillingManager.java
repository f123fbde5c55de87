/*
 * Drives one-time in-app purchases through the Play Billing client for a single Activity. Callers
 * connect with startConnect, look up a product with getProductDetail or querySkuDetails, and
 * launch the purchase with startPay. The outcome arrives through onPurchasesUpdated, after which
 * the purchase is consumed; searchPurchase lists the purchases the client still holds. The
 * connection flag and the pay listener are shared between these calls, so a purchase result goes
 * to whichever listener the most recent startPay stored. Each result is reported through
 * GoogleBillingResultListener callbacks, and a null listener is accepted by every method.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import android.app.Activity;
import android.text.TextUtils;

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

/**
 * 谷歌支付管理类
 * <p>
 * 流程：
 * 1、连接谷歌服务
 * 2、查询商品详细
 * 3、支付订单
 * 4、支付回调
 */
public class GoogleBillingManager implements PurchasesUpdatedListener {

    /**
     * Set to true only after a successful setup and back to false when the service disconnects, so
     * startConnect can answer at once without reconnecting.
     */
    private boolean isGoogleConnected = false;

    private BillingClient billingClient;
    private Activity activity;
    /**
     * Holds the listener for the purchase flow in progress; it is replaced on each startPay call
     * and read by onPurchasesUpdated.
     */
    private GoogleBillingResultListener<List<Purchase>> payResultListener;

    public GoogleBillingManager(Activity activity) {
        this.activity = activity;
        // Registering this object as the purchases listener routes each purchase result to
        // onPurchasesUpdated. Pending purchases must be enabled for the client to build.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
    }

    /**
     * 建立与Google服务连接
     */
    public void startConnect(final GoogleBillingResultListener<Boolean> listener) {
        setLog("连接谷歌服务");
        // When already connected, success is reported synchronously and startConnection is
        // skipped.
        if (isGoogleConnected) {
            setLog("已连接");
            if (listener != null) {
                listener.onSuccess(true);
            }
            return;
        }
        setLog("正在连接");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK setup marks the connection; any other code goes to onError with its
                // debug message, and the flag stays false.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    setLog("连接成功");
                    isGoogleConnected = true;
                    if (listener != null) {
                        listener.onSuccess(true);
                    }
                } else {
                    setLog("连接失败： " + billingResult.getDebugMessage());
                    if (listener != null) {
                        listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                setLog("谷歌服务连接断开");
                // After a disconnect, the next startConnect call opens a new connection.
                isGoogleConnected = false;
            }
        });
    }

    /**
     * 查询商品详情
     */
    public void getProductDetail(final String productId, final GoogleBillingResultListener<SkuDetails> listener) {
        setLog("查询商品：" + productId);
        // An empty or null ID is rejected before any query, using the generic ERROR code.
        if (TextUtils.isEmpty(productId)) {
            setLog("查询失败，商品ID为空");
            if (listener != null) {
                listener.onError(BillingClient.BillingResponseCode.ERROR, "sku is is empty");
            }
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        querySkuDetails(skuList, new GoogleBillingResultListener<List<SkuDetails>>() {
            @Override
            public void onSuccess(List<SkuDetails> skuDetails) {
                SkuDetails skuDetail = null;
                // The result may hold no match, so the list is scanned for an entry whose SKU
                // equals productId. For example, a query for "abc" that returns an empty list
                // leaves skuDetail null and ends in onError.
                if (skuDetails != null && skuDetails.size() > 0) {
                    //一般res中skuDetail只有一条数据，因为我们只根据一个sku进行的查询
                    for (SkuDetails detail : skuDetails) {
                        if (productId.equals(detail.getSku())) {
                            setLog("查询到与ID：" + productId + " 匹配的商品");
                            skuDetail = detail;
                            break;
                        }
                    }
                }
                if (listener != null) {
                    if (skuDetail != null) {
                        listener.onSuccess(skuDetail);
                    } else {
                        listener.onError(BillingClient.BillingResponseCode.ERROR, "SkuDetail is is empty:" + productId);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (listener != null) {
                    listener.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * 批量查询商品信息
     */
    public void querySkuDetails(List<String> skuList, final GoogleBillingResultListener<List<SkuDetails>> listener) {
        // Rejects a null or empty SKU list with ERROR instead of calling the billing client.
        if (skuList == null || skuList.size() == 0) {
            if (listener != null) {
                listener.onError(BillingClient.BillingResponseCode.ERROR, "sku is is empty");
            }
            return;
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only one-time in-app products are queried; subscription IDs are not found under this
        // type.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // On OK the list is forwarded exactly as returned, so it may still be
                            // empty.
                            setLog("查询成功");
                            if (listener != null) {
                                listener.onSuccess(skuDetailsList);
                            }
                        } else {
                            setLog(billingResult.getResponseCode() + "," + "查询失败：" + billingResult.getDebugMessage());
                            if (listener != null) {
                                listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        }
                    }
                });
    }

    /**
     * 开始支付
     *
     * @param orderId             订单ID，可与purchaseToken绑定
     */
    public void startPay(SkuDetails skuDetail, String orderId, GoogleBillingResultListener<List<Purchase>> payResultListenr) {
        setLog("调起谷歌支付：" + orderId);
        // The order ID is required because it is attached to the purchase below and read back in
        // consume.
        if (TextUtils.isEmpty(orderId)) {
            //订单号不能为空
            if (payResultListenr != null) {
                payResultListenr.onError(BillingClient.BillingResponseCode.ERROR, "orderId is empty!");
            }
            setLog("调起失败，订单号为空");
            return;
        }
        // The listener is stored before launching, because the result arrives later through
        // onPurchasesUpdated rather than from launchBillingFlow.
        this.payResultListener = payResultListenr;
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetail)
                .setObfuscatedAccountId(orderId)
                .setObfuscatedProfileId(orderId)
                .build();
        // Requires a SkuDetails obtained from a prior query on a connected client.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * 支付结果期代理
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Any non-OK code, including a user cancellation, goes to onError with the library's code
        // and debug message; on OK the purchase list is forwarded unchanged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            setLog("支付成功");
            if (payResultListener != null) {
                payResultListener.onSuccess(purchases);
            }
        } else {
            setLog(billingResult.getResponseCode() + "，支付失败：" + billingResult.getDebugMessage());
            if (payResultListener != null) {
                payResultListener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }
        }
    }

    /**
     * 消耗商品
     */
    public void consume(final Purchase purchase,
                        final GoogleBillingResultListener<Purchase> listener) {
        setLog("消耗商品");
        // A null purchase is rejected with the generic ERROR code before its token is read.
        if (purchase == null) {
            if (listener != null) {
                listener.onError(BillingClient.BillingResponseCode.ERROR, "purchaseToken is empty!");
            }
            return;
        }
        setLog("第三方订单：" + purchase.getAccountIdentifiers().getObfuscatedAccountId());
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (listener != null) {
                        // On success the original Purchase is handed back, not the token echoed by
                        // the callback.
                        listener.onSuccess(purchase);
                    }
                    setLog("消耗成功");
                } else {
                    if (listener != null) {
                        listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                    setLog("消耗失败：" + billingResult.getDebugMessage());
                }
            }
        });
    }

    /**
     * 查询订单
     */
    public void searchPurchase(GoogleBillingResultListener<List<Purchase>> listener) {
        // queryPurchases answers synchronously from the client's cache of owned one-time products,
        // so the listener is called before this method returns.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        setLog("查询未消耗商品");
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            setLog("查询成功");
            if (listener != null) {
                listener.onSuccess(result.getPurchasesList());
            }
        } else {
            setLog(result.getResponseCode() + "，查询失败：" + result.getBillingResult().getDebugMessage());
            if (listener != null) {
                listener.onError(result.getResponseCode(), result.getBillingResult().getDebugMessage());
            }
        }
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        // Ends the billing client connection held for this Activity.
        billingClient.endConnection();
    }

    private void setLog(String strs) {
        LogUtil.i(strs);
    }

    /**
     * Result callback used by every operation here; onError carries a Play response code, or ERROR
     * when a local check fails first.
     */
    public interface GoogleBillingResultListener<T> {
        void onSuccess(T t);

        void onError(int code, String msg);
    }
}
