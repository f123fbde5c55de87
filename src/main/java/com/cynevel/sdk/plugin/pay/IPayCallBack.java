/*
 * Result of a channel payment: a code, a message and the payment.
 */
package com.cynevel.sdk.plugin.pay;

public interface IPayCallBack {

    void onSuccess(int code, String msg, PayParams pPayParams);

    void onFail(int code, String msg, PayParams pPayParams);
}
