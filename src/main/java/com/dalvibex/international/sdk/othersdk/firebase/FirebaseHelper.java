/*
 * Wraps Firebase Analytics in static methods. onCreate obtains the shared FirebaseAnalytics
 * instance, and the event helpers build parameter bundles and send them through eventCount.
 * onDestroy drops the instance. Because eventCount checks that shared field, events sent before
 * onCreate or after onDestroy are skipped without error.
 */
package com.dalvibex.international.sdk.othersdk.firebase;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.LogUtil;

public class FirebaseHelper {

    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * 初始化
     */
    public static void onCreate(Context context) {
        if (firebaseAnalytics == null) {
            // The instance is created only once and later calls keep the first one, but the
            // open-app count below runs on every call.
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
        EventCountUtil.openApp("firebase");
    }

    /**
     * 注册用户
     */
    public static void registerSuccess(String uId) {
        Bundle params = new Bundle();
        params.putString("uid", uId);
        eventCount("sign_up", params);
    }

    /**
     * 支付成功
     *
     * @param type          充值方式
     */
    public static void paySuccess(String payment, String currency, String transactionId, String type) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
            //charge id
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, transactionId);
            // A non-numeric or null payment makes Double.valueOf throw, so the catch below skips
            // the whole event; for example "9.99" is sent as the value 9.99.
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.valueOf(payment));
            //payment method
            bundle.putString("type", type);
            eventCount("purchase", bundle);
            LogUtil.i("FirebaseHelper count: " + Double.valueOf(payment) + " " + currency);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void eventCount(String eventName, Bundle bundle) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        // eventCount does nothing until onCreate has set the instance.
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, bundle);
            LogUtil.i("firebase count: " + eventName);
        }
    }

    public static void onDestroy() {
        firebaseAnalytics = null;
    }
}
