/*
 * Runs Google Play in-app purchases end to end through a GoogleBillingManager. googlePay connects,
 * looks up the product, and either launches a purchase or reuses an already paid one. It then
 * acknowledges that purchase and hands off to queryAndConsume. queryAndConsume reconnects, lists
 * owned purchases, and sends the acknowledged ones with their SKU details to the server. It
 * consumes only purchases whose tokens the server returns and counts each consumed payment as a
 * revenue event. Every step runs inside the previous step's success callback, so a failure at any
 * stage ends the chain.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GooglePayUtils {

    /**
     * Sent to the server as the pay type when acknowledged purchases are submitted for checking.
     */
    public static final String PAY_TYPE = "google";

    /**
     * Context for the server check request and the log upload in queryAndConsume.
     */
    private Activity activity;
    /**
     * Created once in the constructor; googlePay and queryAndConsume each go through
     * startServiceConnection before using it.
     */
    private GoogleBillingManager billingManager;

    public GooglePayUtils(Activity activity) {
        this.activity = activity;
        this.billingManager = new GoogleBillingManager(activity);
    }

    private void setLog(String msg) {
        LogUtil.i(msg);
    }

    /**
     * 谷歌支付 1 检查连接 2 查询商品 3 支付 4 取货消耗
     * @param productId  商品ID
     * @param orderId  订单号
     * @param unTake  已付款未消耗商品
     * @param listener 支付回调
     */
    public void googlePay(final String productId, final String orderId, final Purchase unTake, final GooglePayListener listener) {
        setLog("google pay start.");
        setLog("productId：" + productId);
        setLog("check connect");
        // The order connect, query SKU, pay, acknowledge is enforced by nesting each step in the
        // previous success callback; any error callback reports to the listener and the chain
        // stops there.
        billingManager.startServiceConnection(new GoogleBillingResultListener<Boolean>() {
            @Override
            public void success(Boolean o) {
                setLog("google pay connected");
                List<String> skuList = new ArrayList<String>();
                skuList.add(productId);
                setLog("search sku details.");
                billingManager.querySkuDetailsAsync(skuList, new GoogleBillingResultListener<List<SkuDetails>>() {
                    @Override
                    public void success(List<SkuDetails> skuDetails) {
                        setLog("search success, size: " + skuDetails.size());
                        // Expects at least one result; only the first detail is used, matching the
                        // single requested productId.
                        final SkuDetails details = skuDetails.get(0);

                        // When the caller already holds a paid but unconsumed purchase, no new
                        // payment is launched; that purchase goes straight to acknowledgement with
                        // the looked-up details.
                        if (unTake != null) {
                            setLog("Sku already own");
                            acknowledgedAndTake(orderId, unTake, details, listener);
                            return;
                        }

                        setLog("request google pay.");
                        billingManager.startGooglePay(details, orderId, new GoogleBillingResultListener<List<Purchase>>() {
                            @Override
                            public void success(List<Purchase> purchases) {
                                // Only the first purchase returned by the payment flow is
                                // acknowledged.
                                acknowledgedAndTake(orderId, purchases.get(0), details, listener);
                            }

                            @Override
                            public void error(int errorCode, String errorMsg) {
                                listener.onError(errorCode + "，" + errorMsg);
                            }
                        });
                    }

                    @Override
                    public void error(int errorCode, String errorMsg) {
                        listener.onError(errorCode + "，" + errorMsg);
                    }
                });
            }

            @Override
            public void error(int errorCode, String errorMsg) {
                listener.onError("连接谷歌失败：" + errorMsg);
            }
        });
    }

    private void acknowledgedAndTake(final String orderId, Purchase purchase, final SkuDetails details, final GooglePayListener payListener){
        setLog("acknowledge...");
        // The listener may be null; every outcome below checks this flag, so with no listener the
        // chain runs without reporting.
        final boolean hasListener = payListener != null;
        billingManager.acknowledged(orderId, purchase, new GoogleBillingResultListener<Boolean>() {
            @Override
            public void success(Boolean o) {
                setLog("acknowledge success");
                // After acknowledgement, the server check and consumption run through
                // queryAndConsume, and success reports the first acknowledged purchase that query
                // returns, not necessarily the one just acknowledged.
                queryAndConsume(new GoogleQueryListener() {
                    @Override
                    public void onSuccess(List<Purchase> purchases, List<Purchase> unAcknowledgedPurchases) {
                        if (hasListener){
                            payListener.onSuccess(purchases.get(0));
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (hasListener){
                            payListener.onError(error);
                        }
                    }

                    @Override
                    public void onNoPurchase() {
                        if (hasListener){
                            // A query that finds no purchase after a successful acknowledgement is
                            // reported as an error with the text onNoPurchase.
                            payListener.onError("onNoPurchase");
                        }
                    }
                });
            }

            @Override
            public void error(int errorCode, String errorMsg) {
                setLog("acknowledge error: " + errorCode + errorMsg);
                if (hasListener){
                    payListener.onError(errorCode + errorMsg);
                }
            }
        });
    }

    /**
     * 查询所有未消耗商品，经服务器校验后自动消耗。
     * @param queryListener
     */
    public void queryAndConsume(final GoogleQueryListener queryListener) {
        final boolean hasQueryListener = queryListener != null;
        setLog("查询未消耗商品.");
        final boolean hasListener = hasQueryListener;
        // Connects first, so this works on its own without a prior googlePay call.
        billingManager.startServiceConnection(new GoogleBillingResultListener<Boolean>() {
            @Override
            public void success(Boolean o) {
                billingManager.queryPurchases(new GoogleQueryListener() {
                    @Override
                    public void onSuccess(final List<Purchase> acknowledgedPurchases, final List<Purchase> unAcknowledgedPurchases) {
                        // With no acknowledged purchases nothing is sent to the server; the
                        // listener gets both lists as returned.
                        if (acknowledgedPurchases.size() == 0) {
                            if (hasListener) {
                                queryListener.onSuccess(acknowledgedPurchases, unAcknowledgedPurchases);
                            }
                            return;
                        }
                        setLog("获取商品详情...");
                        billingManager.querySkuDetails(acknowledgedPurchases, new GoogleBillingResultListener<List<SkuDetails>>() {
                            @Override
                            public void success(List<SkuDetails> skuDetailsList) {
                                setLog("获取成功.");
                                setLog("商品校验..");
                                // Pairs each acknowledged purchase with its SKU details as JSON
                                // for the server; the same text is reused in the error log below.
                                final String payInfo = JsonUtils.getPayData(acknowledgedPurchases, skuDetailsList);
                                WanRequestHelper.getPayCallback(activity, PAY_TYPE, payInfo, new HttpCallback() {
                                    @Override
                                    public void onHttpSuccess(String result) {

                                        setLog("checking Success...");
                                        // The reply is read as a list of purchase tokens that
                                        // passed the server check; only purchases with those
                                        // tokens are consumed, and the rest stay owned.
                                        final List<String> consumeToken = JsonUtils.getStringJSONArray(result);

                                        setLog("The number of checked list is :" + consumeToken.size());
                                        List<Purchase> checkedPurchases = getCheckedPurchases(consumeToken, acknowledgedPurchases);
                                        setLog("The number of  corrected is: " + checkedPurchases.size());

                                        setLog("校验成功：" + checkedPurchases.size());
                                        if (checkedPurchases.size() == 0) {
                                            if (hasListener) {
                                                queryListener.onSuccess(acknowledgedPurchases, unAcknowledgedPurchases);
                                            }
                                            return;
                                        }
                                        setLog("start taking...");

                                        // Failures inside consume are only logged, so the listener
                                        // below reports success regardless of each consume's
                                        // outcome, and it gets the full acknowledged list rather
                                        // than the checked subset.
                                        consume(checkedPurchases, result);

                                        if (hasListener) {
                                            queryListener.onSuccess(acknowledgedPurchases, unAcknowledgedPurchases);
                                        }
                                    }

                                    @Override
                                    public void onHttpError(String errorMsg) {
                                        if (hasListener) {
                                            queryListener.onError("服务器校验失败：" + errorMsg);
                                        }
                                        setLog("服务器校验失败：" + errorMsg);
                                        // On a failed check, the request JSON and the error text
                                        // are uploaded together as one log after the listener has
                                        // been told.
                                        String log = "request:\n" + payInfo + "\nresult:\n" + errorMsg;
                                        WanRequestHelper.uploadLog(activity, log, null);
                                    }
                                });
                            }

                            @Override
                            public void error(int errorCode, String errorMsg) {
                                if (hasListener) {
                                    queryListener.onError(errorMsg);
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(String error) {
                        if (hasListener) {
                            queryListener.onError(error);
                        }
                    }

                    @Override
                    public void onNoPurchase() {
                        if (hasListener) {
                            queryListener.onNoPurchase();
                        }
                    }
                });
            }

            @Override
            public void error(int errorCode, String errorMsg) {
                if (hasListener) {
                    queryListener.onError(errorMsg);
                }
            }
        });
    }

    /**
     * data is the server's check reply; it is parsed again for each purchase that finishes
     * consuming, so the revenue figures can be matched to that purchase by token.
     */
    private void consume(List<Purchase> consumeList, final String data) {
        //taking
        for (int i = 0; i < consumeList.size(); i ++) {

            // A new final local on each pass, so each callback counts the purchase it was started
            // for.
            final Purchase conPurchase = consumeList.get(i);
            setLog("taking:" + conPurchase.getDeveloperPayload());

            billingManager.consumePurchase(conPurchase, new GoogleBillingResultListener<String>() {
                @Override
                public void success(String s) {
                    setLog("taking finish");
                    List<Map<String, String>> payCountInfo = JsonUtils.getPayCountInfo(data);
                    // Counting happens only after a successful consume; a failed consume is logged
                    // and counts nothing.
                    countPaySuccess(conPurchase, payCountInfo);
                }

                @Override
                public void error(int errorCode, String errorMsg) {

                    setLog("taking error:" + errorMsg);
                }
            });
        }
    }

    /**
     * Reports a pay-success event for each server entry whose purchaseToken equals this purchase's
     * token, using that entry's amount and currency and the purchase's developer payload as the
     * order id.
     */
    private void countPaySuccess(Purchase purchase, List<Map<String, String>> payInfo){
        LogUtil.i( "counting...");

        for (int i = 0; i < payInfo.size(); i ++) {
            String pToken = purchase.getPurchaseToken();
            if (payInfo.get(i).get("purchaseToken").equals(pToken)) {
                String currencyCode = payInfo.get(i).get("currency");
                String orderId = purchase.getDeveloperPayload();
                String amount = payInfo.get(i).get("amount");

                EventCountUtil.paySuccess(amount, currencyCode, orderId);
                LogUtil.i( "counted :" + orderId + "  currencyCode:" + currencyCode + "  " + "amount：" + amount);
            }
        }
    }

    /**
     * Keeps the purchases whose token the server listed, in the server's order. Tokens [B, A]
     * against purchases [A, B, C] give [B, A] and drop C. A token listed twice adds its purchase
     * twice, so consume is started for it twice.
     */
    private List<Purchase> getCheckedPurchases(List<String> consumeToken, List<Purchase> purchaseList){
        List<Purchase> checkedPurchases = new ArrayList<>();

        if (consumeToken.size() == 0){
            setLog("server callback token list size is 0");
            return checkedPurchases;
        }

        for (String s : consumeToken){
            for (Purchase p : purchaseList){
                if (s.equals(p.getPurchaseToken())){
                    checkedPurchases.add(p);
                }
            }
        }

        return checkedPurchases;
    }

    /**
     * Releases the billing connection; later googlePay or queryAndConsume calls go through
     * startServiceConnection again.
     */
    public void disconnect(){
        if (billingManager != null) {
            billingManager.disconnect();
        }
    }
}
