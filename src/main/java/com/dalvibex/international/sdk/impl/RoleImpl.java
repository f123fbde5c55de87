/*
 * Saves the given role as JSON in preferences, then reports it to the server with an event type
 * such as enter, create or levelup; the server's answer is only logged.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;

import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

/** Reports the player's role to the server; the latest role is kept for the SDK's pages. */
public class RoleImpl {
    public static final String TYPE_ROLE_ENTER = "enter";
    public static final String TYPE_ROLE_CREATE = "create";
    public static final String TYPE_ROLE_LEVEL_UP = "levelup";

    private static RoleImpl instance;

    private RoleImpl() {
    }

    public static synchronized RoleImpl getInstance() {
        if (instance == null) {
            instance = new RoleImpl();
        }
        return instance;
    }

    public void upload(Activity context, final String type, RoleInfo roleInfo) {
        // Stored before the request whatever its outcome, so the saved role reflects the last call
        // even when the upload fails.
        SpUtil.setRoleInfo(roleInfo.getJson().toString());
        // Neither outcome reaches the caller; success and error are only written to the log.
        WanRequestHelper.uploadRole(context, type, roleInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                LogUtil.i("role " + type + " uploaded");
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.e("role " + type + " upload error: " + msg);
            }
        });
    }
}
