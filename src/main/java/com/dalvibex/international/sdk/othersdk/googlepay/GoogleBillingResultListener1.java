/*
 * Callback for an asynchronous billing step: a result on success, else a code and message.
 */
package com.dalvibex.international.sdk.othersdk.googlepay;

public interface GoogleBillingResultListener1<T> {
    void success(T t);

    void error(int code, String info);
}
