// Stand-in for the Facebook SDK (core): initialisation only.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized = false;

    public interface InitializeCallback {
        void onInitialized();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The request code offset is ignored.
     */
    public static void sdkInitialize(Context context, int callbackRequestCodeOffset, InitializeCallback callback) {
        initialized = true;
        callback.onInitialized();
    }
}
