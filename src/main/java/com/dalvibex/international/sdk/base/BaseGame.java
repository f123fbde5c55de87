/*
 * Acts as the game-facing entry point to the SDK: each public method checks its arguments and the
 * SDK state, then hands the work to an implementation singleton or helper. Calls must come in
 * order: init first, then login, which sets LoginImpl's hasLogin flag that role upload, payment,
 * the friend list and the user icon all require. Failures go to the caller's callback when one is
 * available, otherwise to a toast or the log. Login uses a callback stored earlier by
 * setUserCallback rather than one passed in. The lifecycle methods forward host activity events to
 * start or cancel the pay timer, release resources on destroy and route activity results to
 * billing helpers.
 */
package com.dalvibex.international.sdk.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.ExitCallback;
import com.dalvibex.international.sdk.callback.FbShareCallback;
import com.dalvibex.international.sdk.callback.GuestBindingCallback;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.callback.UserIconCallback;
import com.dalvibex.international.sdk.floatview.FloatManager;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.impl.ExitImpl;
import com.dalvibex.international.sdk.impl.InitImpl;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.impl.OtherFunctionImpl;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.impl.RoleImpl;
import com.dalvibex.international.sdk.othersdk.AdjustHelper;
import com.dalvibex.international.sdk.othersdk.appsFly.AppsFlyHelper;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.othersdk.firebase.FirebaseHelper;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiSdk;
import com.dalvibex.international.sdk.othersdk.navercafe.NaverCafeHelper;
import com.dalvibex.international.sdk.othersdk.onestore.OneStorePayHelper;
import com.dalvibex.international.sdk.permission.PermissionHelper;
import com.dalvibex.international.sdk.ui.FacebookShareActivity;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

public class BaseGame {

    /**
     * Shared instance, created lazily by getInstance and returned to every later caller.
     */
    private static BaseGame instance;

    protected BaseGame() {
    }

    /**
     * Null is checked once without the lock and again inside it, so the lock is only taken while
     * the instance is still missing and only one thread constructs it.
     */
    public static BaseGame getInstance() {
        if (instance == null) {
            synchronized (BaseGame.class) {
                if (instance == null) {
                    instance = new BaseGame();
                }
            }
        }
        return instance;
    }



    // ********************************************************************************
    // ************************************* sdk初始化开始 *************************************
    // ********************************************************************************

    /**
     * sdk 初始化接口
     */
    public void init(Activity context, InitCallback fqInitCallback) {
        // A null activity is only logged and a null callback only toasted; in both cases nothing
        // is initialised and no callback fires.
        if (context == null) {
            LogUtil.e("init error : context is null");
            return;
        }
        if (fqInitCallback == null) {
            ToastUtil.showShort("init error : initCallback is null");
            return;
        }

        InitImpl.getInstance().init(context, fqInitCallback);
    }

    // ********************************************************************************
    // ************************************* sdk 初始化结束 *************************************
    // ********************************************************************************


    // ********************************************************************************
    // ************************************* sdk 登录 开始 *************************************
    // ********************************************************************************
    private UserCallback userCallback;


    /**
     * Login reads this field on each call, so it must be set before login or login only shows a
     * toast.
     */
    public void setUserCallback(UserCallback callback) {
        this.userCallback = callback;
    }

    /**
     * 登录接口
     */
    public void login(Activity context) {
        if (context == null) {
            LogUtil.e("login error : context is null");
            return;
        }
        if (userCallback == null) {
            ToastUtil.showShort("login error : userCallback is null");
            return;
        }

        // The init check comes after the null checks so the failure can be reported through the
        // callback.
        if (!InitImpl.isInit()) {
            userCallback.onLoginError("login error : can't login before sdk init");
            return;
        }

        LoginImpl.getInstance().login(context, userCallback);
    }

    /**
     * 上传角色信息
     *
     * @param roleId   角色id
     * @param roleInfo 角色信息
     */
    public void setRoleInfo(Activity context, String roleId, RoleInfo roleInfo) {
        if (context == null) {
            LogUtil.e("setRoleInfo error : context is null");
            return;
        }
        if (roleInfo == null) {
            ToastUtil.showShort("setRoleInfo error : RoleInfo is null");
            return;
        }
        // Role data is only uploaded for a logged-in user; roleId is passed on without any check,
        // so a null or empty id reaches RoleImpl as is.
        if (!LoginImpl.getInstance().hasLogin) {
            ToastUtil.showShort("setRoleInfo error : you haven't login");
            return;
        }
        RoleImpl.getInstance().upload(context, roleId, roleInfo);
    }

    /**
     * 登出接口，可用于切换账号
     */
    public void logout(Activity context) {
        if (context == null) {
            LogUtil.e("logout error : context is null");
            return;
        }
        // Unlike login, logout needs neither init nor a callback, and the activity is checked but
        // not passed on.
        LoginImpl.getInstance().logout();
    }

    // ********************************************************************************
    // ************************************* sdk 登录 结束 *************************************
    // ********************************************************************************


    // ********************************************************************************
    // ************************************* sdk 支付 开始 *************************************
    // ********************************************************************************

    /**
     * 支付接口
     */
    public void pay(Activity context, PayInfo payInfo, PayCallback callback) {
        if (context == null) {
            LogUtil.e("pay error : context is null");
            return;
        }
        if (callback == null) {
            ToastUtil.showShort("pay error : payCallback is null");
            return;
        }
        // Login is checked before payInfo, so a logged-out call with null payInfo is reported
        // through callback.onError, not a toast.
        if (!LoginImpl.getInstance().hasLogin) {
            callback.onError("pay error : u can't pay before sdk login");
            return;
        }
        if (payInfo == null) {
            ToastUtil.showShort("pay error : payInfo is null");
            return;
        }
        // PayImpl is obtained through the same activity-taking accessor that the lifecycle timer
        // methods use.
        PayImpl.getInstance(context).pay(payInfo, callback);
    }


    // ********************************************************************************
    // ************************************* sdk 支付 结束 *************************************
    // ********************************************************************************

    // ********************************************************************************
    // ************************************* facebook 功能 开始 *************************************
    // ********************************************************************************

    /**
     * facebook好友接口
     */
    public void requestFacebookFriends(Activity context) {
        if (context == null) {
            LogUtil.e("FacebookFriends error : context is null");
            return;
        }
        // With no callback parameter, a logged-out call can only be logged.
        if (!LoginImpl.getInstance().hasLogin) {
            LogUtil.e("FacebookFriends error : u can't pay before sdk login");
            return;
        }
        FacebookSdk.openFacebookFriendsView(context);
    }

    public void facebookShare(final Activity context, String shareText, final String shareUrl, FbShareCallback fbShareCallback) {
        // Only the callback and the URL are checked here; shareText is passed through as given,
        // and an empty or null URL is reported through the callback.
        if (fbShareCallback == null) {
            ToastUtil.showShort("fbShareCallback is null");
            return;
        }
        // 分享的链接为空
        if (TextUtils.isEmpty(shareUrl)) {
            fbShareCallback.onError("share url is empty");
            return;
        }
        FacebookShareActivity.openFacebookShareView(context, shareText, shareUrl, fbShareCallback);
    }

    // ********************************************************************************
    // ************************************* facebook 功能 结束 *************************************
    // ********************************************************************************

    // ********************************************************************************
    // ************************************* 统计请求 开始 *************************************
    // ********************************************************************************

    /**
     * 已废弃，不做任何处理
     */
    @Deprecated
    public void eventCount(String eventName, Bundle eventParams, String otherTenasyId) {
    }

    public void countFaceBookEvent(String eventName, Bundle eventParams) {

        // The name and params are logged and forwarded with no checks or changes.
        LogUtil.i("***** cp facebook count  *****");
        LogUtil.i("event: " + eventName);
        FacebookSdk.eventCount(eventName, eventParams);
    }

    public void countFirebaseEvent(String eventName, Bundle eventParams) {

        LogUtil.i("***** cp firebase count *****");
        LogUtil.i("event: " + eventName);
        FirebaseHelper.eventCount(eventName, eventParams);
    }

    /**
     * Adjust events are identified by the id given, not by an event name.
     */
    public void countAdjustEvent(String adjustId, Bundle eventParams) {

        LogUtil.i("***** cp adjust count *****");
        LogUtil.i("adjustId: " + adjustId);
        AdjustHelper.countEventWithParams(adjustId, eventParams);
    }

    public void countAppsFlyerEvent(String eventName, Bundle eventParams) {
        LogUtil.i("***** cp appsflyer count *****");
        // The AppsFlyer helper takes a map, so the Bundle is converted with JsonUtils.bundleToMap
        // first.
        AppsFlyHelper.eventCount(eventName, JsonUtils.bundleToMap(eventParams));
    }

    // ********************************************************************************
    // ************************************* 统计请求 结束 *************************************
    // ********************************************************************************

    // ********************************************************************************
    // ************************************* 退出接口 开始 *************************************
    // ********************************************************************************

    /**
     * 退出
     */
    public void exit(Activity context, ExitCallback exitCallback) {
        if (context == null) {
            LogUtil.e("exit error : context is null");
            return;
        }
        if (exitCallback == null) {
            ToastUtil.showShort("exit error : fqExitCallback is null");
            return;
        }
        // ExitImpl receives the activity and callback only after both are known to be non-null.
        ExitImpl.getInstance().exit(context, exitCallback);
    }

    // ********************************************************************************
    // ************************************* 退出接口 结束 *************************************
    // ********************************************************************************

    /**
     * 打开NaverCafe
     */
    public void openNaverHome(Activity activity) {
        // Requires init but not login; when init has not run it only logs and returns.
        if (!InitImpl.isInit()) {
            LogUtil.e("hasn't been init!");
            return;
        }

        // 隐藏浮点
        NaverCafeHelper.setFloatViewVisible(activity, false);
        NaverCafeHelper.startHome(activity);
    }

    /**
     * 获取用户头像
     */
    public void getUserIcon(Activity context, final UserIconCallback userIconCallback) {

        // The callback is checked first so every later failure, including a null activity, can be
        // reported through it.
        if (userIconCallback == null) {
            LogUtil.e("userIconCallback is null!");
            return;
        }

        if (context == null) {
            userIconCallback.onError("context is null");
            return;
        }

        if (!LoginImpl.getInstance().hasLogin) {
            userIconCallback.onError("can't get icon before sdk login");
            return;
        }

        // The icon is fetched for the user id stored in preferences, and the HTTP success message
        // or error text is relayed unchanged to the caller's callback.
        WanRequestHelper.getUserIcon(context, SpUtil.getUserId(), new HttpCallback() {
            @Override
            public void onHttpSuccess(String msg) {
                userIconCallback.onSuccess(msg);
            }

            @Override
            public void onHttpError(String msg) {
                userIconCallback.onError(msg);
            }
        });
    }

    // ********************************************************************************
    // ************************************* 生命周期 开始 *************************************
    // ********************************************************************************

    public void onCreate(Activity context) {
        LogUtil.i("********** onCreate **********");


        // The push token is requested asynchronously; a successful result is only written to the
        // debug log, and a failed task is ignored.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful())
                    return;

                // 打印推送token
                String deviceToken = task.getResult();
                Log.d("lcb", deviceToken);
            }
        });


        // SHOW_PERMISSION defaults to true, so permissions are requested on every onCreate unless
        // false was stored. When it is false, the first onCreate stores
        // onCreate_askPermission=false and skips the request, and every later onCreate asks.
        // Example: with the flag false on a fresh install, there is no prompt on the first launch
        // and a prompt from the second launch onward.
        boolean askSp = (boolean) SpUtil.get("SHOW_PERMISSION", true);
        LogUtil.i("splash ask permission: " + askSp);
        if (askSp) {
            LogUtil.i("onCreate ask permission");
            PermissionHelper.requestPermission(context, 2,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            boolean askOnCreate = (boolean) SpUtil.get("onCreate_askPermission", true);
            LogUtil.i("is first open: "+ askOnCreate);
            if (askOnCreate) {
                SpUtil.put("onCreate_askPermission", false);
                LogUtil.i("set first open: false ");
            } else {
                LogUtil.i("onCreate ask permission");
                PermissionHelper.requestPermission(context, 2,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        // 记录facebook通过ad推广安装的app
        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
            }
        });

    }

    public void onRestart(Activity context) {
        LogUtil.i("********** onRestart **********");
        // 恢复前台，开启定时器
        if (LoginImpl.getInstance().hasLogin) {
            PayImpl.getInstance(context).startTimerTask();
        }
    }

    public void onStart(Activity context) {
        LogUtil.i("********** onStart **********");
    }

    public void onPause(Activity context) {
        LogUtil.i("********** onPause **********");
    }

    public void onStop(Activity context) {
        LogUtil.i("********** onStop **********");
        // Cancelling does not depend on login state.
        PayImpl.getInstance(context).cancelTimerTask();
    }

    public void onResume(Activity context) {
        LogUtil.i("********** onResume **********");
    }

    public void onDestroy(Activity context) {
        LogUtil.i("********** onDestroy **********");

        // Tears down the float logo, the Google login helper and the OneStore connection, then
        // clears the login and pay caches.
        FloatManager.removeLogoFloatView();
        GoogleLoginHelper.destroy();
        OneStorePayHelper.disConnect();
        LoginImpl.getInstance().clearCache();
        PayImpl.getInstance(context).clearCache();
    }


    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        LogUtil.i("********** onActivityResult **********");
        // Every result goes to both billing helpers whatever the requestCode, so filtering by code
        // is left to each helper.
        OneStorePayHelper.onActivityResult(requestCode, resultCode, data);
        HuaWeiSdk.onPayActivityResult(requestCode, resultCode, data);
    }

    // ********************************************************************************
    // ************************************* 生命周期 结束 *************************************
    // ********************************************************************************

    // ********************************************************************************
    // ************************************* 用户中心 开式 *************************************
    // ********************************************************************************

    public boolean isVisitor() {
        // Delegates with no init or login check.
        return OtherFunctionImpl.getInstance().isVisitor();
    }

    public void guestBinding(Activity context, GuestBindingCallback guestBindingCallback) {
        // The activity and callback are passed on without null checks.
        OtherFunctionImpl.getInstance().guestBinding(context, guestBindingCallback);
    }

    // ********************************************************************************
    // ************************************* 用户中心 结式 *************************************
    // ********************************************************************************

}
