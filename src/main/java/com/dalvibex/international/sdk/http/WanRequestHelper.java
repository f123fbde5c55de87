/*
 * Each public method puts its own params into a TreeMap and hands it to post. post adds the shared
 * params and the sign, calls onHttpStart on the caller's thread, and runs the request on a pooled
 * thread. That thread parses the JSON answer, and deliver then passes the result and onHttpEnd to
 * the main thread. The callback's outcome is success only for code 1; a network, HTTP or parse
 * failure becomes an error message.
 */
package com.dalvibex.international.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.DeviceUtils;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's requests (paths and answer form in Api). Each carries the game's ids, the device, the
 * saved token and user, a time and a sign: md5 of the params sorted by name as k=v joined by &,
 * followed by the app key.
 */
public class WanRequestHelper {
    /**
     * A cached pool reuses idle threads or makes new ones, so concurrent requests don't wait on
     * one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every callback result runs on the main thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void init(Context context, HttpCallback callback) {
        // init, getToken and getFloatIcon send only the shared params that post adds.
        post(Api.URL_INIT, new TreeMap<String, String>(), callback);
    }

    public static void getToken(Context context, HttpCallback callback) {
        post(Api.URL_TOKEN, new TreeMap<String, String>(), callback);
    }

    public static void getFloatIcon(Context context, HttpCallback callback) {
        post(Api.URL_FLOAT_INFO, new TreeMap<String, String>(), callback);
    }

    public static void getOrder(Context context, PayInfo payInfo, HttpCallback callback) {
        // The TreeMap keeps keys sorted by name, and sign relies on that order.
        Map<String, String> params = new TreeMap<>();
        params.put("pay_type", PayImpl.getPayType());
        params.put("money", payInfo.getMoney());
        params.put("product_id", payInfo.getProductId());
        params.put("product_name", payInfo.getProductName());
        params.put("desc", payInfo.getDesc());
        params.put("extra_info", payInfo.getExtraInfo());
        // role_info is sent, and signed, only when a role is set.
        if (payInfo.getRoleInfo() != null) {
            params.put("role_info", payInfo.getRoleInfo().getJson().toString());
        }
        post(Api.URL_ORDER, params, callback);
    }

    public static void getPayKey(Context context, String payType, HttpCallback callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("pay_type", payType);
        post(Api.URL_PAY_KEY, params, callback);
    }

    public static void getPayCallback(Context context, String payType, String payData, HttpCallback callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("pay_type", payType);
        params.put("pay_data", payData);
        post(Api.URL_PAY_CHECK, params, callback);
    }

    public static void getUserIcon(Context context, String uid, HttpCallback callback) {
        Map<String, String> params = new TreeMap<>();
        // A uid given here is kept by post in place of the saved user id.
        params.put("uid", uid);
        post(Api.URL_USER_ICON, params, callback);
    }

    public static void setFirebasePushToken(Context context, String pushToken, HttpCallback callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("push_token", pushToken);
        post(Api.URL_PUSH_TOKEN, params, callback);
    }

    public static void uploadRole(Context context, String type, RoleInfo roleInfo, HttpCallback callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("type", type);
        // roleInfo must not be null.
        params.put("role_info", roleInfo.getJson().toString());
        post(Api.URL_ROLE, params, callback);
    }

    /** callback may be null. */
    public static void uploadLog(Context context, String log, HttpCallback callback) {
        Map<String, String> params = new TreeMap<>();
        params.put("log", log);
        post(Api.URL_LOG, params, callback);
    }

    private static void post(final String url, final Map<String, String> params, final HttpCallback callback) {
        // The shared params go in after the caller's, so a caller value under the same name is
        // overwritten, except for uid.
        params.put("game_id", (String) SpUtil.get(SpUtil.GAME_ID, ""));
        params.put("channel_id", (String) SpUtil.get(SpUtil.CHANNEL_ID, ""));
        params.put("token", SpUtil.getSdkToken());
        // A caller's uid wins, so getUserIcon can ask about another user.
        params.put("uid", params.containsKey("uid") ? params.get("uid") : SpUtil.getUserId());
        params.put("sdk_cache", SpUtil.getSdkCache());
        params.put("device_id", DeviceUtils.getAndroidId());
        params.put("version_code", String.valueOf(AppUtils.getVersionCode()));
        params.put("language", AppUtils.getLanguage());
        // The time is in seconds, so 1234567 ms becomes 1234.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign is computed over every other param, and itself comes last. It also replaces
        // null values with "", which request needs, because URLEncoder.encode fails on null.
        params.put("sign", sign(params, (String) SpUtil.get(SpUtil.CHANNEL_KEY, "")));
        if (callback != null) {
            // onHttpStart runs on the calling thread, before any background work starts.
            callback.onHttpStart();
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String data = null;
                String error;
                try {
                    JSONObject answer = new JSONObject(request(url, params));
                    // A missing code reads as 0 and counts as failure; a missing msg gives "server
                    // error".
                    error = answer.optInt("code") == 1 ? null : answer.optString("msg", "server error");
                    // A missing or null data becomes "". An object such as {"token":"x"} is passed
                    // on as its JSON text, and a string is passed as is.
                    data = answer.isNull("data") ? "" : answer.get("data").toString();
                } catch (Exception e) {
                    // Timeouts, a non-200 status ("http 500"), and bodies that are not JSON all
                    // end up here as one error text.
                    error = "network error: " + e.getMessage();
                }
                LogUtil.i(url + (error == null ? " ok" : " error: " + error));
                deliver(callback, data, error);
            }
        });
    }

    private static void deliver(final HttpCallback callback, final String data, final String error) {
        // With no callback, the result is only logged.
        if (callback == null) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onHttpSuccess(data);
                } else {
                    callback.onHttpError(error);
                }
                // onHttpEnd runs after either outcome.
                callback.onHttpEnd();
            }
        });
    }

    private static String request(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Values are form-encoded but keys are not; every key is a fixed name without special
            // characters.
            body.append(body.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // The connect timeout is 10 s and the read timeout 15 s; either one throws, which post
        // reports as a network error.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // Only 200 is accepted, and any other status throws so post reports it as an error.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("http " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(in, out);
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** Empty values (null ones become empty) take part too, before the sign is added. */
    private static String sign(Map<String, String> params, String appKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                // Writing through the TreeMap entry changes the map itself, which is why post's
                // later request sees "" instead of null.
                entry.setValue("");
            }
            // The signed text is not URL-encoded: a=1 and b="x y" give "a=1&b=x y".
            text.append(text.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            // The app key is appended directly after the last value, with no separator.
            byte[] digest = MessageDigest.getInstance("MD5").digest((text + appKey).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For a byte, %02x formats the unsigned value, so -1 gives "ff"; the 16 MD5 bytes
                // make 32 lowercase hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5 and UTF-8, so this is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
