/*
 * Hands the game's payment to the channel SGProxy loaded. SGProxy.init must have run first, or
 * getChannelSdk returns null.
 */
package com.cynevel.sdk.plugin.pay;

import android.app.Activity;

import com.cynevel.sdk.SGProxy;

public class PayProxy {

    private static final PayProxy instance = new PayProxy();

    public static PayProxy getInstance() {
        return instance;
    }

    public void pay(Activity activity, PayParams params, IPayCallBack callBack) {
        SGProxy.getInstance().getChannelSdk().pay(activity, params, callBack);
    }
}
