/*
 * Callback for login success with a UserInfo, login failure with a reason, or logout.
 */
package com.dalvibex.international.sdk.callback;

import com.dalvibex.international.sdk.bean.UserInfo;

public interface UserCallback {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginError(String reason);

    void onLogout();
}
