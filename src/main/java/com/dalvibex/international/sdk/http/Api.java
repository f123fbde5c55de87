package com.dalvibex.international.sdk.http;

import com.dalvibex.international.sdk.config.Constants;

/**
 * The SDK server's paths. Every request is a form POST (WanRequestHelper); every answer is JSON
 * {"code":1,"msg":"...","data":...}: code 1 is success and data (text as is, other JSON as its
 * text) goes to HttpCallback.onHttpSuccess; any other code sends msg to onHttpError.
 */
public class Api {
    public static final String BASE_URL = Constants.API_BASE;

    /** data: token, sdk_cache, show_ltd, pay_offline_url, facebook_friends_url, store_type, google_client_id, update_*. */
    public static final String URL_INIT = BASE_URL + "/sdk/init";
    /** data: token. */
    public static final String URL_TOKEN = BASE_URL + "/sdk/token";
    /** The login page (HTML), token appended; page=boundaccount gives the guest binding page. */
    public static final String URL_SDK_HOME = BASE_URL + "/home/index?token=";
    /** Params: the PayInfo fields and pay_type. data: order_id, product_id, cut, pay_url. */
    public static final String URL_ORDER = BASE_URL + "/pay/order";
    /** Params: pay_type. data: one_store_key or google_pay_key. */
    public static final String URL_PAY_KEY = BASE_URL + "/pay/key";
    /** Params: pay_type, pay_data (array of purchases). data: array of {purchaseToken, amount, currency} accepted. */
    public static final String URL_PAY_CHECK = BASE_URL + "/pay/check";
    /** data: the float config (FloatInfo); its images are under /float/img/. */
    public static final String URL_FLOAT_INFO = BASE_URL + "/float/info";
    /** Params: uid. data: the icon's URL. */
    public static final String URL_USER_ICON = BASE_URL + "/user/icon";
    /** Params: push_token. */
    public static final String URL_PUSH_TOKEN = BASE_URL + "/user/push_token";
    /** Params: type, role_info. */
    public static final String URL_ROLE = BASE_URL + "/user/role";
    /** Params: log. */
    public static final String URL_LOG = BASE_URL + "/sdk/log";
}
