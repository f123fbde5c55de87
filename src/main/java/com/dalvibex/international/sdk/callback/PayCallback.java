/*
 * Callback for a payment result: plain success, or failure with a reason.
 */
package com.dalvibex.international.sdk.callback;

public interface PayCallback {
    void onSuccess();

    void onError(String reason);
}
