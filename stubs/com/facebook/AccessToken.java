/* Stand-in for Facebook's access token (facebook-core), here so the code compiles: login is not available here, so none is made. */
package com.facebook;

public final class AccessToken {
    private String token;

    private AccessToken() {
    }

    public String getToken() {
        return token;
    }
}
