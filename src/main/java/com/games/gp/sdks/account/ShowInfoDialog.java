package com.games.gp.sdks.account;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A message with an OK button. GPSDK builds and shows it on the caller's thread, which may be
 * Unity's thread without a Looper, so the dialog itself is built on the main thread.
 */
public class ShowInfoDialog {
    private final Context mContext;
    private final String mDesc;

    public ShowInfoDialog(Context context, String desc) {
        mContext = context;
        mDesc = desc;
    }

    public void show() {
        // AlertDialog.Builder needs a Looper thread, so the build is posted to the main looper;
        // show() returns before the dialog appears.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mContext)
                        .setMessage(mDesc)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }
}
