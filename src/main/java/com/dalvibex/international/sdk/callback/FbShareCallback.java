/*
 * Callback for a share outcome: success with an id, cancel, or error text.
 */
package com.dalvibex.international.sdk.callback;

public interface FbShareCallback {
    void onSuccess(String shareId);

    void onCancel();

    void onError(String errorMsg);
}
