/*
 * Connects a Unity game to a native user and payment SDK (SGProxy, UserProxy, PayProxy) and to the
 * GCloudAppLifecycle plugin host, all inside the Unity player activity. Unity calls the public
 * methods by name (Login, Pay, SubmitExtraData, Exit and the getters). SDK callbacks store results
 * in fields and report outcomes back through SendMsg2Unity, which targets the game object and
 * method set by InitUnityCallBackGameObject. onCreate registers a battery receiver, starts notch
 * detection and initializes the SDKs, and the lifecycle overrides forward each event to the
 * proxies after calling super. The battery level, notch width and login fields are each written by
 * a callback and read back by a getter.
 */
package com.telrorix.wjqk;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.cynevel.sdk.SGProxy;
import com.cynevel.sdk.plugin.pay.IPayCallBack;
import com.cynevel.sdk.plugin.pay.PayParams;
import com.cynevel.sdk.plugin.pay.PayProxy;
import com.cynevel.sdk.plugin.user.IEventListener;
import com.cynevel.sdk.plugin.user.IExitListener;
import com.cynevel.sdk.plugin.user.IUserListener;
import com.cynevel.sdk.plugin.user.UserExtraData;
import com.cynevel.sdk.plugin.user.UserInfos;
import com.cynevel.sdk.plugin.user.UserProxy;
import com.cynevel.sdk.utils.SGDebug;
import com.cynevel.sdk.utils.ToastUtil;
import com.soulgame.sgsdkproject.sgtool.DeviceUtil;
import com.soulgame.sgsdkproject.sgtool.net.IStringHttpListener;
import com.soulgame.sgsdkproject.sgtool.net.VolleyRequest;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.notch.NotchScreenProxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits mUnityPlayer from UnityPlayerActivity; the splash image is added to and removed from
 * that view.
 */
public class GameMainActivity extends UnityPlayerActivity {

    private static final String TAG = GameMainActivity.class.getSimpleName();

    // 游戏事件类型
    public static final int em_select_server = 1;
    public static final int em_create_role = 2;
    public static final int em_login_success = 3;
    public static final int em_game_pay = 4;
    public static final int em_role_uplevel = 5;
    public static final int em_sq_click_event = 6;
    public static final int em_sq_level_achieved = 7;
    public static final int em_vip_change = 8;
    public static final int em_open_payment_screen = 9;
    public static final int em_download_start = 10;
    public static final int em_download_success = 11;
    public static final int em_download_failed = 12;
    public static final int em_download_percentage = 13;
    public static final int em_decompression_start = 14;
    public static final int em_decompression_success = 15;
    public static final int em_decompression_failed = 16;
    public static final int em_recharge_to_account = 17;
    public static final int em_start_get_game_server_list = 18;
    public static final int em_get_game_server_list_fail = 19;
    public static final int em_get_game_server_list_success = 20;
    public static final int em_check_version_start = 21;
    public static final int em_check_version_fail = 22;
    public static final int em_check_version_success = 23;
    public static final int em_enter_server = 24;
    public static final int em_novice_task_completed = 25;
    public static final int em_daily_task_completed = 26;
    public static final int em_first_join_legion = 27;

    /**
     * Both start empty, so any message sent before InitUnityCallBackGameObject runs is addressed
     * to an empty game object and method name.
     */
    private String _callBackName = "";
    private String _gameObjectName = "";
    /**
     * token, userId and userName stay empty until onLoginSuccess copies them from the UserInfos,
     * and the getters return them unchanged.
     */
    private String token = "";
    private String userId = "";
    private String userName = "";
    private String orderUrl = "http://serverapi.qa.game.example/pay";
    private int _amount = 0;
    private String _orderId = "";
    private Context _Context;
    private UserInfos userInfo;
    /**
     * Starts at 100 and is overwritten by batteryReceiver; GetBatteryLevel returns it.
     */
    private float power = 100;
    /**
     * Zero means no notch has been detected yet; only the InitNotch callback writes it.
     */
    private int notchWidth = 0;
    /**
     * Set to this in onCreate so the anonymous SDK listeners can use the activity.
     */
    private Activity mActivity;//主界面activity


    /**
     * Non-null from the moment onShowSplash builds the view until HideSplash's UI-thread task
     * removes it, and onShowSplash uses this to avoid adding a second splash.
     */
    private ImageView bgView = null;
    /**
     * Registered in onCreate for ACTION_BATTERY_CHANGED, whose extras give the level out of a
     * scale; a level of 45 with a scale of 50 gives 90.0, and the default scale of 100 keeps the
     * divisor non-zero when that extra is absent.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the level as a percentage of the scale extra. It is 0 if the level is absent.
            power = intent.getIntExtra("level", 0) * 100f / intent.getIntExtra("scale", 100);
        }
    };

    /**
     * Payload strings sent to Unity as the single string argument of the callback method.
     */
    private static final String MSG_LOGIN_SUCCESS = "OnLoginSuccess";
    private static final String MSG_LOGIN_FAIL = "OnLoginFail";
    private static final String MSG_LOGIN_OUT = "OnLoginOut";
    private static final String MSG_PAY_SUCCESS = "OnPaySuccess";
    private static final String MSG_PAY_FAIL = "OnPayFail";
    private static final String MSG_SWITCH_ACCOUNT = "OnSwitchAccount";
    private static final String MSG_SHOW_EXIT_DIALOG = "OnShowExitDialog";
    private static final String MSG_Exit = "OnExit";


    static {
        // Runs once when the class is loaded, before any instance exists, so these native
        // libraries are loaded before onCreate initializes GCloudAppLifecycle.
        loadPluginByReflection("TDataMaster");
        loadPluginByReflection("GVoice");
    }

    /**
     * The drawable named splash is looked up by name at runtime; getIdentifier returns 0 when it
     * is missing, and resource 0 gives the view no background. The view is sized to the full
     * display in pixels. bgView is assigned before the UI task is posted, so a second call made
     * before that task runs still returns early. Exceptions are only logged, so Unity never sees a
     * failure.
     */
    public void onShowSplash() {
        if (bgView != null)
            return;
        try {
            Resources res = UnityPlayer.currentActivity.getResources();
            bgView = new ImageView(UnityPlayer.currentActivity);
            int spId = res.getIdentifier("splash", "drawable", UnityPlayer.currentActivity.getPackageName());
            bgView.setBackgroundResource(spId);
            bgView.setScaleType(ImageView.ScaleType.CENTER);

            // Unity calls this from its own thread, and views may only be changed on the UI thread.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mUnityPlayer.addView(bgView, res.getDisplayMetrics().widthPixels, res.getDisplayMetrics().heightPixels);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "onShowSplash：" + e.toString());
        }
    }

    /**
     * bgView is cleared only inside the posted task, so an onShowSplash call made between this
     * call and that task still sees the old view and returns without adding a new one.
     */
    public void HideSplash() {
        try {
            if (bgView == null) return;
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mUnityPlayer.removeView(bgView);
                    bgView = null;
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "onHideSplash：" + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must come first because UnityPlayerActivity creates mUnityPlayer there.
        // mActivity is set before InitSdk so that SDK callbacks find it set.
        super.onCreate(savedInstanceState);
        mActivity = this;
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        InitNotch();
        InitSdk(savedInstanceState);
    }

    /**
     * 初始化刘海屏
     */
    public void InitNotch() {
        // initComplete sets notchWidth to the first non-zero safe inset, checked in the order
        // left, right, top, bottom. For example, left 0 and right 80 gives 80. If the device
        // reports a notch but every inset is 0, it uses 60 instead.
        NotchScreenProxy.getNotchScreenProxy().initAndUseNotch(GameMainActivity.this, new NotchScreenProxy.InitListener() {
            @Override
            public void initComplete() {
                if (NotchScreenProxy.getNotchScreenProxy().isNotch()) {
                    int left = NotchScreenProxy.getNotchScreenProxy().getSafeLeft();
                    int right = NotchScreenProxy.getNotchScreenProxy().getSafeRight();
                    int top = NotchScreenProxy.getNotchScreenProxy().getSafeTop();
                    int bottom = NotchScreenProxy.getNotchScreenProxy().getSafeBottom();
                    if (left != 0) {
                        notchWidth = left;
                    } else if (right != 0) {
                        notchWidth = right;
                    } else if (top != 0) {
                        notchWidth = top;
                    } else if (bottom != 0) {
                        notchWidth = bottom;
                    }
                    if (notchWidth == 0) {
                        notchWidth = 60;
                    }
                    Log.d(TAG, "notchWidth == " + notchWidth);
                }
            }
        });
    }

    /**
     * The SGProxy options (landscape, login required, server-side goods delivery, not an online
     * game) are set before init so they are in effect when init runs. pUserListener is a field
     * initializer, so it is already built here. The GCloud observer is added by class name before
     * onCreate is forwarded, so it is registered when that call arrives. The permission result
     * comes back later through onRequestPermissionsResult.
     */
    public void InitSdk(Bundle savedInstanceState) {
        SGProxy.getInstance().setLandscape(true);
        SGProxy.getInstance().setNeedLogin(true);
        SGProxy.getInstance().setServerNotifyDeliverGoods(true);
        SGProxy.getInstance().setIsOnlineGame(false);
        SGProxy.getInstance().init(this, pUserListener);
        SGProxy.getInstance().setEventListener(new IEventListener() {
            @Override
            public void onShowSwitchLoginDialog() {
                System.out.println("onShowSwitchLoginDialog");
                SendMsg2Unity(MSG_SWITCH_ACCOUNT);
            }
        });

        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.tdm.gcloud.lifecycle.PluginReportLifecycle");

        GCloudSDKRequestDynamicPermissions();
        GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);
    }

    /**
     * 通过反射加载原生插件
     *
     * @param pPluginName 插件名称
     */

    public static void loadPluginByReflection(String pPluginName) {
        // Looks up PluginUtils.loadLibrary(String) by reflection and invokes it with the plugin
        // name. Any Exception from the lookup or the call, including an InvocationTargetException
        // wrapping a failure inside loadLibrary, leads to the System.loadLibrary fallback with the
        // same name.
        try {
            Class pClazz = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method pFunc = pClazz.getDeclaredMethod("loadLibrary", new Class[]{String.class});
            pFunc.invoke(pClazz, new Object[]{pPluginName});
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                System.loadLibrary(pPluginName);
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Skips null names and permissions that are already granted, then asks for the rest in one
     * request. If none are left, no request is made and onRequestPermissionsResult is not called.
     * For example, with RECORD_AUDIO already granted, only the other two are asked for.
     */
    private void RequestPermission(Activity activity, List<String> permissions, int requestCode) {
        if (null == activity || null == permissions)
            return;

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < permissions.size(); ++i) {
            String permissionName = permissions.get(i);
            if (null == permissionName) continue;
            int authority = ContextCompat.checkSelfPermission(activity.getApplicationContext(), permissionName);
            if (authority != PackageManager.PERMISSION_GRANTED) {
                list.add(permissionName);
            }
        }

        if (list.size() > 0) {
            String[] permissionList = new String[list.size()];
            permissionList = list.toArray(permissionList);

            ActivityCompat.requestPermissions(activity, permissionList, requestCode);
        }
    }

    /**
     * Ties the request to its answer: onRequestPermissionsResult forwards only results that carry
     * this code.
     */
    private static final int PermissionRequestCode = 100;

    private void GCloudSDKRequestDynamicPermissions() {
        List<String> permissions = new ArrayList<String>();
        // MODIFY_AUDIO_SETTINGS is a normal permission granted at install, so RequestPermission
        // normally filters it out.
        permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        RequestPermission(this, permissions, PermissionRequestCode);
    }

    /**
     * Posts uid and token as form parameters and only logs the reply. A code of 2000 logs the uid
     * taken from the response, which shadows the parameter, and every parsed reply logs msg. Parse
     * and network errors are logged without touching login state or Unity.
     */
    private void cheackLogin(String uid, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);

        String url = "https://uc.usercenter.example/api.php?s=index/checkToken";
        VolleyRequest.sendPostStringRequest(this, url, params, new IStringHttpListener() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "onResponse：" + response);
                if (response != null) {
                    try {
                        JSONObject result = new JSONObject(response);
                        int code = result.optInt("code");
                        String msg = result.optString("msg");
                        if (code == 2000) {
                            String uid = result.optString("uid");
                            Log.i(TAG, "uid：" + uid);

                        }
                        Log.i(TAG, "msg：" + msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "onErrorResponse：" + error);

            }
        });
    }

                  /*
                  用户相关回调接口
                 */
    private IUserListener pUserListener = new IUserListener() {
        // Stores the login result before notifying Unity, so an OnLoginSuccess handler in Unity
        // that calls GetUserId, GetSDKToken or GetUserName reads the new values. A switch-account
        // login takes this same path.
        @Override
        public void onLoginSuccess(UserInfos pUserInfos, Map<String, String> pUserExtraParams) {
            SGDebug.w("返回到游戏端  onLoginSuccess");
            SGDebug.v("pUserInfos=" + pUserInfos);
            if (pUserExtraParams != null) {
                String isSwitchUserAccount = pUserExtraParams.get("isSwitchUserAccount");
                if ("true".equals(isSwitchUserAccount)) {
                    // isSwitchUserAccount true 表示是切换登录返回的数据
                }
            }

            userInfo = pUserInfos;//userInfo为UserInfos类型对象，存储登录返回信息，后面再需要使用可直接引用
            userId = pUserInfos.getUserId();
            token = pUserInfos.getToken();
            userName = pUserInfos.getUserName();

            Log.i(TAG, "userId=" + userId);
            Log.d(TAG, "token received=" + (token != null));
            SendMsg2Unity(MSG_LOGIN_SUCCESS);

        }

        // Shows a toast and notifies Unity; errorCode and errorMsg are not passed on, so Unity
        // only learns that the login failed.
        @Override
        public void onLoginFail(int errorCode, String errorMsg, Map<String, String> pUserExtraParams) {
            Log.d(TAG, "返回到游戏端  onLoginFail");
            ToastUtil.showLong(mActivity, "登錄失敗");
            SendMsg2Unity(MSG_LOGIN_FAIL);
        }

        // Only a successful logout is reported to Unity, and the stored userId, token and userName
        // are left as they were.
        @Override
        public void onLogout(boolean isSuccess) {
            Log.d(TAG, "返回到游戏端  onLogout" + " isSuccess:" + isSuccess);
            if (isSuccess) {
                SendMsg2Unity(MSG_LOGIN_OUT);
            }
        }
    };
    /**
     * Given to PayProxy.pay by Pay; Unity receives only OnPaySuccess or OnPayFail, without the
     * code, message or order parameters.
     */
    private IPayCallBack pPayCallBack = new IPayCallBack() {
        @Override
        public void onSuccess(int code, String msg, PayParams pSoulGamePayParams) {

            Log.i(TAG, "返回到游戏端 :" + msg);
            SendMsg2Unity(MSG_PAY_SUCCESS);
        }

        @Override
        public void onFail(int code, String msg, PayParams pSoulGamePayParams) {
            ToastUtil.showLong(GameMainActivity.this, "返回到遊戲端 : 購買失敗");
            Log.w(TAG, "返回到游戏端 :" + msg);
            SendMsg2Unity(MSG_PAY_FAIL);
        }
    };

    /**
     * Every Unity notification goes through here. UnitySendMessage calls the method named
     * _callBackName on the game object named _gameObjectName, with msg as its argument, so
     * InitUnityCallBackGameObject must run before any result is expected.
     */
    private void SendMsg2Unity(String msg) {
        UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, msg);
    }

    /**
     * Each lifecycle override calls super first, then SGProxy, then GCloudAppLifecycle where
     * present, so both SDKs see events after the Unity player has handled them.
     */
    @Override
    public void onStart() {
        super.onStart();
        SGProxy.getInstance().onStart();
        GCloudAppLifecycle.Instance.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        SGProxy.getInstance().onResume();
        GCloudAppLifecycle.Instance.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        SGProxy.getInstance().onPause();
        GCloudAppLifecycle.Instance.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        SGProxy.getInstance().onStop();
        GCloudAppLifecycle.Instance.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SGProxy.getInstance().onDestroy();
        NotchScreenProxy.getNotchScreenProxy().onDestroy();
        GCloudAppLifecycle.Instance.onDestroy();
        // Ends the whole process after the proxies are told, so all state above is lost and the
        // next launch begins again with the static block.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        SGProxy.getInstance().onRestart();
        GCloudAppLifecycle.Instance.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SGProxy.getInstance().onNewIntent(intent);
        GCloudAppLifecycle.Instance.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SGProxy.getInstance().onActivityResult(requestCode, resultCode, data);
        GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Focus, configuration, saved state and back presses go to SGProxy only; GCloudAppLifecycle
     * does not receive them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SGProxy.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SGProxy.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SGProxy.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results carrying any other request code stop after super and never reach
        // GCloudAppLifecycle.
        if (requestCode == PermissionRequestCode)
            GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SGProxy.getInstance().onBackPressed();
    }

    /* 获取手机剩余电量百分比
     * @return 电量百分比：0~100 */
    public float GetBatteryLevel() {
        // Returns the last value written by batteryReceiver, or 100 before the first broadcast.
        // Because it is a float, a level of 1 on a scale of 3 gives about 33.33.
        return power;
    }

    /* 登录
     * @param pLoginPlatformType  登录平台类型 */
    public void Login(String pLoginPlatformType) {
        // A non-null platform type is passed as the loginPlatform extra, and null passes no extras
        // map at all. The result arrives later through pUserListener, not as a return value.
        if (pLoginPlatformType != null) {
            Map<String, String> pLoginExtraParams = new HashMap<>();
            pLoginExtraParams.put("loginPlatform", pLoginPlatformType);
            UserProxy.getInstance().login(this, pLoginExtraParams);
        } else {
            UserProxy.getInstance().login(this, null);
        }
    }

    /* 切换登录**/
    public void SwitchLogin() {
        // The result comes back through pUserListener.onLoginSuccess, the same path as a normal
        // login.
        UserProxy.getInstance().switchLogin(mActivity, null);
    }

    /* 支付
     * @param pJsonStr  传过来的json格式的字符串 */
    public void Pay(String pJsonStr) throws JSONException {
        Log.d("Unity", pJsonStr);
        Log.d(TAG, "onclick pay");

        // Every key read below must be present. getString throws JSONException for a missing key,
        // and that exception reaches the Unity caller before PayProxy is called. Numeric JSON
        // values are turned into their string form, so a price of 6 becomes "6". roleId is used
        // both as the pay user id and inside the extra bundle.
        JSONObject json = new JSONObject(pJsonStr);
        PayParams pSoulGamePayParams = new PayParams();
        pSoulGamePayParams.setProductId(json.getString("itemId"));//商品id
        pSoulGamePayParams.setAppOrderId(json.getString("cpOrderId"));//游戏订单号
        pSoulGamePayParams.setPrice(json.getString("price"));
        pSoulGamePayParams.setProductName(json.getString("itemName"));//商品名称
        pSoulGamePayParams.setProductDesc(json.getString("itemDes"));//商品描述
        pSoulGamePayParams.setUserId(json.getString("roleId"));//角色ID

        Bundle pExtraInfo = new Bundle();
        pExtraInfo.putString("roleId", json.getString("roleId"));//角色ID
        pExtraInfo.putString("roleName", json.getString("roleName"));//角色名称
        pExtraInfo.putString("balanceName", json.getString("coinName"));//游戏币名称
        pExtraInfo.putString("balanceNum", json.getString("remainCoin"));//游戏币余额
        pExtraInfo.putString("zoneId", json.getString("serverId"));//所在区服ID
        pExtraInfo.putString("zoneName", json.getString("serverName"));//所在服务器
        pExtraInfo.putString("roleLevel", json.getString("roleLevel"));//角色等级
        pExtraInfo.putString("vipLevel", json.getString("vip"));//vip等级
        pExtraInfo.putString("partyName", json.getString("legionName"));//公会
        pSoulGamePayParams.setExtraInfo(pExtraInfo);

        // The outcome arrives asynchronously through pPayCallBack.
        PayProxy.getInstance().pay(this, pSoulGamePayParams, pPayCallBack);
    }

    /* 提交扩展信息，用于游戏数据统计 */
    public void SubmitExtraData(String strData, int type) throws JSONException {
        SGDebug.print_e("strData == " + strData);
        SGDebug.print_e("type == " + type);


        // Types 10 to 16 and 18 to 24 return before the string is parsed, so those events may
        // carry any text.
        if (type == em_start_get_game_server_list) return;
        if (type == em_get_game_server_list_fail) return;
        if (type == em_get_game_server_list_success) return;
        if (type == em_check_version_start) return;
        if (type == em_check_version_fail) return;
        if (type == em_check_version_success) return;
        if (type == em_download_start) return;
        if (type == em_download_success) return;
        if (type == em_download_failed) return;
        if (type == em_download_percentage) return;
        if (type == em_decompression_start) return;
        if (type == em_decompression_success) return;
        if (type == em_decompression_failed) return;
        if (type == em_enter_server) return;

        // Types 1, 4, 8, 9, 17 and 25 to 27 still reach this point, so their JSON needs every
        // field read here, yet nothing is submitted for them. getInt also accepts numeric strings
        // such as "12". A missing key or a non-numeric value throws JSONException before anything
        // is submitted.
        JSONObject json = new JSONObject(strData);
        UserExtraData pUserExtraData = new UserExtraData();
        pUserExtraData.setRoleId(json.getString("roleID"));//角色ID
        pUserExtraData.setRoleName(json.getString("roleName"));//角色名称
        pUserExtraData.setRoleLevel(json.getInt("roleLevel"));//角色等级
        pUserExtraData.setZoneId(json.getInt("serverID"));//所在区服ID
        pUserExtraData.setZoneName(json.getString("serverName"));//所在服务器
        pUserExtraData.setRoleCreateTime(json.getInt("createRoleTime"));//角色创建时间
        pUserExtraData.setVipLevel(json.getInt("vip"));//vip等级

        // Only types 3, 2, 5, 6 and 7 submit, mapped to the type names below; types 6 and 7 also
        // need af_adrev_ad_type or af_level respectively.
        if (type == em_login_success) {
            pUserExtraData.setType("enterGame");
            UserProxy.getInstance().submitExtraData(pUserExtraData);
        } else if (type == em_create_role) {
            pUserExtraData.setType("createRole");
            UserProxy.getInstance().submitExtraData(pUserExtraData);
        } else if (type == em_role_uplevel) {
            pUserExtraData.setType("levelUp");
            UserProxy.getInstance().submitExtraData(pUserExtraData);
        } else if (type == em_sq_click_event) {
            pUserExtraData.setType("clickEvent");
            pUserExtraData.setExtraData(json.getString("af_adrev_ad_type"));//扩展字段
            UserProxy.getInstance().submitExtraData(pUserExtraData);
        } else if (type == em_sq_level_achieved) {
            pUserExtraData.setType("level_achieved");
            pUserExtraData.setExtraData(json.getString("af_level"));//扩展字段
            UserProxy.getInstance().submitExtraData(pUserExtraData);
        }
    }

    /* 退出登录 */
    public void Logout() {
        // The outcome arrives through pUserListener.onLogout.
        UserProxy.getInstance().logout(mActivity);
    }

    /* 退出游戏 */
    public void Exit() {
        // The listener decides who shows the exit screen. Only an isExit value of true, in any
        // letter case, finishes the activity, which leads to onDestroy and the process kill. A
        // missing map or any other value sends OnShowExitDialog so that Unity shows its own
        // dialog.
        UserProxy.getInstance().exit(mActivity, null, new IExitListener() {
            @Override
            public void onExit(Map<String, String> pExitExtraParams) {
                SGDebug.print_d("退出回调到游戏端");
                if (pExitExtraParams != null) {
                    final String isExistGame = pExitExtraParams.get("isExit");
                    if ("true".equalsIgnoreCase(isExistGame)) {
                        // 游戏退出处理
                        mActivity.finish();
                    } else { // 其它情况由游戏显示退出界面
                        ShowExitDialog();
                    }
                } else {// 其它情况由游戏显示退出界面
                    ShowExitDialog();
                }
            }
        });
    }

    /* 游戏要收取回调结果时，调用此函数，初始化回调函数名以及Unity物体。
     * @param pGameObjectName  组件所在游戏物体名称
     * @param pCallBackName       调用组件的函数名称 */
    public void InitUnityCallBackGameObject(String pGameObjectName, String pCallBackName) {
        // Each call replaces both targets; messages sent earlier are not sent again.
        _gameObjectName = pGameObjectName;
        _callBackName = pCallBackName;
    }

    /* 获取SDKToken */
    public String GetSDKToken() {
        // Empty until the first onLoginSuccess; after that it holds the token from the most recent
        // login.
        return token;
    }

    /* 获取用户id */
    public String GetUserId() {
        return userId;
    }

    /* 获取用户名称 */
    public String GetUserName() {
        return userName;
    }

    /* 显示退出界面 */
    public void ShowExitDialog() {
        // Only notifies Unity; no native dialog is shown here.
        SendMsg2Unity(MSG_SHOW_EXIT_DIALOG);
    }

    /* 获取渠道信息 */
    public String GetChannel() {
        // Read through DeviceUtil from this activity's context on every call.
        return DeviceUtil.getChannel(this);
    }

    /* 获取Appkey */
    public String GetAppKey() {
        return DeviceUtil.getAppKey(this);
    }

    /* 是否支持切换登录 */
    public int IsSupportSwitchLogin() {
        // Returns the constant 1 regardless of SDK state.
        return 1;
    }

    /* 获取CPU号码 */
    public String GetCpuInfo() {
        return "";
    }

    /* 获取设备ID*/
    public String GetDevicesInfo() {
        return "";
    }

    /* 获取网络状态 */
    public String GetNetworkState() {
        // Returns the fixed string wifi without checking connectivity.
        return "wifi";
    }

    /* 获取SDK版本号 */
    public String GetSDKVersionCode() {
        return "1.0.1";
    }

    /* 获取安卓里SDK平台标志：SDKChannelId */
    public int GetChannelId() {
        return 1;
    }

    /* 获取刘海屏宽度 */
    public int GetNotchSupportInfo() {
        // Reads 0 until the InitNotch callback finds a notch, and after that the first non-zero
        // inset or 60; a call made before that callback fires reads 0 even on a notched device.
        return notchWidth;
    }

}
