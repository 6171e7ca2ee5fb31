package com.games.gp.sdks.account;

import android.content.Context;

/**
 * Process-wide state of the game session.
 */
public class Global {
    /** The game's activity (callers cast it to Activity). */
    public static Context gameContext = null;
    /** Negative until resolved from Utils.getAppId. */
    public static int appId = -1;
    /** -1 until PlaneBiz computes it. */
    public static int loginType = -1;
    /** The logged-in account; set by login. */
    public static User curAccount = null;
    /**
     * Set by AllParamBiz from the server and restored at start by loadSaved; false until then.
     */
    public static boolean isShowFullPage = false;
    /** Registration time of the current account; set by login. */
    public static long regTime = 0;
}
