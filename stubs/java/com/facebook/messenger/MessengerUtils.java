// Stand-in for the Facebook Messenger SDK: there is no Messenger app, so nothing is sent.
package com.facebook.messenger;

import android.app.Activity;

public class MessengerUtils {
    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
    }

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
    }
}
