/*
 * Callback for a binding result: a uid on success, text on error.
 */
package com.dalvibex.international.sdk.callback;

public interface GuestBindingCallback {
    void onSuccess(String uid);

    void onError(String msg);
}
