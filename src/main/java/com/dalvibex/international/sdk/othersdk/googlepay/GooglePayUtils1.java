/*
 * Runs a Google Play purchase through GoogleBillingManager1, then verifies and consumes owned
 * purchases through the app server. googlePay connects and looks up the single product. It then
 * either launches a purchase or, when the passed-in unconsumed purchase has the same SKU, skips
 * buying. Both paths go to acknowledgedAndTake, which acknowledges and then runs queryAndConsume.
 * That reconnects, queries purchases, fetches their details and posts them to the server, then
 * consumes only purchases whose tokens the server returns, counting each with EventCountUtil.
 * Listener success fires when the server reply arrives, before consumption ends, and consumption
 * results are only logged.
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

public class GooglePayUtils1 {
    private GoogleBillingManager1 billingManager;
    private Activity activity;

    public GooglePayUtils1(Activity activity) {
        this.activity = activity;
        billingManager = new GoogleBillingManager1(activity);
    }

    private void setLog(String text) {
        LogUtil.i(text);
    }

    /**
     * Sent as the pay type in the server check and as the channel in counted pay events.
     */
    public static final String PAY_TYPE = "google";

    /**
     * unTake may be null; when it is set and has the same SKU as the looked-up product, no new
     * purchase flow starts. A missing product is reported with code -100.
     */
    public void googlePay(final String productId, final String orderId, Purchase unTake, final GooglePayListener listener) {
        setLog("google pay start.");
        setLog("productId：" + productId);
        setLog("check connect");

        billingManager.startServiceConnection(new GoogleBillingResultListener1<Boolean>() {
            @Override
            public void success(Boolean connected) {
                setLog("google pay connected");
                List<String> productIds = new ArrayList<>();
                productIds.add(productId);
                setLog("search sku details.");
                billingManager.querySkuDetailsAsync(productIds, new GoogleBillingResultListener1<List<SkuDetails>>() {
                    @Override
                    public void success(List<SkuDetails> result) {
                        setLog("search success, size: " + result.size());
                        // An empty lookup counts as an unknown product id and is reported with
                        // code -100.
                        if (result.size() == 0) {
                            // 默认索引成功，但是集合是 0
                            listener.onError(-100, "no this product id : " + productId);
                            return;
                        }
                        // Only the first entry is used, since exactly one product id was queried.
                        final SkuDetails skuDetails = result.get(0);
                        if (unTake != null && skuDetails.getSku().equals(unTake.getSku())) {
                            setLog("Sku already own");
                            // 已拥有但未消耗的商品，直接确认并消耗
                            acknowledgedAndTake(orderId, unTake, skuDetails, listener);
                        } else {
                            setLog("request google pay.");
                            billingManager.startGooglePay(skuDetails, orderId, new GoogleBillingResultListener1<List<Purchase>>() {
                                @Override
                                public void success(List<Purchase> purchases) {
                                    // Only the first purchase in the returned list is acknowledged
                                    // and passed on.
                                    acknowledgedAndTake(orderId, purchases.get(0), skuDetails, listener);
                                }

                                @Override
                                public void error(int code, String info) {
                                    // The message is the code, a full-width comma, then the info,
                                    // so code 3 with info "x" gives "3，x"; connection errors below
                                    // pass the info alone.
                                    listener.onError(code, code + "，" + info);
                                }
                            });
                        }

                    }

                    @Override
                    public void error(int code, String info) {
                        listener.onError(code, code + "，" + info);
                    }
                });

            }

            @Override
            public void error(int code, String info) {
                listener.onError(code, info);
            }
        });

    }

    /**
     * A SKU mismatch returns without calling the listener, so the caller gets no result. The
     * listener may be null and is checked through hasListener.
     */
    private void acknowledgedAndTake(String orderId, Purchase purchase, SkuDetails skuDetails, final GooglePayListener listener) {
        setLog("acknowledge...");
        setLog("sku id:" + skuDetails.getSku());
        setLog("purchase sku id:" + purchase.getSku());

        if (!skuDetails.getSku().equals(purchase.getSku())) {
            setLog("not same return");
            return;
        }
        final boolean hasListener = listener != null;

        // Acknowledgement comes first; on success the whole purchase set is queried again and
        // verified, not just this purchase.
        billingManager.acknowledged(orderId, purchase, new GoogleBillingResultListener1<Boolean>() {
            @Override
            public void success(Boolean result) {
                setLog("acknowledge success");

                queryAndConsume(new GoogleQueryListener() {
                    @Override
                    public void onSuccess(List<Purchase> acknowledgedPurchases, List<Purchase> notConsumePurchases) {
                        if (hasListener) {
                            // Reports the first entry of the queried list, which need not be the
                            // purchase just acknowledged.
                            listener.onSuccess(acknowledgedPurchases.get(0));
                        }
                    }

                    @Override
                    public void onError(String info) {
                        if (hasListener) {
                            listener.onError(-100, info);
                        }
                    }

                    @Override
                    public void onNoPurchase() {
                        if (hasListener) {
                            listener.onError(-100, "onNoPurchase");
                        }
                    }
                });
            }

            @Override
            public void error(int code, String info) {
                setLog("acknowledge error: " + code + info);
                if (hasListener) {
                    // Code and info are joined with no separator, so code 5 with "err" gives
                    // "5err".
                    listener.onError(code, code + info);
                }

            }
        });
    }

    /**
     * listener may be null. An empty query result gives onSuccess with no server call; an error at
     * any step gives onError with its info; a no-purchase result is passed through unchanged.
     */
    public void queryAndConsume(final GoogleQueryListener listener) {
        final boolean hasListener = listener != null;
        setLog("查询未消耗商品.");
        billingManager.startServiceConnection(new GoogleBillingResultListener1<Boolean>() {
            @Override
            public void success(Boolean connected) {
                billingManager.queryPurchases(new GoogleQueryListener() {
                    @Override
                    public void onSuccess(final List<Purchase> acknowledgedPurchases, final List<Purchase> notConsumePurchases) {
                        // Nothing to verify, so this is reported as success with the lists as
                        // queried.
                        if (acknowledgedPurchases.size() == 0) {
                            if (hasListener) {
                                listener.onSuccess(acknowledgedPurchases, notConsumePurchases);
                            }
                            return;
                        }
                        setLog("获取商品详情...");
                        // 拿着 Token 查商品
                        billingManager.querySkuDetails(acknowledgedPurchases, new GoogleBillingResultListener1<List<SkuDetails>>() {
                            @Override
                            public void success(final List<SkuDetails> skuDetails) {
                                setLog("获取成功.");
                                setLog("商品校验..");
                                // Final so the error handler can upload the exact request along
                                // with the reply.
                                final String payData = JsonUtils.getPayData(acknowledgedPurchases, skuDetails);
                                // 拿着商品信息和 Token 找服务器验证
                                WanRequestHelper.getPayCallback(activity, PAY_TYPE, payData, new HttpCallback() {

                                    @Override
                                    public void onHttpSuccess(String response) {
                                        setLog("checking Success...");
                                        // 拿着服务器返回的 purchaseToken 集合，校验查询下来的原始数据，保证不会发生漏发。
                                        List<String> tokenList = JsonUtils.getStringJSONArray(response);
                                        setLog("The number of checked list is :" + tokenList.size());
                                        List<Purchase> checkedPurchaseList = getCheckedPurchases(tokenList, acknowledgedPurchases);
                                        setLog("The number of  corrected is: " + checkedPurchaseList.size());
                                        setLog("校验成功：" + checkedPurchaseList.size());
                                        // Zero matches is not an error: the server simply accepted
                                        // none of them, so success is reported and nothing is
                                        // consumed.
                                        if (checkedPurchaseList.size() == 0) {
                                            // 校验没有错误，只是没有需要校验的商品
                                            if (hasListener) {
                                                listener.onSuccess(acknowledgedPurchases, notConsumePurchases);
                                            }
                                            return;
                                        }
                                        setLog("start taking...");
                                        // consume only starts asynchronous consumptions and
                                        // returns at once, so onSuccess below runs before any of
                                        // them finishes, and consume failures never reach the
                                        // listener.
                                        consume(checkedPurchaseList, response);
                                        if (hasListener) {
                                            listener.onSuccess(acknowledgedPurchases, notConsumePurchases);
                                        }
                                    }

                                    @Override
                                    public void onHttpError(String response) {
                                        if (hasListener) {
                                            // The listener is told first; nothing is consumed, and
                                            // the request and reply are then uploaded as a log.
                                            listener.onError("服务器校验失败：" + response);
                                        }

                                        setLog("服务器校验失败：" + response);
                                        String resultStr = "request:\n" + payData + "\n" + "result:\n" + response;
                                        WanRequestHelper.uploadLog(activity, resultStr, null);
                                    }

                                });
                            }

                            @Override
                            public void error(int code, String info) {
                                if (hasListener) {
                                    listener.onError(info);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String info) {
                        if (hasListener) {
                            listener.onError(info);
                        }
                    }

                    @Override
                    public void onNoPurchase() {
                        if (hasListener) {
                            listener.onNoPurchase();
                        }
                    }
                });
            }

            @Override
            public void error(int code, String info) {
                if (hasListener) {
                    listener.onError(info);
                }
            }
        });

    }

    /**
     * Starts one consumption per purchase without waiting for any of them, so completions may
     * arrive in any order. data is the full server reply, used for counting.
     */
    private void consume(List<Purchase> list, final String data) {
        for (int i = 0; i < list.size(); i++) {
            final Purchase conPurchase = list.get(i);
            setLog("taking:" + conPurchase.getDeveloperPayload());
            billingManager.consumePurchase(conPurchase, new GoogleBillingResultListener1<String>() {
                @Override
                public void success(String result) {
                    setLog("taking finish");
                    // 消耗完成后上报计数
                    List<Map<String, String>> countList = JsonUtils.getPayCountInfo(data);
                    countPaySuccess(conPurchase, countList);
                }

                @Override
                public void error(int code, String info) {
                    setLog("taking error:" + info);
                }
            });
        }
    }


    /**
     * Fires one paySuccess event for each server entry whose purchaseToken equals this purchase's
     * token; every entry is expected to have a purchaseToken value, since equals is called on it.
     * The order id comes from the developer payload.
     */
    private void countPaySuccess(Purchase takenPurchase, List<Map<String, String>> countList) {
        LogUtil.i("counting...");
        String purchaseToken = takenPurchase.getPurchaseToken();
        for (int i = 0; i < countList.size(); i++) {
            if (countList.get(i).get("purchaseToken").equals(purchaseToken)) {
                String currencyCode = countList.get(i).get("currency");
                String cpOrderId = takenPurchase.getDeveloperPayload();
                String amount = countList.get(i).get("amount");
                EventCountUtil.paySuccess(amount, currencyCode, cpOrderId, PAY_TYPE);
                LogUtil.i("counted :" + cpOrderId + "  currencyCode:" + currencyCode + "  amount：" + amount);
            }
        }
    }


    /**
     * Keeps server order: tokens [a, c] against purchases with tokens a and b give [purchase a],
     * and c matches nothing.
     */
    private List<Purchase> getCheckedPurchases(List<String> tokenList, List<Purchase> purchases) {
        List<Purchase> checkedPurchaseList = new ArrayList<>();
        // 未产生商品
        if (tokenList.size() == 0) {
            // 服务器验证成功，但是服务器验证实体为 0
            setLog("server callback token list size is 0");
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

    /**
     * Closes the manager's billing connection; googlePay and queryAndConsume each begin with
     * startServiceConnection.
     */
    public void disconnect() {
        if (billingManager != null) {
            billingManager.disconnect();
        }
    }

}
