/*
 * Receives a login token on success, or an error message.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

public interface GoogleLoginCallback {
    void onSuccess(String token);

    void onError(String msg);
}
