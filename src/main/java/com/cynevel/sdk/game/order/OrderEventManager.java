/*
 * A channel calls packPayParams first, to stamp a payment with a new SG order id and the SG user
 * id. It then calls packPayEventData to turn the payment into event fields, and sendPayEvent once
 * per status. sendPayEvent copies the fields, so one map from packPayEventData can serve every
 * status. Server answers come back through the Volley listener, not to the caller of sendPayEvent.
 */
package com.cynevel.sdk.game.order;

import android.content.Context;

import com.android.volley.VolleyError;
import com.cynevel.sdk.plugin.pay.PayParams;
import com.cynevel.sdk.utils.SGDebug;
import com.soulgame.sgsdkproject.sgtool.DeviceUtil;
import com.soulgame.sgsdkproject.sgtool.net.IJsonObjectHttpListener;
import com.soulgame.sgsdkproject.sgtool.net.VolleyRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Gives each payment an SG order id and reports its order events to the SG server:
 * status "0" placed, "1" paid, "2" failed.
 */
public class OrderEventManager {

    private final Context mContext;

    public OrderEventManager(Context context) {
        // The application context, since this manager can outlive the activity that created it.
        mContext = context.getApplicationContext();
    }

    public void packPayParams(PayParams pPayParams, String pSdkUserId) {
        // A new 32-hex-character id on each call, so calling it again on the same params replaces
        // the order id.
        pPayParams.setSdkOrderId(UUID.randomUUID().toString().replace("-", ""));
        pPayParams.setSdkUserId(pSdkUserId);
    }

    public Map<String, String> packPayEventData(PayParams p) {
        Map<String, String> map = new HashMap<>();
        map.put("order_id", p.getSdkOrderId());
        map.put("app_order_id", p.getAppOrderId());
        map.put("product_id", p.getProductId());
        map.put("price", p.getPrice());
        map.put("user_id", p.getUserId());
        // String.valueOf turns an unset SDK user id into the text "null" rather than leaving the
        // field null.
        map.put("sdk_user_id", String.valueOf(p.getSdkUserId()));
        map.put("notify_url", p.getPayNotifyUrl());
        map.put("pay_type", OrderEventUtils.getPayType());
        map.put("app_key", DeviceUtil.getAppKey(mContext));
        return map;
    }

    /**
     * The callback, if any, learns whether the server answered code 2000.
     */
    public void sendPayEvent(String url, Map<String, String> params, final String status, final IOrderCallback callback) {
        // The copy leaves the caller's map unchanged, so each event carries only its own status.
        Map<String, String> event = new HashMap<>(params);
        event.put("status", status);
        VolleyRequest.sendPostJsonObjectRequest(mContext, url, event, new IJsonObjectHttpListener() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response counts as refused, and so does any code other than 2000,
                // including a missing code, which optInt reads as 0.
                boolean ok = response != null && response.optInt("code") == 2000;
                SGDebug.d("order event " + status + " -> " + response);
                if (callback != null) {
                    callback.onCallback(ok);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                SGDebug.w("order event " + status + " error: " + error);
                if (callback != null) {
                    callback.onCallback(false);
                }
            }
        });
    }
}
