/*
 * Receives the Facebook access token and profile name, or an error text.
 */
package com.dalvibex.international.sdk.othersdk.facebook;

public interface FacebookLoginCallback {
    void onSuccess(String token, String nikeName);

    void onError(String msg);
}
