// Stand-in for the Facebook SDK's FacebookCallback (not served here): told how a log-in ended.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
