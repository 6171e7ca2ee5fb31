// Stand-in for the Facebook Messenger SDK: hands the content to the Messenger app as Android shares a file, with an
// ACTION_SEND intent for the app's package, started for a result.
package com.facebook.messenger;

import android.app.Activity;
import android.content.Intent;

public class MessengerUtils {
    /**
     * This body is empty, so nothing goes back to Messenger.
     */
    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
    }

    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.facebook.orca");
        intent.setType(params.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
