/*
 * Holds the SG state the game shares: the activity, the user listener, the config and the loaded
 * channel. The set* flags must be set before init. init reads the orientation flag, and the
 * channel's own init reads isServerNotifyDeliverGoods. Every lifecycle, notify and runOnUiThread
 * call uses fields that only init sets. If the config or channel can't be loaded, init throws
 * IllegalStateException. Focus, configuration, save-state and back-press events are logged but
 * never passed to the channel.
 */
package com.cynevel.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cynevel.record.RecordAgent;
import com.cynevel.sdk.game.channel.BaseChannelSdk;
import com.cynevel.sdk.plugin.user.IEventListener;
import com.cynevel.sdk.plugin.user.IUserListener;
import com.cynevel.sdk.plugin.user.UserInfos;
import com.cynevel.sdk.utils.SGDebug;
import com.cynevel.sdk.utils.json.KJSONObject;
import com.soulgame.sgsdkproject.sgtool.DeviceUtil;

import java.util.Map;

/**
 * The game's entry to the SG layer. init reads the game's SG config (assets sg_config.json), starts
 * the stats agent and the channel the config names ("channel_class"), and passes the game's
 * lifecycle to that channel; the channel reports login results back through notify*.
 */
public class SGProxy {

    /**
     * One eager instance, which the pay and user proxies reach through getInstance.
     */
    private static final SGProxy instance = new SGProxy();

    private Activity mActivity;
    private IUserListener mUserListener;
    private IEventListener mEventListener;
    private KJSONObject mConfig;
    private BaseChannelSdk mChannelSdk;
    private boolean isLandscape;
    /**
     * In this class it is read only for init's log line.
     */
    private boolean isNeedLogin;
    private boolean isServerNotifyDeliverGoods;

    public static SGProxy getInstance() {
        return instance;
    }

    public void setLandscape(boolean landscape) {
        isLandscape = landscape;
    }

    public void setNeedLogin(boolean needLogin) {
        isNeedLogin = needLogin;
    }

    public void setServerNotifyDeliverGoods(boolean serverNotifyDeliverGoods) {
        isServerNotifyDeliverGoods = serverNotifyDeliverGoods;
    }

    public boolean isServerNotifyDeliverGoods() {
        return isServerNotifyDeliverGoods;
    }

    public void setIsOnlineGame(boolean isOnlineGame) {
        RecordAgent.setOnlineGame(isOnlineGame);
    }

    public void setEventListener(IEventListener listener) {
        mEventListener = listener;
    }

    public void init(Activity activity, IUserListener userListener) {
        mActivity = activity;
        mUserListener = userListener;
        // The orientation is set first. The sensor variants let the screen turn between the two
        // landscape sides (or the two portrait sides) but not leave that group.
        activity.setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // The stats agent starts before the config is read, so it runs even when init then throws.
        RecordAgent.init(activity);
        try {
            mConfig = new KJSONObject(DeviceUtil.getSgConfig(activity));
            // The config names a class, and its static getInstance is called with a null receiver.
            // So the class needs a public static getInstance that takes no arguments and returns a
            // BaseChannelSdk. A missing asset, key, class or method, or the wrong type, all end up
            // in the IllegalStateException.
            Class<?> clazz = Class.forName(mConfig.getString("channel_class"));
            mChannelSdk = (BaseChannelSdk) clazz.getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("SG config: no channel", e);
        }
        SGDebug.d("SG init: channel " + mChannelSdk.getClass().getName() + ", needLogin " + isNeedLogin);
        // The channel's init runs last because it reads back through this object:
        // BaseChannelSdk.init asks OrderEventUtils for the pay event URL, which calls
        // getServerUrl, which needs mConfig.
        mChannelSdk.init(activity, mConfig);
    }

    public BaseChannelSdk getChannelSdk() {
        return mChannelSdk;
    }

    /** the SG server's base address, from the SG config ("sg_url") */
    public String getServerUrl() {
        // Read on every call; OrderEventUtils builds its order and pay addresses by adding paths
        // to this value.
        return mConfig.optString("sg_url");
    }

    public void runOnUiThread(Runnable r) {
        mActivity.runOnUiThread(r);
    }

    public void notifyLoginSuccess(UserInfos userInfos, Map<String, String> extraParams) {
        mUserListener.onLoginSuccess(userInfos, extraParams);
    }

    public void notifyLoginFail(int code, Map<String, String> extraParams) {
        // Only the code comes from the channel; the message is always "login fail".
        mUserListener.onLoginFail(code, "login fail", extraParams);
    }

    public void notifyLogout(boolean isSuccess) {
        mUserListener.onLogout(isSuccess);
    }

    public void onStart() {
        mChannelSdk.onStart();
    }

    public void onResume() {
        mChannelSdk.onResume();
    }

    public void onPause() {
        mChannelSdk.onPause();
    }

    public void onStop() {
        mChannelSdk.onStop();
    }

    public void onRestart() {
        mChannelSdk.onRestart();
    }

    public void onDestroy() {
        mChannelSdk.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        mChannelSdk.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mChannelSdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        SGDebug.d("onWindowFocusChanged " + hasFocus);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SGDebug.d("onConfigurationChanged " + newConfig.orientation);
    }

    public void onSaveInstanceState(Bundle outState) {
        SGDebug.d("onSaveInstanceState");
    }

    public void onBackPressed() {
        SGDebug.d("onBackPressed");
    }
}
