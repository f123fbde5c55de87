/*
 * Drives the login flow. login makes sure an SDK token exists, fetching one with
 * WanRequestHelper.getToken when SpUtil has none, then opens the web login page through
 * WebActivity. The result arrives when loginSuccess or loginFailed is called, and each reports to
 * the UserCallback saved by login. Success also loads the floating icon and starts PayImpl's timer
 * task. logoutSuccess resets the user state, signs out of the linked SDKs and cancels that timer.
 * isLoading stops a second login from starting while a token request is in flight.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.dalvibex.international.sdk.bean.FloatInfo;
import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.floatview.FloatImageDownload;
import com.dalvibex.international.sdk.floatview.FloatManager;
import com.dalvibex.international.sdk.http.Api;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.othersdk.huawei.HuaWeiSdk;
import com.dalvibex.international.sdk.othersdk.onestore.OneStorePayHelper;
import com.dalvibex.international.sdk.ui.WebActivity;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

/**
 *function: login、logout
 */
public class LoginImpl {
    private static LoginImpl instance;
    /**
     * Public and read directly by OtherFunctionImpl; loginSuccess sets it, while loginFailed and
     * logoutSuccess clear it.
     */
    public boolean hasLogin = false;
    private Activity context;
    private UserCallback loginCallback;
    private ProgressDialog dialog; //get token progress
    private String uid;
    /**
     * Set when a login starts; cleared in startLogin and in the token request's onHttpEnd.
     */
    private boolean isLoading = false;
    private boolean isVisitor = false;

    public static boolean isFacebook; //is facebook login

    private LoginImpl() {
    }

    public static LoginImpl getInstance() {
        if (instance == null) {
            synchronized (LoginImpl.class) {
                if (instance == null) {
                    instance = new LoginImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Only the exact string "1" marks a visitor; null, empty or any other value clears the flag.
     */
    public void setIsVisitor(String isVisitor) {
        this.isVisitor = !TextUtils.isEmpty(isVisitor) && "1".equals(isVisitor);
    }

    public boolean isVisitor() {
        return this.isVisitor;
    }

    /**
     * Falls back to "-1" when no uid is stored, for example before login or after logout.
     */
    public String getUid() {
        return TextUtils.isEmpty(uid) ? "-1" : uid;
    }

    public void login(final Activity context, UserCallback loginCallback) {
        this.context = context;
        this.loginCallback = loginCallback;

        // A repeat call returns here only after context and callback were replaced, so the latest
        // caller's callback receives the pending result.
        if (isLoading) {
            LogUtil.i("is loading return");
            return;
        }

        isFacebook = false;
        isLoading = true;
        if (TextUtils.isEmpty(SpUtil.getSdkToken())) {
            LogUtil.i("login getToken");
            getToken();
        } else {
            LogUtil.i("login");
            startLogin();
        }
    }

    private void getToken() {
        WanRequestHelper.getToken(context, new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                // A dialog made for an earlier activity can't be shown on this one.
                if (dialog == null || dialog.getOwnerActivity() != context) {
                    dialog = new ProgressDialog(context);
                    dialog.setOwnerActivity(context);
                    dialog.setCancelable(false);
                }
                dialog.show();
            }

            @Override
            public void onHttpError(String msg) {
                loginFailed("get token failed :" + msg);
            }

            @Override
            public void onHttpSuccess(String json) {
                //cache token
                String token = JsonUtils.getStringValue(json, "token");
                SpUtil.setSdkToken(token);

                startLogin();
            }

            // Runs for both outcomes, so the loading flag and progress dialog are reset whether or
            // not the token arrived.
            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                isLoading = false;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Appends the cached token to Api.URL_SDK_HOME to build the login page URL; the log shows only
     * whether the token is empty.
     */
    private void startLogin() {
        isLoading = false;
        String token = SpUtil.getSdkToken();
        LogUtil.i("token:" + (TextUtils.isEmpty(token) ? "empty" : "***"));

        String loginUrl = Api.URL_SDK_HOME + token;
        WebActivity.openWebLoginView(context, loginUrl);
    }

    /**
     * Dropping the cached token makes the next login fetch a fresh one before it opens the login
     * page.
     */
    public void setTokenInVail() {
        SpUtil.setSdkToken(null);
        logout();
    }

    public void logout() {
        logoutSuccess();
    }

    private void getFloatData() {
        WanRequestHelper.getFloatIcon(context, new HttpCallback() {
            @Override
            public void onHttpSuccess(String json) {
                final FloatInfo floatInfo = new FloatInfo(json);

                if (floatInfo.isShowFloat()) {
                    // The float view is built only after every image has downloaded, and is posted
                    // to the UI thread through runOnUiThread.
                    new FloatImageDownload(floatInfo.getAllImgList(), new FloatImageDownload.OnDownLoadFinishBack() {
                        @Override
                        public void onFinish() {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FloatManager.createLogoFloatView(context, floatInfo);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.e("get float icon error :" + msg);
            }
        });
    }

    /**
     * Needs login to have run first, since it uses the stored loginCallback and context. It clears
     * the pay key before starting PayImpl's timer task.
     */
    public void loginSuccess(UserInfo userInfo, boolean getFloat) {
        uid = userInfo.getUid();
        hasLogin = true;

        loginCallback.onLoginSuccess(userInfo);
        if (getFloat) {
            getFloatData();
        }

        SpUtil.setPayKey("");
        PayImpl.getInstance(context).startTimerTask();
    }

    public void loginFailed(String msg) {
        hasLogin = false;
        if (loginCallback != null) {
            loginCallback.onLoginError(msg);
        }
    }

    public void logoutSuccess() {
        isVisitor = false;
        uid = null;
        hasLogin = false;
        // remove float icon
        FloatManager.removeLogoFloatView();
        FacebookSdk.logout();

        // clear google play info
        GoogleLoginHelper.signOut();
        OneStorePayHelper.disConnect();
        HuaWeiSdk.signOut();

        PayImpl.getInstance(context).cancelTimerTask();

        if (loginCallback != null) {
            loginCallback.onLogout();
        }
    }

    /**
     * Dropping the singleton makes the next getInstance build one with empty state; the static
     * isFacebook flag is not reset.
     */
    public void clearCache() {
        //keep nothing
        instance = null;
    }

}
