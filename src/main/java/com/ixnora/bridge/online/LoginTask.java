package com.ixnora.bridge.online;

import android.content.Context;

import com.soulgame.sgsdkproject.sgtool.DeviceUtil;
import com.soulgame.sgsdkproject.sgtool.net.IJsonObjectHttpListener;
import com.soulgame.sgsdkproject.sgtool.net.VolleyRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The SG server's check of a channel login (uid, timestamp and the channel's sign). Code 2000
 * answers "data" with the SG user (mid, cid, token, cname, chead).
 */
public class LoginTask {

    public static LoginTask newInstance() {
        return new LoginTask();
    }

    public void doRequest(Context context, String timestamp, String uid, String sign, IJsonObjectHttpListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        params.put("app_key", DeviceUtil.getAppKey(context));
        params.put("channel", DeviceUtil.getChannel(context));
        VolleyRequest.sendPostJsonObjectRequest(context, SGConstants.getUrlLogin(), params, listener);
    }
}
