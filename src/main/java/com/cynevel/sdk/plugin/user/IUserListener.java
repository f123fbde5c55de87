/*
 * SGProxy.init stores one listener, and the notify methods call it; on a login failure it always
 * passes the message "login fail".
 */
package com.cynevel.sdk.plugin.user;

import java.util.Map;

/**
 * The game's login and logout results.
 */
public interface IUserListener {

    void onLoginSuccess(UserInfos pUserInfos, Map<String, String> pUserExtraParams);

    void onLoginFail(int errorCode, String errorMsg, Map<String, String> pUserExtraParams);

    void onLogout(boolean isSuccess);
}
