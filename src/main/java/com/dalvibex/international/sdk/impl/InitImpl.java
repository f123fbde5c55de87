/*
 * Runs one-time SDK startup. It reads the app key, package id and channel id from MetaConfig or
 * ConfigUtil and caches them in SpUtil, then calls WanRequestHelper.init and unpacks the server
 * reply. The reply fills SpUtil caches, picks the PayImpl store type, may show an update dialog,
 * and configures GoogleLoginHelper, NaverCafeHelper and the push token upload. init must be called
 * first, since it stores the Activity and InitCallback that every later step uses, including
 * initSuccess and initError. The static hasInit flag, read through isInit, records whether the
 * last attempt succeeded.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.config.ConfigUtil;
import com.dalvibex.international.sdk.config.MetaConfig;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.othersdk.SdkManager;
import com.dalvibex.international.sdk.othersdk.firebase.FirebasePushHelper;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiSdk;
import com.dalvibex.international.sdk.othersdk.navercafe.NaverCafeHelper;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.FileUtils;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

import java.util.Arrays;
import java.util.List;

public class InitImpl {
    /**
     * Static, so it keeps its value across instances; only initSuccess and initError set it.
     */
    private static boolean hasInit;
    private static InitImpl instance;
    private Activity context;
    private InitCallback initCallback;

    /**
     * True only when the singleton exists and the last init attempt reported success; false before
     * init and after any initError.
     */
    public static boolean isInit() {
        return instance != null && hasInit;
    }

    private InitImpl() {
    }

    /**
     * Lazily creates the single shared instance, checking again under the class lock so two first
     * callers don't both construct one.
     */
    public static InitImpl getInstance() {
        if (instance == null) {
            synchronized (InitImpl.class) {
                if (instance == null) {
                    instance = new InitImpl();
                }
            }
        }

        return instance;
    }

    //init
    public void init(final Activity context, InitCallback initCallback) {
        // Stored first because getChannelInfo may call initError, which needs initCallback, and
        // the async callbacks use context.
        this.context = context;
        this.initCallback = initCallback;

        LogUtil.i("init start");
        // The network step runs only when all three channel values were found; otherwise initError
        // has already reported the failure.
        if (getChannelInfo()) {
            initStart(context);
        }
    }

    /**
     * Prefers MetaConfig whenever it has JSON loaded and falls back to ConfigUtil, whose channel
     * key, channel id and game id map to appKey, channelAdId and packageId. Returns false through
     * initError if any value is null; empty strings still pass.
     */
    private boolean getChannelInfo() {
        String appKey = null;
        String packageId = null;
        String channelAdId = null;
        if (MetaConfig.instance().getJson() != null) {
            LogUtil.i("on metaConfig file");
            appKey = MetaConfig.instance().getString("appKey");
            packageId = MetaConfig.instance().getString("packageId");
            channelAdId = MetaConfig.instance().getString("channelAdId");
        } else {
            LogUtil.i("on ConfigUtil file");
            appKey = ConfigUtil.instance().getChannelKey();
            channelAdId = ConfigUtil.instance().getChannelId();
            packageId = ConfigUtil.instance().getGameId();
        }

        if (channelAdId == null || appKey == null || packageId == null) {
            initError("meta-data parameter configuration error");
            return false;
        }

        // Persisted only after all three values passed the null check.
        SpUtil.put(SpUtil.CHANNEL_KEY, appKey);
        SpUtil.put(SpUtil.CHANNEL_ID, channelAdId);
        SpUtil.put(SpUtil.GAME_ID, packageId);

        LogUtil.i("gameId :" + packageId);
        LogUtil.i("appKey :" + appKey);
        LogUtil.i("channelId :" + channelAdId);
        return true;
    }

    /**
     * Uploads the saved push token only while FirebasePushHelper's status flag says it still needs
     * sending. Success clears the flag; an error sets it true again, so the next init tries the
     * upload again.
     */
    private void setFirebaseToken() {
        String token = FirebasePushHelper.getInstance().getSaveToken();
        boolean isUpdate = FirebasePushHelper.getInstance().getTokenStatus();
        LogUtil.e("isUpdate: " + isUpdate);
        LogUtil.e("firebaseToken: " + token);
        if (isUpdate) {
            LogUtil.i("send token ...");
            FirebasePushHelper.getInstance().getSpToken(new FirebasePushHelper.OnGetPushTokenListener() {
                @Override
                public void onSuccess(String pushToken) {
                    LogUtil.i("sending...");
                    WanRequestHelper.setFirebasePushToken(context, pushToken, new HttpCallback() {
                        @Override
                        public void onHttpSuccess(String data) {
                            LogUtil.i("send token success");
                            FirebasePushHelper.getInstance().saveTokenStatus(false);
                        }

                        @Override
                        public void onHttpError(String msg) {
                            LogUtil.i("send token error, set update status true: " + msg);
                            FirebasePushHelper.getInstance().saveTokenStatus(true);
                        }
                    });
                }
            });
        }
    }

    private void initStart(final Activity context) {
        WanRequestHelper.init(context, new HttpCallback() {
            @Override
            public void onHttpError(String msg) {
                initError(msg);
            }

            @Override
            public void onHttpSuccess(String json) {
                LogUtil.i("init success!");
                // initSuccess fires before the reply fields are cached, so InitCallback.onSuccess
                // runs before SpUtil holds the new token, URLs or store type.
                initSuccess();
                String token = JsonUtils.getStringValue(json, "token");
                String sdkCache = JsonUtils.getStringValue(json, "sdk_cache");
                String showLtd = JsonUtils.getStringValue(json, "show_ltd");
                String payOfflineUrl = JsonUtils.getStringValue(json, "pay_offline_url");

                String facebookFriendsUrl = JsonUtils.getStringValue(json, "facebook_friends_url");

                SpUtil.setSdkCache(sdkCache);
                SpUtil.setSdkToken(token);
                SpUtil.setLogoShowMsg(showLtd);
                SpUtil.setPayOfflineUrl(payOfflineUrl);
                SpUtil.setFacebookFriendsUrl(facebookFriendsUrl);

                String updateStatus = JsonUtils.getStringValue(json, "update_status");
                // An update_status of "0", empty or missing means no prompt; any other value goes
                // on to the version-range check in showUpdateDialog.
                if (updateStatus != null && !TextUtils.isEmpty(updateStatus) && !"0".equals(updateStatus)) {
                    showUpdateDialog(context, updateStatus, json);
                }

                String storeType = JsonUtils.getStringValue(json, "store_type");
                LogUtil.i(storeType);
                // An empty store_type leaves PayImpl's store type unchanged; HuaWeiSdk is set up
                // only when the type equals PayImpl.STORE_TYPE_HUAWEI.
                if (!TextUtils.isEmpty(storeType)) {
                    int type = Integer.valueOf(storeType);
                    PayImpl.getInstance(context).setStoreType(type);

                    if (type == PayImpl.STORE_TYPE_HUAWEI) {
                        HuaWeiSdk.init(context);
                    }
                }

                // 初始化 google 客户端id
                GoogleLoginHelper.setGoogleServerClientId(JsonUtils.getStringValue(json, "google_client_id"));
                // 初始化 naver cafe
                initNaverCafe(context, json);
                // google fcm 推送 token
                setFirebaseToken();
            }
        });
    }


    /**
     * Skips setup when SdkManager reports the cafe module unusable or naver_cafe_id is empty;
     * otherwise the id is parsed to an int for NaverCafeHelper.init.
     */
    private void initNaverCafe(Activity context, String json) {
        if (!SdkManager.isNaverCafeUseable()) {
            return;
        }
        String cafeId = JsonUtils.getStringValue(json, "naver_cafe_id");
        String clientId = JsonUtils.getStringValue(json, "naver_client_id");
        String clientSecret = JsonUtils.getStringValue(json, "naver_client_secret");
        LogUtil.i("cafe id: " + cafeId);
        if (TextUtils.isEmpty(cafeId)) {
            LogUtil.e("naver sdk init error: cafe id is empty!");
            return;
        }
        NaverCafeHelper.init(context, Integer.valueOf(cafeId), clientId, clientSecret);
    }

    /**
     * Shows a prompt only when update_versions is non-empty and isUpdate finds the running version
     * code in one of its ranges. An update_status of "2" makes it forced: not cancelable, no
     * cancel button, and the dialog stays open after the update button is pressed.
     */
    private void showUpdateDialog(final Activity context, String updateStatus, String showJson) {
        final String updateUrl = JsonUtils.getStringValue(showJson, "update_url");
        String updateVersions = JsonUtils.getStringValue(showJson, "update_versions");
        if (TextUtils.isEmpty(updateVersions)) {
            return;
        }

        if (isUpdate(updateVersions)) {//show hint update
            final boolean forceUpdate = "2".equals(updateStatus);
            String msg = JsonUtils.getStringValue(showJson, "update_notice");

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(ResourceUtil.getResStr("wan_tips_update")));
            builder.setMessage(msg);
            if (forceUpdate) {
                builder.setCancelable(false);//forced update can't be cancelled
            } else {
                builder.setCancelable(true);
            }
            builder.setPositiveButton(context.getString(ResourceUtil.getResStr("wan_tips_update")), null);
            if (!forceUpdate) {
                builder.setNegativeButton(context.getString(ResourceUtil.getResStr("wan_tips_cancel")), null);
            }
            final AlertDialog dialog = builder.create();
            dialog.show();

            //custom dialog button to prevent auto dismiss
            Button confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty URL shows a toast and returns early, so even an optional dialog
                    // stays open.
                    if (TextUtils.isEmpty(updateUrl)) {
                        ToastUtil.showShort("download url error...");
                        return;
                    } else {
                        // URLs ending in .apk are downloaded through FileUtils; any other URL
                        // opens with an ACTION_VIEW intent.
                        if (updateUrl.endsWith(".apk")) {
                            FileUtils.download(updateUrl);
                        } else {
                            Uri uri = Uri.parse(updateUrl);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(it);
                        }
                    }
                    if (!forceUpdate) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Parses semicolon-separated "a,b" pairs and returns true at the first pair whose range, in
     * either order, holds the current version code. Example: "100,120;210,200" with version 205
     * fails the first pair, then min/max turns the second into 200..210, which matches. An entry
     * without exactly two comma parts returns false at once, and a parse failure is caught and
     * logged, leaving the result false.
     */
    private boolean isUpdate(String versions) {
        boolean update = false;

        try {
            int currentVersionCode = AppUtils.getVersionCode();//current app version
            String[] arr = versions.split(";");
            for (String str : arr) {
                List<String> strings = Arrays.asList(str.split(","));
                if (strings.size() != 2) {
                    return false;
                }

                int minCode = Integer.parseInt(strings.get(0));
                int maxCode = Integer.parseInt(strings.get(1));

                int min = Math.min(minCode, maxCode);
                int max = Math.max(minCode, maxCode);
                if (min <= currentVersionCode && currentVersionCode <= max) {
                    update = true;
                    break;
                }
            }
        } catch (Exception e) {
            LogUtil.e("init update error: " + e.getMessage());
        }

        return update;
    }

    /**
     * Clears hasInit before notifying, so isInit already reads false inside onError.
     */
    public void initError(String msg) {
        hasInit = false;
        initCallback.onError(msg);
    }

    /**
     * Sets hasInit first, so isInit already reads true inside onSuccess.
     */
    public void initSuccess() {
        hasInit = true;
        initCallback.onSuccess();
    }

}
