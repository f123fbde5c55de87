/*
 * Drives one Google Play purchase, then has the app server verify it before consuming.
 * startGooglePay chains through GoogleBillingManager: connect, fetch the product details, launch
 * the purchase. On success it tells the PayListener at once, then posts purchases and details to
 * the server. The server answers with purchase tokens; only purchases whose token is in that list
 * are consumed, and each consumption reports amount and currency to EventCountUtil. searchUnTaken
 * runs the same verify-and-consume path for purchases already held, which is how an already-owned
 * error is followed up.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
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

public class GooglePayHelper {
    private Activity activity;
    private GoogleBillingManager billingManager;
    /**
     * Kept in a field so the nested callbacks can reach it; a second startGooglePay replaces it,
     * so any later results of the first flow go to the new listener.
     */
    private PayListener payListener;

    public GooglePayHelper(Activity activity) {
        this.activity = activity;
        this.billingManager = new GoogleBillingManager(activity);
    }


    public void startGooglePay(final String orderId, final String productId, PayListener payListener) {
        // 支付监听
        this.payListener = payListener;
        // 支付流程
        billingManager.startConnect(new GoogleBillingManager.GoogleBillingResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // 查询商品详情
                billingManager.getProductDetail(productId, new GoogleBillingManager.GoogleBillingResultListener<SkuDetails>() {
                    @Override
                    public void onSuccess(final SkuDetails skuDetails) {
                        // 正式发起购买
                        billingManager.startPay(skuDetails, orderId, new GoogleBillingManager.GoogleBillingResultListener<List<Purchase>>() {
                            @Override
                            public void onSuccess(List<Purchase> result) {
                                // 支付成功
                                paySuccess();
                                // The single SkuDetails is wrapped in a list so serverCheck gets
                                // the same shape that searchUnTaken passes.
                                List<SkuDetails> list = new ArrayList<>();
                                list.add(skuDetails);
                                serverCheck(result, list);
                            }

                            @Override
                            public void onError(int code, String info) {
                                // The error is reported first; for ITEM_ALREADY_OWNED a recovery
                                // search follows, and its outcome goes only to the server and
                                // event counting, never to the listener.
                                payError(code, info);
                                // 7：商品已拥有，查询未消耗的商品
                                if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                    searchUnTaken();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String info) {
                        payError(code, info);
                    }
                });
            }

            @Override
            public void onError(int code, String info) {
                payError(code, info);
            }
        });
    }

    /**
     * Every error along this chain is ignored, and a null or empty purchase list ends the flow
     * without any server call.
     */
    public void searchUnTaken() {
        billingManager.startConnect(new GoogleBillingManager.GoogleBillingResultListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                billingManager.searchPurchase(new GoogleBillingManager.GoogleBillingResultListener<List<Purchase>>() {
                    @Override
                    public void onSuccess(final List<Purchase> purchases) {
                        if (purchases != null && purchases.size() != 0) {
                            List<String> skuList = new ArrayList<>();
                            for (Purchase purchase : purchases) {
                                skuList.add(purchase.getSku());
                            }
                            billingManager.querySkuDetails(skuList, new GoogleBillingManager.GoogleBillingResultListener<List<SkuDetails>>() {
                                @Override
                                public void onSuccess(List<SkuDetails> result) {
                                    serverCheck(purchases, result);
                                }

                                @Override
                                public void onError(int code, String info) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int code, String info) {

                    }
                });
            }

            @Override
            public void onError(int code, String info) {

            }
        });
    }

    private void serverCheck(List<Purchase> purchases, List<SkuDetails> skuDetails) {
        // Final so onHttpError can put the exact request into the uploaded log.
        final String payData = JsonUtils.getPayData(purchases, skuDetails);

        LogUtil.e("server checking");
        WanRequestHelper.getPayCallback(activity, "google", payData, new HttpCallback() {

            @Override
            public void onHttpSuccess(String response) {
                // 成功后获取到服务器返回值，然后在token消耗完之后上报服务器。
                List<String> tokenList = JsonUtils.getStringJSONArray(response);
                // 服务器验证后，客户端调用消耗方法
                List<Purchase> checkedPurchaseList = getCheckedPurchases(tokenList, purchases);
                // 消耗
                for (Purchase checkPurchase : checkedPurchaseList) {
                    // Each consumption runs on its own; the full response goes along so counting
                    // can find this purchase's amount and currency.
                    takenPurchase(checkPurchase, response);
                }
            }

            @Override
            public void onHttpError(String response) {
                // 服务器验证失败
                LogUtil.e("服务器校验失败：" + response);
                String resultStr = "request:\n" + payData + "\n" + "result:\n" + response;
                // On failure nothing is consumed; the request and response are uploaded together
                // as a log.
                WanRequestHelper.uploadLog(activity, resultStr, null);
            }

        });
    }

    /**
     * For each server token, in server order, adds every purchase with an equal purchase token.
     * Example: tokens [a, c] against purchases with tokens a and b give [purchase a], and c is
     * dropped.
     */
    private List<Purchase> getCheckedPurchases(List<String> tokenList, List<Purchase> purchases) {
        List<Purchase> checkedPurchaseList = new ArrayList<>();
        // 未产生商品
        if (tokenList.size() == 0) {
            // 服务器验证成功，但是服务器验证实体为 0
            LogUtil.e("server callback token list size is 0");
            // An empty token list means the server accepted nothing, so nothing will be consumed.
            return checkedPurchaseList;
        }
        for (String token : tokenList) {
            for (Purchase purchase : purchases) {
                if (token.equals(purchase.getPurchaseToken())) {
                    checkedPurchaseList.add(purchase);
                }
            }
        }
        return checkedPurchaseList;
    }

    private void takenPurchase(final Purchase takenPurchase, final String data) {
        billingManager.consume(takenPurchase, new GoogleBillingManager.GoogleBillingResultListener<Purchase>() {
            @Override
            public void onSuccess(Purchase result) {
                // 上报计数
                List<Map<String, String>> countList = JsonUtils.getPayCountInfo(data);
                // The count info is parsed from the same server response for each consumed
                // purchase.
                countPaySuccess(result, countList);
            }

            @Override
            public void onError(int code, String info) {

            }
        });
    }


    /**
     * Fires one paySuccess event for each server entry whose purchaseToken equals this purchase's
     * token; every entry is expected to have a purchaseToken value, since equals is called on it.
     */
    private void countPaySuccess(Purchase takenPurchase, List<Map<String, String>> countList) {
        LogUtil.i("counting...");
        String purchaseToken = takenPurchase.getPurchaseToken();
        for (int i = 0; i < countList.size(); i++) {
            if (countList.get(i).get("purchaseToken").equals(purchaseToken)) {
                String currencyCode = countList.get(i).get("currency");
                String cpOrderId = takenPurchase.getDeveloperPayload();
                String amount = countList.get(i).get("amount");
                // Amount and currency come from the server entry, while the order id is read from
                // the purchase's developer payload.
                EventCountUtil.paySuccess(amount, currencyCode, cpOrderId, "google");
                LogUtil.i("counted :" + cpOrderId + "  currencyCode:" + currencyCode + "  amount：" + amount);
            }
        }
    }

    private void paySuccess() {
        if (payListener != null) {
            payListener.onSuccess();
        }
    }

    private void payError(int code, String info) {
        if (payListener != null) {
            payListener.onError(code, info);
        }
    }


    /**
     * onSuccess fires as soon as Google Play reports the purchase, before the server check.
     */
    public interface PayListener {
        void onSuccess();

        void onError(int code, String info);
    }
}
