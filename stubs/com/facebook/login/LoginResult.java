/* Stand-in for Facebook login's result (facebook-login), here so the code compiles: login is not available here, so none is made. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private AccessToken accessToken;

    private LoginResult() {
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
