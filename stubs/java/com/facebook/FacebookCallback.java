// Stand-in for the Facebook SDK (core): result callback of login, share and game requests.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
