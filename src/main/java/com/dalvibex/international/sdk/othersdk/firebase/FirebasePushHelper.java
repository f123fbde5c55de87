/*
 * Keeps the FCM registration token and related flags in SpUtil storage through a lazily created
 * single instance. When Firebase issues a token, updateToken saves it, sets the status flag to
 * true and records the current project ID and sender ID. getSpToken gives callers the stored token
 * at once, or requests one from FirebaseMessaging when none is stored and saves that result. The
 * getters read the stored values, falling back to the live FirebaseApp options or to fixed
 * defaults.
 */
package com.dalvibex.international.sdk.othersdk.firebase;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;

/**
 * 封装推送管理类
 *
 */
public class FirebasePushHelper {

    /**
     * These are the storage keys; reads must use the same key and value type as the writes,
     * because the getters cast the stored value back to String or boolean.
     */
    private final static String STRING_TOKEN_SP = "firebaseToken";
    private final static String STRING_TOKEN_STATUS_SP = "firebaseTokenStatus";
    private final static String STRING_PROJECT_ID = "STRING_PROJECT_ID";
    private final static String STRING_PROJECT_NUMBER = "STRING_PROJECT_NUMBER";


    private static FirebasePushHelper instance;

    private FirebasePushHelper() {

    }

    public static FirebasePushHelper getInstance() {
        // The instance is checked both before and after taking the lock, so the lock is only taken
        // while the instance is still missing.
        if (instance == null) {
            synchronized (FirebasePushHelper.class) {
                if (instance == null) {
                    instance = new FirebasePushHelper();
                }
            }
        }
        return instance;
    }

    public void updateToken(String newToken) {
        saveToken(newToken);
        saveTokenStatus(true);
    }


    /**
     * 存储TOKEN
     */
    private void saveToken(String token) {
        SpUtil.put(STRING_TOKEN_SP, token);
        LogUtil.i("save firebase token: " + token);
    }

    /**
     * 保存当前状态，成功则显示true，失败为false
     */
    public void saveTokenStatus(boolean isSuccess) {
        SpUtil.put(STRING_TOKEN_STATUS_SP, isSuccess);
        // Every status write, whether true or false, also refreshes the stored project ID and
        // sender ID from the default FirebaseApp.
        LogUtil.i("save update status: " + isSuccess);

        //保存ID
        SpUtil.put(STRING_PROJECT_ID, FirebaseApp.getInstance().getOptions().getProjectId());
        //保存项目编号
        SpUtil.put(STRING_PROJECT_NUMBER, FirebaseApp.getInstance().getOptions().getGcmSenderId());
    }

    /**
     * 获取保存的ProjectId
     */
    public String getProjectId() {
        // Falls back to the live project ID when none has been stored yet.
        String projectId = (String) SpUtil.get(STRING_PROJECT_ID, FirebaseApp.getInstance().getOptions().getProjectId());
        LogUtil.i("getProjectId: " + projectId);
        return projectId;
    }

    /**
     * 获取保存的项目编号（GcmSenderId）
     */
    public String getProjectNumber() {
        String gcmSenderId = (String) SpUtil.get(STRING_PROJECT_NUMBER, FirebaseApp.getInstance().getOptions().getGcmSenderId());
        LogUtil.i("getGcmSenderId: " + gcmSenderId);
        return gcmSenderId;
    }

    /**
     * 获取上次注册成功的TOKEN
     */
    public String getSaveToken() {
        return (String) SpUtil.get(STRING_TOKEN_SP, "");
    }

    /**
     * 异步获取Token
     */
    public void getSpToken(final OnGetPushTokenListener onGetPushTokenListener) {
        LogUtil.i("get push token");
        if (onGetPushTokenListener == null) {
            LogUtil.i("tokenListener is null");
            return;
        }
        String token = (String) SpUtil.get(STRING_TOKEN_SP, "");
        LogUtil.i("local token: " + token);
        // A stored non-empty token is returned synchronously and no request is made.
        if (!TextUtils.isEmpty(token)) {
            onGetPushTokenListener.onSuccess(token);
            return;
        }
        LogUtil.i("request token...");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure only a log line is written and the listener is not called.
                if (!task.isSuccessful()) {
                    LogUtil.i("request failed: " + task.getException());
                    return;
                }

                // Get new FCM registration token
                String token = task.getResult();
                LogUtil.i("request token success --> " + token);
                // The fetched token is saved, but unlike updateToken the status flag is left
                // unchanged.
                saveToken(token);
                onGetPushTokenListener.onSuccess(token);
            }
        });
    }

    /**
     * 获取当前推送更新状态
     */
    public boolean getTokenStatus() {
        // Defaults to true when no status has ever been saved.
        boolean status = (boolean) SpUtil.get(STRING_TOKEN_STATUS_SP, true);
        LogUtil.i("firebase token update status: " + status);
        return status;
    }

    public interface OnGetPushTokenListener {
        void onSuccess(String token);
    }
}
