package com.cynevel.sdk.game.channel;

import android.app.Activity;
import android.content.Intent;

import com.cynevel.sdk.SGProxy;
import com.cynevel.sdk.game.order.OrderEventManager;
import com.cynevel.sdk.game.order.OrderEventUtils;
import com.cynevel.sdk.plugin.pay.IPayCallBack;
import com.cynevel.sdk.plugin.pay.PayParams;
import com.cynevel.sdk.plugin.user.IExitListener;
import com.cynevel.sdk.plugin.user.IUserIconListener;
import com.cynevel.sdk.plugin.user.UserExtraData;
import com.cynevel.sdk.utils.json.KJSONObject;

import java.util.Map;

/**
 * A channel plug-in: SGProxy loads the class the SG config names and hands it the game's calls.
 * The lifecycle methods are hooks a channel overrides as it needs.
 */
public abstract class BaseChannelSdk {

    /** the game's name on the SG server, in its pay callback address */
    protected String urlNickname;
    /** the SG server's id of the logged-in user */
    protected String mSdkUserId;
    protected String payEventUrl;
    /** true: payment starts only once the SG server accepted the order event */
    protected boolean isServerNotifyDeliverGoods;
    protected OrderEventManager mOrderEventMrg;

    public void init(Activity pActivity, KJSONObject pSdkGameConfigJo) {
        mOrderEventMrg = new OrderEventManager(pActivity);
        payEventUrl = OrderEventUtils.getPayEventUrl();
        isServerNotifyDeliverGoods = SGProxy.getInstance().isServerNotifyDeliverGoods();
    }

    public abstract void login(Activity activity, Map<String, String> customParams);

    public abstract void switchLogin(Activity activity, Map<String, String> customParams);

    public abstract void logout(Activity activity);

    public abstract void pay(Activity activity, PayParams payParams, IPayCallBack payCallBack);

    public abstract void submitExtraData(UserExtraData extraData);

    public abstract void getUserIcon(Activity activity, IUserIconListener listener);

    public abstract void exit(Activity activity, Map<String, String> customParams, IExitListener exitListener);

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
