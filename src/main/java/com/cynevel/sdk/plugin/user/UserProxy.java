package com.cynevel.sdk.plugin.user;

import android.app.Activity;

import com.cynevel.record.RecordAgent;
import com.cynevel.sdk.SGProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's user calls, handed to the channel SGProxy loaded.
 */
public class UserProxy {

    private static final UserProxy instance = new UserProxy();
    private boolean hasExitDialog;

    public static UserProxy getInstance() {
        return instance;
    }

    public void setHasExitDialog(boolean hasExitDialog) {
        this.hasExitDialog = hasExitDialog;
    }

    public void login(Activity activity, Map<String, String> customParams) {
        SGProxy.getInstance().getChannelSdk().login(activity, customParams);
    }

    /**
     * The login result of a switch carries "isSwitchUserAccount" = "true" in its extra params.
     */
    public void switchLogin(Activity activity, Map<String, String> customParams) {
        Map<String, String> params = customParams == null ? new HashMap<String, String>() : customParams;
        params.put("isSwitchUserAccount", "true");
        SGProxy.getInstance().getChannelSdk().switchLogin(activity, params);
    }

    public void logout(Activity activity) {
        SGProxy.getInstance().getChannelSdk().logout(activity);
    }

    public void submitExtraData(UserExtraData data) {
        SGProxy.getInstance().getChannelSdk().submitExtraData(data);
    }

    public void getUserIcon(Activity activity, IUserIconListener listener) {
        SGProxy.getInstance().getChannelSdk().getUserIcon(activity, listener);
    }

    /**
     * Without a channel exit dialog the listener gets null at once and the game shows its own.
     * A confirmed exit ends the stats session before the game is told.
     */
    public void exit(Activity activity, Map<String, String> customParams, final IExitListener listener) {
        if (!hasExitDialog) {
            listener.onExit(null);
            return;
        }
        SGProxy.getInstance().getChannelSdk().exit(activity, customParams, new IExitListener() {
            @Override
            public void onExit(Map<String, String> pExitExtraParams) {
                if (pExitExtraParams != null && "true".equalsIgnoreCase(pExitExtraParams.get("isExit"))) {
                    RecordAgent.exit();
                }
                listener.onExit(pExitExtraParams);
            }
        });
    }
}
