// Stand-in for the Facebook SDK (share): shares without a dialog for the signed-in user;
// without a sign-in it reports an error. The result arrives on the main looper.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareApi {
    /**
     * The content is never read or validated.
     */
    public static void share(ShareContent shareContent, final FacebookCallback<Sharer.Result> callback) {
        final AccessToken token = AccessToken.getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null) {
                    callback.onError(new FacebookException("Attempted to share without a signed-in user."));
                } else {
                    callback.onSuccess(new Sharer.Result());
                }
            }
        });
    }
}
