/*
 * Callback for an init result: plain success, or failure with a reason.
 */
package com.dalvibex.international.sdk.callback;

public interface InitCallback {
    void onSuccess();

    void onError(String reason);
}
