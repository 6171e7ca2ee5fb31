package com.games.gp.sdks;

import android.content.Context;
import android.util.Log;

/**
 * Log helper for the whole SDK, under the tag "Unity". Works before initLog, takes null
 * messages, and may be called from any thread; initLog may be called any number of times.
 */
public class Logger {
    private static final String TAG = "Unity";

    public static void initLog(Context context) {
        // A null context logs an empty package name instead of throwing.
        Log.i(TAG, "initLog " + (context == null ? "" : context.getPackageName()));
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void printStackTrace(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
