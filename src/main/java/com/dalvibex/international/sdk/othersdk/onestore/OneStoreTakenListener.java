/*
 * Reports whether the server check of ONE store purchases succeeded, or an error text.
 */
package com.dalvibex.international.sdk.othersdk.onestore;

public interface OneStoreTakenListener {
    void onSuccess();

    void onError(String msg);
}
