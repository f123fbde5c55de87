package com.dalvibex.international.sdk.callback;

/**
 * Result of one request to the SDK server. onHttpStart runs on the caller's thread before the
 * request; the result and then onHttpEnd run on the main thread.
 */
public abstract class HttpCallback {

    public void onHttpStart() {
    }

    public abstract void onHttpSuccess(String data);

    public abstract void onHttpError(String msg);

    public void onHttpEnd() {
    }
}
