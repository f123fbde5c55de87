/*
 * Callback giving an image URL on success or a message on error.
 */
package com.dalvibex.international.sdk.callback;

public interface UserIconCallback {
    void onSuccess(String imgUrl);

    void onError(String message);
}
