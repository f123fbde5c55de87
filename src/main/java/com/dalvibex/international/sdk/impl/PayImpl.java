/*
 * Runs in-app payments through one of several store channels, chosen by a shared store type:
 * offline web pay, Google, OneStore or Huawei. A user purchase flows pay → startPay → checkPayInfo
 * → getOrder, and the server's order reply then picks either a web pay page or the store's own
 * purchase flow, which ends in paySuccess or payError and the caller's PayCallback. A periodic
 * background task runs the same chain in login mode, which reconciles unfinished store purchases
 * without a dialog, an order request or error reports. The actionType field carries the mode
 * through the asynchronous callbacks, and the static STORE_TYPE and PAY_TYPE values are read by
 * every step.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.onestore.iap.api.PurchaseData;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.othersdk.googlepay.GooglePayHelper;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiCheckListener;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiPayListener;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiSdk;
import com.dalvibex.international.sdk.othersdk.onestore.OneStoreCheckListener;
import com.dalvibex.international.sdk.othersdk.onestore.OneStorePayListener;
import com.dalvibex.international.sdk.othersdk.onestore.OneStoreTakenListener;
import com.dalvibex.international.sdk.othersdk.onestore.PayOneStoreImpl;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PayImpl {

    private static final int STORE_TYPE_DEFAULT = 1; //默认支付类型，离线
    private static final int STORE_TYPE_GOOGLE = 3; //google线上渠道
    private static final int STORE_TYPE_ONESTROE = 5; //OneStore
    public static final int STORE_TYPE_HUAWEI = 6; //huawei

    private final String ACTION_PAY_FINISH = "pay_finish"; //支付完成
    public static final String ACTION_LOGIN_PAY = "login"; //登录补发
    private static final String ACTION_PAY = "pay"; //正在支付
    private static final String ACTION_GET_ORDER = "order"; //获取订单中

    /**
     * Static, so it is shared by any instance built after clearCache; setStoreType changes it, and
     * startPay reads it on every run to choose the channel.
     */
    private static int STORE_TYPE = STORE_TYPE_GOOGLE; //默认渠道
    /**
     * Written by startPay from STORE_TYPE and read by the later asynchronous steps to branch; it
     * stays "google" until the first startPay.
     */
    private static String PAY_TYPE = "google";
    /**
     * Only the OneStore branch fills this, from local storage or the server, before
     * PayOneStoreImpl is built.
     */
    private String payKey;
    private Activity context;

    private static PayImpl instance;

    /**
     * Mode of the current run: "order" while a user payment fetches its order, "pay" once Google
     * checkout starts, "login" for the background reconcile, "pay_finish" when done. getOrder and
     * payError read it to suppress order requests and error reports in login mode.
     */
    private String actionType = ACTION_LOGIN_PAY;
    private PayInfo payInfo;
    private ProgressDialog dialog;
    private PayCallback payCallback;
    private GooglePayHelper googlePayHelper;
    private PayOneStoreImpl oneStorePayImpl;
    /**
     * Single-thread executor created on the first startTimerTask and dropped by destroyTimerTask;
     * future holds the current periodic run so it can be cancelled.
     */
    private ScheduledExecutorService fqTimer;
    private ScheduledFuture future;

    private PayImpl(Activity context) {
        this.context = context;
    }

    public static String getPayType() {
        return PAY_TYPE;
    }

    /**
     * The activity from the first call is kept; later calls return the existing object and ignore
     * their argument until clearCache resets it.
     */
    public static PayImpl getInstance(Activity context) {
        if (instance == null) {
            synchronized (PayImpl.class) {
                if (instance == null) {
                    instance = new PayImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * Writes the static field, so the choice outlives this instance; it takes effect on the next
     * startPay or startTimerTask.
     */
    public void setStoreType(int storeType) {
        STORE_TYPE = storeType;
    }

    /**
     * Holds the same lock as the timer's check, so a background run can't switch to login mode
     * between these field writes; the callback and payInfo are kept for the asynchronous steps
     * that follow.
     */
    public synchronized void pay(PayInfo payInfo, PayCallback callback) {
        this.payCallback = callback;
        this.payInfo = payInfo;
        actionType = ACTION_GET_ORDER;
        LogUtil.i(payInfo.toString());
        startPay();
    }

    /**
     * Reuses the purchase chain in login mode; payInfo and payCallback keep whatever the last pay
     * call set.
     */
    private void loginCheckAndPay() {
        actionType = ACTION_LOGIN_PAY;
        startPay();
    }

    /**
     * start payment
     */
    private void startPay() {
        LogUtil.i("start paying...");
        // Offline mode leaves actionType unchanged and opens the stored offline page even on a
        // background run.
        if (STORE_TYPE == STORE_TYPE_DEFAULT) {
            LogUtil.i("off line pay");
            payOffline();
            return;
        }

        // The dialog is not cancelable, so it appears only for user payments, and getOrder or the
        // finish handlers dismiss it.
        if (!actionType.equals(ACTION_LOGIN_PAY)) {
            dialogShow();
        }
        if (STORE_TYPE == STORE_TYPE_ONESTROE) {
            /**
             * onestore pay
             */
            PAY_TYPE = PayOneStoreImpl.PAY_TYPE;
            LogUtil.i("current type: " + PAY_TYPE);
            // A key saved by an earlier run skips the server request; only an empty value triggers
            // getPayKey.
            payKey = SpUtil.getPayKey();
            if (TextUtils.isEmpty(payKey)) {
                LogUtil.e("pay key is null.");
                getPayKey();
            } else {
                LogUtil.e("pay key is not null.");
                checkPayInfo();
            }
        } else if (STORE_TYPE == STORE_TYPE_HUAWEI) {
            /**
             * huawei pay
             */
            LogUtil.e("pay type is huawei.");
            PAY_TYPE = "huawei";
            checkPayInfo();
        } else {
            /**
             * default: google pay
             */
            if (googlePayHelper == null) {
                googlePayHelper = new GooglePayHelper(context);
            }
            PAY_TYPE = "google";
            LogUtil.i("current type: " + PAY_TYPE);
            checkPayInfo();
        }
    }

    private void getPayKey() {
        LogUtil.i("getting pay key...");
        WanRequestHelper.getPayKey(context, PAY_TYPE, new HttpCallback() {
            @Override
            public void onHttpSuccess(String msg) {
                // getPayKey is only called from the OneStore branch after PAY_TYPE is set, so in
                // this code the "one_store_key" field is the one read.
                String key = JsonUtils.getStringValue(msg, PAY_TYPE.equals(PayOneStoreImpl.PAY_TYPE) ? "one_store_key" : "google_pay_key");
                if (TextUtils.isEmpty(key)) {
                    payError("sever return pay key is null!!");
                    return;
                }
                /**
                 * Storage pay key
                 */
                SpUtil.setPayKey(key);
                // The key must be in place before checkPayInfo, because the OneStore helper is
                // built from it.
                payKey = key;
                LogUtil.i("get pay key success");
                checkPayInfo();
            }

            @Override
            public void onHttpError(String msg) {
                msg = "get pay key error:" + msg;
                payError(msg);
            }
        });
    }

    /**
     * check local pay info
     */
    private void checkPayInfo() {
        // For OneStore and Huawei, every outcome of the pending purchase check, success or error,
        // goes on to getOrder, so a failed check never blocks a new order; in login mode getOrder
        // then stops.
        if (PAY_TYPE.equals(PayOneStoreImpl.PAY_TYPE)) {
            /**
             * OneStore
             */
            if (!SdkManager.isOneStoreUsable()) {
                payError("current version is not support oneStore pay!!");
                return;
            }
            // Built once with the key at that moment and reused on every later run.
            if (oneStorePayImpl == null) {
                oneStorePayImpl = new PayOneStoreImpl(context, payKey);
            }
            oneStorePayImpl.checkingAndTake(new OneStoreCheckListener() {
                @Override
                public void onSuccess(List<PurchaseData> mPurchaseDataList) {

                    // Pending purchases found by the check are confirmed with the server before
                    // the new order is requested.
                    oneStorePayImpl.purchaseSeverCheck(mPurchaseDataList, new OneStoreTakenListener() {
                        @Override
                        public void onSuccess() {
                            //調取伺服器
                            getOrder();
                        }

                        @Override
                        public void onError(String msg) {
                            //調取伺服器
                            getOrder();
                        }
                    });
                }

                @Override
                public void onError(String errorCode) {
                    //調取伺服器
                    getOrder();
                }
            });
        } else if (PAY_TYPE.equals("huawei")) {
            /**
             * huawei pay
             */
            HuaWeiSdk.checkPurchases(context, actionType, new HuaWeiCheckListener() {
                @Override
                public void onSuccess() {
                    getOrder();
                }

                @Override
                public void onError(String msg) {
                    //調取伺服器
                    getOrder();
                }
            });
        } else {
            /**
             * google pay
             */
            if (actionType.equals(ACTION_GET_ORDER)) {
                // A user payment on Google goes straight to the order without a pending purchase
                // check; only login mode searches for untaken purchases.
                getOrder();
            } else {
                // googlePayHelper is set in startPay's Google branch, which always runs before
                // this line for this channel.
                googlePayHelper.searchUnTaken();
            }
        }
    }

    private void getOrder() {
        // Login mode ends the chain here: reconciling is done and no order is requested.
        if (actionType.equals(ACTION_LOGIN_PAY)) {
            return;
        }
        LogUtil.i("getting order...");
        WanRequestHelper.getOrder(context, payInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(String msg) {
                String cut = JsonUtils.getStringValue(msg, "cut");
                String orderId = JsonUtils.getStringValue(msg, "order_id");
                String payUrl = JsonUtils.getStringValue(msg, "pay_url");
                String productId = JsonUtils.getStringValue(msg, "product_id");
                LogUtil.i("getting order success.");
                LogUtil.i("orderId :" + orderId);
                LogUtil.i("productId :" + productId);
                dialogDismiss();
                // Web pay is used only when cut is exactly "1" and a URL is present; for example
                // cut "1" with an empty pay_url, or cut "0", falls through to the store flow.
                if ("1".equals(cut) && !TextUtils.isEmpty(payUrl)) {
                    /**
                     * web pay
                     */
                    LogUtil.i("use url..");
                    openWeb(payUrl);
                } else {
                    if (PAY_TYPE.equals(PayOneStoreImpl.PAY_TYPE)) {
                        /**
                         * OneStore
                         */
                        oneStorePay(orderId, productId);
                    } else if (PAY_TYPE.equals("huawei")) {
                        /**
                         * Huawei pay
                         */
                        payInfo.setExtraInfo(orderId);
                        // Huawei takes the server order id as extra info and the server's product
                        // id in place of the caller's, both carried inside payInfo.
                        payInfo.setProductId(productId);
                        huaweiPay();
                    } else  {
                        /**
                         * google pay
                         */
                        googlePay(orderId, productId);
                    }
                }
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.i("getting order onHttpError :" + msg);
                payError(msg);
            }
        });

    }

    private void googlePay(String orderId, String productId) {
        // Only Google switches to "pay"; OneStore and Huawei stay in "order" mode, which the timer
        // also treats as busy.
        actionType = ACTION_PAY;
        googlePayHelper.startGooglePay(orderId, productId, new GooglePayHelper.PayListener() {
            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onError(int code, String msg) {
                payError(code + ", " + msg);
            }
        });
    }

    /**
     * OneStore pay
     *
     * @param orderId
     * @param productId
     */
    private void oneStorePay(String orderId, String productId) {
        // A completed OneStore purchase counts as success only after the server check succeeds, so
        // a purchase that fails that check is reported through payError.
        oneStorePayImpl.buy(context, orderId, productId, payInfo.getProductName(), new OneStorePayListener() {
            @Override
            public void onSuccess(List<PurchaseData> purchaseDataList) {
                oneStorePayImpl.purchaseSeverCheck(purchaseDataList, new OneStoreTakenListener() {
                    @Override
                    public void onSuccess() {
                        paySuccess();
                    }

                    @Override
                    public void onError(String msg) {
                        payError(msg);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                payError(msg);
            }
        });
    }

    /**
     * Huawei pay
     *
     */
    private void huaweiPay() {
        HuaWeiSdk.pay(context, payInfo, new HuaWeiPayListener() {
            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onError(String msg) {
                payError(msg);
            }
        });
    }

    private void openWeb(String url) {
        dialogDismiss();
        // The returned URL must already carry a query string, since the token is added with "&";
        // for example ".../pay?id=7" becomes ".../pay?id=7&token=...".
        String webUrl = url + "&token=" + SpUtil.getSdkToken();
        WebActivity.openWebPayView(context, webUrl, payInfo);
    }

    private void dialogShow() {
        // Showing a dialog on a destroyed activity is avoided by skipping it; the dialog is
        // created once and reused on later runs.
        if (context.isDestroyed()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void dialogDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * pay success
     */
    public void paySuccess() {
        actionType = ACTION_PAY_FINISH;
        dialogDismiss();
        // payCallback is null until the first pay call, and after that it is the callback from the
        // latest one.
        if (payCallback != null) {
            payCallback.onSuccess();
        }
    }

    /**
     * pay error
     *
     * @param msg
     */
    public void payError(String msg) {
        LogUtil.e(msg);
        // Background reconcile failures are only logged: actionType stays "login" and no callback
        // or dialog change happens.
        if (actionType.equals(ACTION_LOGIN_PAY)) {
            return;
        }
        actionType = ACTION_PAY_FINISH;
        dialogDismiss();
        if (payCallback != null) {
            payCallback.onError(msg);
        }
    }

    /**
     * 离线支付
     */
    public void payOffline() {
        // An empty stored URL ends the call silently, with no callback or error report.
        String url = SpUtil.getPayOfflineUrl();
        if (TextUtils.isEmpty(url)) {
            LogUtil.i("pay offline url is null...");
            return;
        }
        // The stored value is a relative path joined to Api.BASE_URL, and the page gets null pay
        // info.
        url = Api.BASE_URL + url + "&token=" + SpUtil.getSdkToken();
        WebActivity.openWebPayView(context, url, null);


    }

    /**
     * clear cache
     */
    public void clearCache() {
        // Only the static reference is cleared; the next getInstance builds a new object bound to
        // the activity it receives.
        instance = null;
    }

    public void cancelTimerTask() {
        if (future != null) {
            LogUtil.i("stop timeTask!");
            // Passing true interrupts a run in progress; the future is kept, and a repeated cancel
            // does nothing further.
            future.cancel(true);
        }
    }

    /**
     * periodically check for unfinished purchases.
     */
    public void startTimerTask() {
        // Offline mode has no pending store purchases, so no background task is scheduled for it.
        if (STORE_TYPE == STORE_TYPE_ONESTROE || STORE_TYPE == STORE_TYPE_GOOGLE || STORE_TYPE == STORE_TYPE_HUAWEI) {
            // A new start replaces the task that is running.
            cancelTimerTask();
            LogUtil.i("open timeTask!");
            if (fqTimer == null) {
                // One thread means runs never overlap; the executor is reused across restarts
                // until destroyTimerTask.
                fqTimer = new ScheduledThreadPoolExecutor(1);
            }
            // The first run starts immediately, then 180 seconds pass between the end of one run
            // and the start of the next.
            future = fqTimer.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("timeTask begin!");
                    // Any state other than login or finish means a user payment is in flight
                    // (order mode counts too), so the background check skips this round rather
                    // than overwrite actionType in the middle of that payment. The check and the switch
                    // to login mode hold the lock that pay holds, so a pay can't start in between.
                    synchronized (PayImpl.this) {
                        if (!actionType.equals(ACTION_LOGIN_PAY) && !actionType.equals(ACTION_PAY_FINISH)) {
                            LogUtil.i("busy type, return!");
                            return;
                        }
                        // Runs startPay on the executor thread, so store and server callbacks for
                        // this round start from there.
                        loginCheckAndPay();
                    }
                }
            }, 0, 180, TimeUnit.SECONDS);
        }
    }

    /**
     * destroy timerTask
     */
    public void destroyTimerTask() {
        cancelTimerTask();
        if (fqTimer != null) {
            // Stops the thread and interrupts any running check; clearing the field lets a later
            // startTimerTask create a fresh executor.
            fqTimer.shutdownNow();
            fqTimer = null;
        }
    }
}
