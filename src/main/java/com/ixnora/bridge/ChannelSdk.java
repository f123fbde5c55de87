/*
 * Connects the game framework's channel layer to the WanGame SDK and to AppsFlyer and Facebook
 * event counting. init stores the activity and the pay config, then starts WanGame and registers
 * one user callback. The flow for login, payment and role reports runs through those callbacks. A
 * login request goes to WanGame, whose success triggers a server check through LoginTask that
 * reports the result to SGProxy. A payment sends an order event, then starts a WanGame payment and
 * reports the result to the caller and as further order events. Shared fields carry state between
 * calls: the WanGame uid gates payment, stored login params reach the async callbacks, and the
 * last role report feeds payments, so init must run before anything else.
 */
package com.ixnora.bridge;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.ixnora.bridge.online.ISignCallback;
import com.ixnora.bridge.online.LoginTask;
import com.ixnora.bridge.online.SGConstants;
import com.cynevel.sdk.SGProxy;
import com.cynevel.sdk.game.channel.BaseChannelSdk;
import com.cynevel.sdk.game.order.IOrderCallback;
import com.cynevel.sdk.game.order.OrderEventUtils;
import com.cynevel.sdk.plugin.pay.IPayCallBack;
import com.cynevel.sdk.plugin.pay.PayParams;
import com.cynevel.sdk.plugin.user.IExitListener;
import com.cynevel.sdk.plugin.user.IUserIconListener;
import com.cynevel.sdk.plugin.user.UserExtraData;
import com.cynevel.sdk.plugin.user.UserInfos;
import com.cynevel.sdk.plugin.user.UserProxy;
import com.cynevel.sdk.utils.SGDebug;
import com.cynevel.sdk.utils.ToastUtil;
import com.cynevel.sdk.utils.json.KJSONObject;
import com.soulgame.sgsdkproject.sgtool.AmountUtils;
import com.soulgame.sgsdkproject.sgtool.DeviceUtil;
import com.soulgame.sgsdkproject.sgtool.net.IJsonObjectHttpListener;
import com.soulgame.sgsdkproject.sgtool.net.IStringHttpListener;
import com.soulgame.sgsdkproject.sgtool.net.VolleyRequest;
import com.dalvibex.international.sdk.WanGame;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.bean.UserInfo;
import com.dalvibex.international.sdk.callback.ExitCallback;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.callback.UserIconCallback;
import com.dalvibex.international.sdk.impl.RoleImpl;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * WanGame 渠道
 */
public class ChannelSdk extends BaseChannelSdk {

    /**
     * Created eagerly and returned by getInstance, so every caller shares the fields below.
     */
    private static final ChannelSdk instance = new ChannelSdk();
    /**
     * Set on each WanGame login success and cleared to "" on logout; pay treats an empty or null
     * value as not logged in.
     */
    private String mWanGame_uid = "";
    private Activity mActivity;
    private VoPayParam mVoPayParam;

    /**
     * Last non-null report from submitExtraData; payStart and requestPaySign read role id, level,
     * name, zone and VIP from it, so a report must arrive before a payment starts.
     */
    private UserExtraData userExtraData;
    private String gameid = "";
    /**
     * WanGame reports login through a listener that gets no game params, so the map from the
     * latest login call is kept here and handed to SGProxy from the callbacks.
     */
    private Map<String, String> loginCustomParams;

    Map<String, String> sdkProductId;
    Map<String, String> sdkPrice;
    Map<String, String> sdkdesc;

    public static ChannelSdk getInstance() {
        return instance;
    }

    @Override
    public void init(Activity pActivity, KJSONObject pSdkGameConfigJo) {
        // Both are set first because login, pay and every lifecycle forward below use mActivity,
        // and pricing lookups use mVoPayParam.
        mActivity = pActivity;
        mVoPayParam = new VoPayParam(pSdkGameConfigJo);

        // urlNickname picks the server paths for the pay notify URL and the pay sign URL; with no
        // configured nickname the app key is used instead.
        urlNickname = mVoPayParam.getUrlNickname();
        //未配置url_nick时使用AppKey
        if (TextUtils.isEmpty(urlNickname)) {
            urlNickname = DeviceUtil.getAppKey(mActivity);
        }
        OrderEventUtils.setPayType(DeviceUtil.getChannel(pActivity));
        super.init(pActivity, pSdkGameConfigJo);
        UserProxy.getInstance().setHasExitDialog(true);

        // onCreate is forwarded before init, in the same way the lifecycle methods below forward
        // each later event.
        WanGame.getInstance().onCreate(mActivity);
        // The init result is only logged; a failure does not stop registration of the user
        // callback or later calls.
        initFqSdk();
        setUserListener();
    }

    private void initFqSdk() {
        // 初始化SDK
        WanGame.getInstance().init(mActivity, new InitCallback() {

            @Override
            public void onSuccess() {
                SGDebug.d("WanGame sdk 初始化成功！");
            }

            @Override
            public void onError(String reason) {
                SGDebug.d("WanGame sdk 初始化失败:" + reason);
            }
        });
    }

    private void setUserListener() {
        // 登录、登出回调
        WanGame.getInstance().setUserCallback(new UserCallback() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                String uid = userInfo.getUid();
                String sign = userInfo.getSign();
                String timeStamp = userInfo.getTimeStamp();
                // The uid is stored before the null check, so a null uid leaves the field null,
                // which the isEmpty check in pay also treats as logged out.
                mWanGame_uid = uid;
                // The server check runs when at least one of uid, sign or timestamp is non-null;
                // when all three are null, nothing is sent to SGProxy.
                if (uid != null || sign != null || timeStamp != null) {
                    String msg = "\n" + "uid:" + uid
                            + "\n" + "timeStamp:" + timeStamp;
                    SGDebug.d("WanGame sdk 登录成功获取到信息:" + msg);
                    loginCheck(loginCustomParams, uid, timeStamp, sign);
                }
            }

            @Override
            public void onLoginError(String reason) {
                SGDebug.d("WanGame sdk 登录失败:" + reason);
                // 202 is the same failure code that loginCheck reports for every failed server
                // check.
                SGProxy.getInstance().notifyLoginFail(202, loginCustomParams);
            }

            @Override
            public void onLogout() {
                SGDebug.d("WanGame sdk 登出，游戏需要回到登录界面:");
                // Clearing the uid makes the next pay call show a toast and start a login instead
                // of paying.
                mWanGame_uid = "";
                SGProxy.getInstance().notifyLogout(true);
            }
        });
    }

    /**
     * Builds the role data that WanGame needs for role reports and payments. Balance is always "0"
     * and party name empty. Level time is the current Unix time in seconds, e.g. 1234567 ms gives
     * "1234".
     */
    private RoleInfo getRoleInfo(String roleId, String roleLevel, String roleName, String vip, String zoneId,
                                 String zoneName, String createTime) {
        RoleInfo data = new RoleInfo();
        data.setBalance("0");
        data.setPartyName("");
        data.setRoleId(roleId);
        data.setRoleLevel(roleLevel);
        data.setRoleName(roleName);
        data.setVip(vip);

        data.setZoneId(zoneId);
        data.setZoneName(zoneName);
        data.setCreateTime(createTime);
        data.setLevelTime(String.valueOf(System.currentTimeMillis() / 1000L));
        return data;
    }

    public void submitExtraData(UserExtraData pUserExtraData) {
        if (pUserExtraData != null) {
            // Stored before the type is checked, so every non-null report, including event-only
            // types, replaces the role data later used by payStart.
            userExtraData = pUserExtraData;
            String type = userExtraData.getType();
            String roleID = userExtraData.getRoleId();
            int GameLevel = userExtraData.getRoleLevel();
            String roleName = userExtraData.getRoleName();
            String serverID = String.valueOf(userExtraData.getZoneId());
            String serverName = userExtraData.getZoneName();
            int roleVip = userExtraData.getVipLevel();
            long RoleCreateTime = userExtraData.getRoleCreateTime();

            String uuid = Settings.System.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

            Log.d("uuid:", uuid);
            SGDebug.d(this,
                    "角色 上报的信息为:" + "mType=" + type + "roleID=" + roleID + "GameLevel=" + GameLevel
                            + ";" + "roleName=" + roleName + ";" + "serverID=" + serverID + ";" + "serverName="
                            + serverName + ";" + "roleVip=" + roleVip + ";" + "RoleCreateTime=" + RoleCreateTime);

            // The three role types send the same fields and differ only in the RoleImpl type
            // constant; the numeric fields become strings through concatenation with "".
            if ("enterGame".equals(type)) {
                WanGame.getInstance().setRoleInfo(mActivity, RoleImpl.TYPE_ROLE_ENTER, getRoleInfo(roleID, GameLevel + "", roleName, roleVip + "", serverID, serverName, RoleCreateTime + ""));
                SGDebug.d("sdk  进入游戏上报数据接口调用了");
            } else if ("createRole".equals(type)) {
                WanGame.getInstance().setRoleInfo(mActivity, RoleImpl.TYPE_ROLE_CREATE, getRoleInfo(roleID, GameLevel + "", roleName, roleVip + "", serverID, serverName, RoleCreateTime + ""));
                SGDebug.d("sdk  创建游戏角色上报数据接口调用了");

                // AppsFlyer 自定义事件上报
                WanGame.getInstance().countAppsFlyerEvent("fb_mobile_search", null);
                Log.i("shouquSDK", "[AppsFlyer  af_ad_click]:[Event]信息:" + "af_fb_mobile_search");
                // Facebook 事件上报
                WanGame.getInstance().countFaceBookEvent("fb_mobile_search", null);
                Log.i("shouquSDK", "[Facebook  AdClick]:[Event]信息:" + "event_fb_mobile_search");

            } else if ("levelUp".equals(type)) {
                WanGame.getInstance().setRoleInfo(mActivity, RoleImpl.TYPE_ROLE_LEVEL_UP, getRoleInfo(roleID, GameLevel + "", roleName, roleVip + "", serverID, serverName, RoleCreateTime + ""));
                SGDebug.d("sdk  游戏角色升级上报数据接口调用了");
            } else {
                // Types other than the three role types only count analytics events from
                // extraData. A null extraData ends the call, and any type other than clickEvent or
                // level_achieved does nothing.
                String extraData = userExtraData.getExtraData();
                if (extraData == null)
                    return;
                if ("clickEvent".equals(type)) {
                    // AppsFlyer gets every click event with an "af_" prefix, e.g. "vip_1" becomes
                    // "af_vip_1".
                    WanGame.getInstance().countAppsFlyerEvent("af_" + extraData, null);
                    Log.i("shouquSDK", "[AppsFlyer  af_ad_click]:[Event]信息:" + "af_" + extraData);

                    // These six values go to Facebook unchanged apart from an "event_" prefix,
                    // e.g. "1st_boss" becomes "event_1st_boss".
                    if (extraData.equals("vip_1") || extraData.equals("vip_3")
                            || extraData.equals("1st_guild")
                            || extraData.equals("1st_boss") || extraData.equals("1st_pack")
                            || extraData.equals("1st_propose")) {
                        WanGame.getInstance().countFaceBookEvent(
                                "event_" + extraData, null);
                        Log.i("shouquSDK", "[Facebook  AdClick]:[Event]信息:"
                                + "event_" + extraData);
                    } else {
                        // 映射为 Facebook 事件名，未知事件上报空名称
                        switch (extraData) {
                            // extraData is non-null here, so the String switch cannot throw;
                            // matching uses equals and is case-sensitive, e.g. "on_30min" becomes
                            // "fb_mobile_content_view" while "ON_30MIN" falls to default.
                            case "on_1min":
                                extraData = "event_1min";
                                break;
                            case "on_10min":
                                extraData = "event_10min";
                                break;
                            case "on_30min":
                                extraData = "fb_mobile_content_view";
                                break;
                            case "on_60min":
                                extraData = "event_60min";
                                break;
                            case "d1_rewards":
                                extraData = "fb_mobile_achievement_unlocked";
                                break;
                            case "power_50000":
                                extraData = "event_power1";
                                break;
                            case "power_200000":
                                extraData = "event_power2";
                                break;
                            case "power_400000":
                                extraData = "event_power3";
                                break;
                            case "power_1000000":
                                extraData = "event_power4";
                                break;
                            case "reten_d3":
                                extraData = "fb_mobile_rate";
                                break;
                            case "reten_d1":
                                extraData = "fb_mobile_tutorial_completion";
                                break;
                            case "reten_d7":
                                extraData = "fb_mobile_spent_credits";
                                break;
                            case "1st_reload":
                                extraData = "fb_mobile_add_payment_info";
                                break;
                            case "add_1_friend":
                                extraData = "event_add_friend";
                                break;
                            case "vip_6":
                                extraData = "fb_mobile_add_to_cart";
                                break;
                            case "reload_50usd":
                                extraData = "event_50usd";
                                break;
                            case "reload_100usd":
                                extraData = "event_100usd";
                                break;
                            default:
                                extraData = "";
                                break;
                        }

                        // Runs for every value outside the six above, so an unmatched value still
                        // sends a Facebook event, with an empty name.
                        WanGame.getInstance().countFaceBookEvent(extraData, null);
                        Log.i("shouquSDK", "[Facebook  AdClick]:[Event]信息:"
                                + extraData);
                    }

                } else if ("level_achieved".equals(type)) {
                    // AppsFlyer gets every level, e.g. "50" becomes "af_level_50".
                    WanGame.getInstance().countAppsFlyerEvent("af_level_" + extraData, null);
                    Log.i("shouquSDK", "[AppsFlyer  af_level_achieved]:[Event]信息:" + "af_level_" + extraData);

                    // Facebook gets only levels 10, 50 and 120 as "event_lv" plus the level, e.g.
                    // "120" becomes "event_lv120". Level 180 uses a fixed name, and any other
                    // level sends nothing to Facebook.
                    if (extraData.equals("10") || extraData.equals("50")
                            || extraData.equals("120")) {
                        WanGame.getInstance().countFaceBookEvent(
                                "event_lv" + extraData, null);
                        Log.i("shouquSDK", "[Facebook  fb_mobile_level_achieved]:[Event]信息:"
                                + "event_lv" + extraData);
                    } else if (extraData.equals("180")) {
                        WanGame.getInstance().countFaceBookEvent("fb_mobile_level_achieved", null);
                        Log.i("shouquSDK", "[Facebook  fb_mobile_level_achieved]:[Event]信息:"
                                + "fb_mobile_level_achieved");
                    }
                }

            }
        }
    }

    /**
     * The WanGame request is made on the UI thread. An empty URL calls neither listener method,
     * while a null URL passes the equals check and reaches onUserIconSuccess.
     */
    public void getUserIcon(final Activity pActivity, final IUserIconListener userIconListener) {
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WanGame.getInstance().getUserIcon(pActivity, new UserIconCallback() {
                    @Override
                    public void onSuccess(String imgUrl) {
                        SGDebug.d(" sdk 游戏头像:" + imgUrl);
                        if (userIconListener != null && !"".equals(imgUrl)) {
                            userIconListener.onUserIconSuccess(imgUrl);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        SGDebug.d(" sdk 获取头像失败，使用游戏默认头像:" + message);
                        if (userIconListener != null) {
                            userIconListener.onUserIconFail(message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Call up the login authentication interface  调起登录认证接口
     */
    public void login(Activity activity, final Map<String, String> customParams) {
        // Uses the activity stored by init, not the argument, and posts to its UI thread; the
        // result arrives later through the user callback registered in setUserListener.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginGame(customParams);
            }
        });

    }

    public void switchLogin(final Activity activity, final Map<String, String> customParams) {
        // Same as a fresh login: no logout is sent to WanGame first, and the new params replace
        // the stored ones.
        login(activity, customParams);
    }

    public void logout(Activity pActivity) {
        WanGame.getInstance().logout(pActivity);
    }

    private void loginGame(Map<String, String> pCustomParams) {
        // Stored before WanGame starts, so the login callbacks, which may fire on any later call,
        // pass these params to SGProxy.
        loginCustomParams = pCustomParams;
        WanGame.getInstance().login(mActivity);
    }

    /**
     * Sends the WanGame timestamp, uid and sign to LoginTask in that argument order. Only response
     * code 2000 leads to notifyLoginSuccess; a null response, any other code, an exception or a
     * network error each report failure code 202 with the same params.
     */
    private void loginCheck(final Map<String, String> pCustomParams, String pUid, String pTime, String pSign) {
        LoginTask.newInstance().doRequest(mActivity, pTime, pUid, pSign, new IJsonObjectHttpListener() {
            @Override
            public void onResponse(JSONObject response) {
                SGDebug.i("LoginTask-->" + response);
                if (response != null) {
                    try {
                        int code = response.optInt("code");
                        if (code == 2000) {
                            // optJSONObject returns null when "data" is missing, so the next line
                            // throws a NullPointerException, which the catch turns into a login
                            // failure.
                            JSONObject jo = response.optJSONObject("data");
                            String mid = jo.optString("mid");
                            // mSdkUserId keeps mid, which pay later passes to packPayParams, while
                            // the framework user gets cid as its id and cname as both user name
                            // and nickname.
                            mSdkUserId = mid;
                            String token = jo.optString("token");

                            String cname = jo.optString("cname");
                            String cid = jo.optString("cid");
                            String chead = jo.optString("chead");
                            UserInfos u = new UserInfos();
                            u.setUserId(cid);
                            u.setToken(token);
                            u.setUserName(cname);
                            u.setNickName(cname);
                            u.setAvatarUrl(chead);
                            SGProxy.getInstance().notifyLoginSuccess(u, pCustomParams);
                        } else {
                            SGProxy.getInstance().notifyLoginFail(202, pCustomParams);
                        }
                    } catch (Exception e) {
                        SGProxy.getInstance().notifyLoginFail(202, pCustomParams);
                        e.printStackTrace();
                    }
                } else {
                    SGProxy.getInstance().notifyLoginFail(202, pCustomParams);
                }

            }

            public void onErrorResponse(VolleyError error) {
                SGDebug.print_w("LoginTask error-->" + error);
                SGProxy.getInstance().notifyLoginFail(202, pCustomParams);
                if (error != null) {
                    DeviceUtil.isNetWorkConnected(mActivity);
                }
            }
        });
    }

    /**
     * Payment needs a WanGame login first: mWanGame_uid is set in onLoginSuccess and cleared on
     * logout. While it is empty, this shows a toast, starts a login with no custom params and
     * returns without calling pPayCallBack.
     */
    public void pay(Activity pActivity, final PayParams pPayParams, final IPayCallBack pPayCallBack) {
        if (TextUtils.isEmpty(mWanGame_uid)) {
            ToastUtil.showShort(mActivity, "请先登录!");
            login(mActivity, null);
            return;
        }

        // A missing or "0" price is replaced by the configured price for the product id, e.g.
        // price "0" becomes mVoPayParam.getPayPrice(pid); a missing product name is filled in the
        // same way.
        String pid = pPayParams.getProductId();
        String price = pPayParams.getPrice();
        //支付金额相关
        if (TextUtils.isEmpty(price) || "0".equals(price)) {
            pPayParams.setPrice(mVoPayParam.getPayPrice(pid));
        }
        //商品名称相关
        if (TextUtils.isEmpty(pPayParams.getProductName())) {
            pPayParams.setProductName(mVoPayParam.getPayProductName(pid));
        }
        //其他相关
        pPayParams.setPayNotifyUrl(OrderEventUtils.getPayCallbackUrl(urlNickname));
        SGDebug.d("NotifyUrl = " + pPayParams.getPayNotifyUrl());


        // packPayParams receives mSdkUserId, which loginCheck sets only after a successful server
        // check.
        mOrderEventMrg.packPayParams(pPayParams, mSdkUserId);
        final Map<String, String> payEventParmsMap = mOrderEventMrg.packPayEventData(pPayParams);
        SGDebug.d("支付下单地址:" + payEventUrl);
        // The order event is sent with status "0". Its callback decides the flow only when
        // isServerNotifyDeliverGoods is true: acceptance starts payStart on the UI thread, and
        // rejection calls onFail with code 302.
        mOrderEventMrg.sendPayEvent(payEventUrl, payEventParmsMap, "0", new IOrderCallback() {
            @Override
            public void onCallback(boolean pAccepted) {
                if (!isServerNotifyDeliverGoods) {
                    return;
                }

                if (pAccepted) {
                    SGProxy.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            payStart(pPayParams, pPayCallBack, payEventParmsMap);
                        }
                    });
                } else {
                    pPayCallBack.onFail(302, "支付下单失败", pPayParams);
                }

            }
        });

        // When isServerNotifyDeliverGoods is false, the callback above returns at once and payment
        // starts here without waiting for the order event result.
        if (!isServerNotifyDeliverGoods) {
            SGProxy.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payStart(pPayParams, pPayCallBack, payEventParmsMap);
                }
            });
        }
    }

    /**
     * The order sent to WanGame takes money, product id and product name from the config lookups
     * by game product id, not from the price on pPayParams. The app order id is attached as extra
     * info, and the description falls back to the product name.
     */
    private void payStart(final PayParams pPayParams, final IPayCallBack pPayCallBack, final Map<String, String> pPayEventParmsMap) {
            String productName = pPayParams.getProductName();
            if (TextUtils.isEmpty(pPayParams.getProductDesc())) {
                pPayParams.setProductDesc(productName);
            }
            String payFee = pPayParams.getPrice();
            payFee = AmountUtils.changeF2Y(payFee);
            DecimalFormat df = new DecimalFormat("0.00");
            payFee = df.format(Float.parseFloat(payFee));

            // Reads the role from the last submitExtraData report; without one, userExtraData is
            // still null here.
            String roleID = userExtraData.getRoleId();
            int GameLevel = userExtraData.getRoleLevel();
            String roleName = userExtraData.getRoleName();
            String serverID = String.valueOf(userExtraData.getZoneId());
            String serverName = userExtraData.getZoneName();
            int roleVip = userExtraData.getVipLevel();
            long RoleCreateTime = userExtraData.getRoleCreateTime();


            PayInfo data = new PayInfo();
            data.setExtraInfo(pPayParams.getAppOrderId());
            data.setMoney(mVoPayParam.getPayPrice(pPayParams.getProductId()));
            SGDebug.d(" sdk 支付金额:" + mVoPayParam.getPayPrice(pPayParams.getProductId()));
            data.setProductId(mVoPayParam.getProductId(pPayParams.getProductId()));
            SGDebug.d(" sdk 支付商品id:" + mVoPayParam.getProductId(pPayParams.getProductId()));
            data.setProductName(mVoPayParam.getPayProductName(pPayParams.getProductId()));
            SGDebug.d(" sdk 支付商品名称:" + mVoPayParam.getPayProductName(pPayParams.getProductId()));
            data.setDesc(pPayParams.getProductDesc());
            SGDebug.d(" sdk 支付商品描述:" + pPayParams.getProductDesc());
            data.setRoleInfo(getRoleInfo(roleID, GameLevel + "", roleName, roleVip + "", serverID, serverName, RoleCreateTime + ""));

            // Success calls onSuccess with 301 and then resends the same event map with status
            // "1". Failure calls onFail with 302 and resends it with status "2".
            WanGame.getInstance().pay(mActivity, data, new PayCallback() {
                @Override
                public void onSuccess() {
                    SGDebug.d(" sdk 支付回调:购买成功");
                    pPayCallBack.onSuccess(301, "购买成功", pPayParams);
                    mOrderEventMrg.sendPayEvent(payEventUrl, pPayEventParmsMap, "1", null);
                }


                @Override
                public void onError(String reason) {
                    SGDebug.d("sdk 支付失败回调:" + reason);
                    pPayCallBack.onFail(302, "购买失败", pPayParams);
                    mOrderEventMrg.sendPayEvent(payEventUrl, pPayEventParmsMap, "2", null);

                }
            });
    }

    /**
     * Posts order and role fields to the sign URL for urlNickname. On code 2000 the token is read
     * from the "msg" object, and the finally block passes it on, or "" when anything failed. A
     * null response calls the callback not at all, and a network error passes "".
     */
    private void requestPaySign(String price, final PayParams pPayParams, final ISignCallback pSignCallback) {
        String timestamp;
        long curTime = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(curTime);
        timestamp = dateFormat.format(date);

        Map<String, String> parameters = new HashMap<>();
        parameters.put("gameId", gameid);
        parameters.put("cpTradeNo", pPayParams.getSdkOrderId());
        // userId is always sent as an empty string.
        parameters.put("userId", "");
        parameters.put("cpFee", price);
        parameters.put("subject", pPayParams.getProductName());
        parameters.put("roleId", userExtraData.getRoleId());
        parameters.put("roleName", userExtraData.getRoleName());
        parameters.put("serverId", String.valueOf(userExtraData.getZoneId()));
        parameters.put("serverName", String.valueOf(userExtraData.getZoneName()));

        SGDebug.print_w("pay sign fail, code != 2000");
        VolleyRequest.sendPostStringRequest(mActivity, SGConstants.getUrlPaySing(urlNickname), parameters, new IStringHttpListener() {
            public void onResponse(String response) {
                String token = "";
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        int code = obj.optInt("code");
                        if (code == 2000) {
                            JSONObject jo = obj.optJSONObject("msg");
                            token = jo.optString("token");
                        } else {
                            SGDebug.print_w("pay sign fail, code != 2000");
                        }
                    } catch (Exception e) {
                        SGDebug.print_w("pay sign fail, Exception:" + e);
                    } finally {
                        pSignCallback.onCallback(token);
                    }
                }
            }

            public void onErrorResponse(VolleyError error) {
                SGDebug.i("payTask error = " + error);
                pSignCallback.onCallback("");
                if (error != null) {
                    DeviceUtil.isNetWorkConnected(mActivity);
                }
            }
        });
    }

    /**
     * Each lifecycle method calls the base class first and then forwards the event to WanGame with
     * the activity stored by init.
     */
    @Override
    public void onPause() {
        super.onPause();
        SGDebug.d(this, "onPause");
        WanGame.getInstance().onPause(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        SGDebug.d(this, "onResume");
        WanGame.getInstance().onResume(mActivity);
    }

    @Override
    public void onStart() {
        super.onStart();
        WanGame.getInstance().onStart(mActivity);
    }

    @Override
    public void onStop() {
        super.onStop();
        SGDebug.d(this, "onStop");
        WanGame.getInstance().onStop(mActivity);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        WanGame.getInstance().onRestart(mActivity);
        SGDebug.d(this, "onRestart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SGDebug.d(this, "onDestroy");
        WanGame.getInstance().onDestroy(mActivity);
    }


    /**
     * Only the base class receives the new intent; nothing is forwarded to WanGame.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SGDebug.d(this, "onDestroy");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SGDebug.d(this, "onActivityResult");
        // Activity results reach WanGame only after the base class has handled them.
        WanGame.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the WanGame exit flow on the UI thread of the activity from init. Only its success
     * callback is handled, and nothing is reported when pExitListener is null.
     */
    public void exit(final Activity pActivity, final Map<String, String> customParams, final IExitListener pExitListener) {
        SGDebug.d(this, "exit");
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WanGame.getInstance().exit(mActivity, new ExitCallback() {
                    @Override
                    public void onSuccess() {
                        if (pExitListener != null) {
                            Map<String, String> mp;
                            if (customParams != null) {
                                mp = customParams;
                            } else {
                                mp = new HashMap<>();
                            }
                            // The flag is added straight into the caller's map when one was given,
                            // so the caller sees isExit set to "true"; otherwise a new map is
                            // created for it.
                            mp.put("isExit", "true");

                            pExitListener.onExit(mp);
                        }
                    }
                });
            }
        });
    }

}
