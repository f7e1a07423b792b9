package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback (an AAR; the sign-in service is not here).
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
