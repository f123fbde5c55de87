/*
 * Wraps the AppsFlyer SDK for event tracking. init checks that AppsFlyer is enabled and a dev key
 * is configured, registers the app and starts tracking, and only then lets events through.
 * registerSuccess and paySuccess build the registration and purchase payloads and send them
 * through eventCount, which drops every event until init has succeeded. paySuccess first reduces
 * the price text to a plain decimal number.
 */
package com.dalvibex.international.sdk.othersdk.appsFly;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dalvibex.international.sdk.config.ConfigUtil;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.DeviceUtils;
import com.dalvibex.international.sdk.utils.EventCountUtil;
import com.dalvibex.international.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyHelper {

    /**
     * Set only by an init that finds AppsFlyer enabled and a non-empty dev key; until then
     * eventCount drops every event.
     */
    private static boolean isInit = false;

    public static void init(Application app){
        if (!SdkManager.isAppsFlyUseable()){
            return;
        }
        LogUtil.e("af is using!!");
        String devKey = ConfigUtil.instance().getAfString("aFDevKey");
        if (TextUtils.isEmpty(devKey)){
            LogUtil.e("af init failed, DevKey is null!!!");
            return;
        }
        // Raised before the AppsFlyer calls below, so events are accepted from here on even if one
        // of those calls throws.
        isInit = true;

        String firebaseSenderId = ConfigUtil.instance().getAfString("aFFireBaseSenderId");
        AppsFlyerLib.getInstance().enableUninstallTracking(firebaseSenderId);

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };
        // The device identifiers are set between the library init and startTracking, and the
        // conversion listener passed here does nothing with the callbacks it receives.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, app);
        AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getIMei());
        AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId());
        AppsFlyerLib.getInstance().startTracking(app);
        EventCountUtil.openApp("appsflyer");
    }

    /**
     * Silently ignores an empty key and any call made before a successful init; data is passed on
     * unchanged.
     */
    public static void eventCount(String key, Map<String, Object> data){

        if (TextUtils.isEmpty(key)){
            return;
        }
        if (!isInit){
            return;
        }
        LogUtil.i("appsFly count event: " + key);
        AppsFlyerLib.getInstance().trackEvent(AppUtils.getContext(), key, data);
    }

    /**
     * 注册成功
     * @param userId
     */
    public static void registerSuccess(String userId){
        Map<String, Object> data = new HashMap<>();
        data.put("af_customer_user_id", userId);
        eventCount("af_complete_registration", data);
    }

    /**
     * 内购成功
     * @param price 支付货币
     * @param currencyCode 支付货币单位
     * @param orderId 订单号
     */
    public static void paySuccess(String price, String currencyCode, String orderId){

        Map<String, Object> data = new HashMap<>();
        // Revenue is sent as the cleaned string from getPrice, which is "0" when the input has no
        // digits.
        data.put("af_revenue", getPrice(price));
        data.put("af_currency", currencyCode);
        data.put("order_id", orderId);
        eventCount("af_purchase", data);
    }

    // 只保留价格中的数字和小数点
    private static String getPrice(String price){
        if (TextUtils.isEmpty(price)){
            return "0";
        }
        // Worked through the loop: "1.234,56" keeps the digits, drops the '.' because a ','
        // follows it, and turns the last ',' into '.', giving "1234.56". "1,200" gives "1200".
        // "US$" builds nothing and returns "0".
        StringBuilder sb = new StringBuilder();
        for (int index = 0;index < price.length(); index ++){
            char c = price.charAt(index);
            if (c >= '0' && c <= '9'){
                sb.append(c);
            }else if (c == '.' || c == ','){
                // The last '.' or ',' is the decimal point, unless it is a comma with exactly three
                // digits after it, as in "1,200"; any other one groups thousands.
                String rest = price.substring(index + 1);
                if (!rest.matches(".*[.,].*") && !(c == ',' && rest.matches("\\d{3}(\\D.*)?"))){
                    sb.append('.');
                }
            }
        }
        return sb.length() == 0 ? "0" : sb.toString();
    }
}
