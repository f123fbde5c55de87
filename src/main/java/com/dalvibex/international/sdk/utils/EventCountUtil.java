/*
 * Sends the SDK's login, registration and purchase events to three analytics helpers. Most events
 * go through count, which keeps the event name for Firebase and Facebook and adds an "af_" prefix
 * for AppsFlyer. Registration and purchase instead call each helper's own method, and Facebook
 * gets a standard event name together with a parameter Bundle.
 */
package com.dalvibex.international.sdk.utils;

import android.os.Bundle;

import com.dalvibex.international.sdk.othersdk.appsFly.AppsFlyHelper;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.othersdk.firebase.FirebaseHelper;

/** The SDK's own analytics events, each sent to Firebase, AppsFlyer and Facebook. */
public class EventCountUtil {

    /** sdk names the library that has just started ("firebase", "appsflyer"); only it counts the open. */
    public static void openApp(String sdk) {
        // An unknown or null sdk sends nothing; calling equals on the literal keeps a null
        // argument from throwing.
        if ("firebase".equals(sdk)) {
            FirebaseHelper.eventCount("app_open", null);
        } else if ("appsflyer".equals(sdk)) {
            AppsFlyHelper.eventCount("af_app_open", null);
        }
    }

    public static void registerSuccess(String uid) {
        FirebaseHelper.registerSuccess(uid);
        AppsFlyHelper.registerSuccess(uid);
        Bundle params = new Bundle();
        params.putString("uid", uid);
        FacebookSdk.eventCount("fb_mobile_complete_registration", params);
    }

    public static void paySuccess(String price, String currencyCode, String orderId, String type) {
        FirebaseHelper.paySuccess(price, currencyCode, orderId, type);
        // AppsFlyer gets no type argument, unlike Firebase.
        AppsFlyHelper.paySuccess(price, currencyCode, orderId);
        Bundle params = new Bundle();
        params.putString("fb_currency", currencyCode);
        params.putString("fb_order_id", orderId);
        // _valueToSum carries the price as the given string, e.g. "4.99", next to fb_currency
        // "USD".
        params.putString("_valueToSum", price);
        FacebookSdk.eventCount("fb_mobile_purchase", params);
    }

    public static void openLoginPage() {
        count("open_login_page");
    }

    public static void fastLoginClick() {
        count("click_quick_login");
    }

    public static void accountLoginClick() {
        count("click_account_login");
    }

    public static void fBLoginClick() {
        count("click_facebook_login");
    }

    public static void fastLoginSuccess() {
        count("quick_login_success");
    }

    public static void accountLoginSuccess() {
        count("account_login_success");
    }

    public static void fBLoginSuccess() {
        count("facebook_login_success");
    }

    public static void googleLoginSuccess() {
        count("google_login_success");
    }

    private static void count(String event) {
        FirebaseHelper.eventCount(event, null);
        // For "open_login_page", AppsFlyer receives "af_open_login_page" while the other two
        // helpers receive the bare name.
        AppsFlyHelper.eventCount("af_" + event, null);
        FacebookSdk.eventCount(event, null);
    }
}
