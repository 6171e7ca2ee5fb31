package com.games.gp.sdks.account;

/**
 * Holds the game's callbacks and forwards SDK results to them when they are set.
 */
public class SDKCallbacks {
    /**
     * Static and unset by default; each forwarder drops the result while mInf is null.
     */
    public static SDKCallbackInf mInf = null;
    public static MailCloseListener mMailListener = null;

    public static void onGotCDKey(String data) {
        if (mInf != null) {
            mInf.onGotCDKey(data);
        }
    }

    public static void onGotPackListData(String data) {
        if (mInf != null) {
            mInf.onGotPackListData(data);
        }
    }
}
