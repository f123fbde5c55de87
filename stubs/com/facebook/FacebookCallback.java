/* Stand-in for Facebook's result callback (facebook-core), here so the code compiles. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
