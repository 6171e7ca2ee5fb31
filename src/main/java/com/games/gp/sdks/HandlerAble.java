package com.games.gp.sdks;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base for classes that handle their work as messages on the main looper.
 */
public abstract class HandlerAble {
    /**
     * Bound to the main looper, so handleMessage and posted runnables run on the UI thread
     * whichever thread sends them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            OnHandlerMessage(msg);
        }
    };

    /** Handles a message sent by SendMessage or SendEmptyMessage; unknown codes are ignored. */
    protected void OnHandlerMessage(Message msg) {
    }

    protected void SendMessage(Message msg) {
        mHandler.sendMessage(msg);
    }

    protected void SendEmptyMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    /**
     * Always queued, so r runs later on the main thread even when called from it.
     */
    protected void runMain(Runnable r) {
        mHandler.post(r);
    }
}
