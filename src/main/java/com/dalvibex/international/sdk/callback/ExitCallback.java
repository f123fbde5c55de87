/*
 * Callback interface whose single method, onSuccess, takes no arguments.
 */
package com.dalvibex.international.sdk.callback;

public interface ExitCallback {
    void onSuccess();
}
