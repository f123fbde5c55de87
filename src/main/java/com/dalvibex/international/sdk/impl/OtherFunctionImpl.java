/*
 * Starts linking a visitor account. guestBinding checks for a non-null Activity, a finished init
 * and an active login, then opens the account-binding web page with the cached SDK token.
 * guestBindingSuccess, called once binding completes, clears the visitor flag in LoginImpl and
 * passes the uid to the callback that guestBinding saved.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;

import com.dalvibex.international.sdk.callback.GuestBindingCallback;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

public class OtherFunctionImpl {
    private static OtherFunctionImpl instance;
    private GuestBindingCallback guestBindingcallback;

    private OtherFunctionImpl() {
    }

    public static OtherFunctionImpl getInstance() {
        if (instance == null) {
            synchronized (OtherFunctionImpl.class) {
                if (instance == null) {
                    instance = new OtherFunctionImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Delegates to LoginImpl, so the answer follows the current login state.
     */
    public boolean isVisitor() {
        return LoginImpl.getInstance().isVisitor();
    }

    public void guestBinding(Activity context, GuestBindingCallback guestBindingcallback) {
        // Saved before the checks so each early failure also reaches this callback.
        this.guestBindingcallback = guestBindingcallback;

        if (context == null) {
            guestBindingError("context 为空");
            return;
        }

        if (!InitImpl.isInit()) {
            guestBindingError("未初始化");
            return;
        }

        if (!LoginImpl.getInstance().hasLogin) {
            guestBindingError("未登录");
            return;
        }

        // The token comes from SpUtil, which login fills, so this URL is built only after the
        // login check has passed.
        String url = Api.BASE_URL + "/home/index?page=boundaccount&token=" + SpUtil.getSdkToken();
        WebActivity.openWebFloatView(context, url);
    }

    public void guestBindingSuccess() {
        LogUtil.i("游客账号绑定成功");
        // "0" clears the visitor flag, so isVisitor reads false from here on.
        LoginImpl.getInstance().setIsVisitor("0");
        if (guestBindingcallback != null) {
            guestBindingcallback.onSuccess(LoginImpl.getInstance().getUid());
        }
    }

    private void guestBindingError(String msg) {
        LogUtil.e("游客账号绑定失败：" + msg);
        if (guestBindingcallback != null) {
            guestBindingcallback.onError(msg);
        }
    }

}
