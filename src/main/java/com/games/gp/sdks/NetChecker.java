package com.games.gp.sdks;

import com.games.gp.sdks.analysis.FirebaseAnalystics;

/** Reports how the ad-config fetch went. */
public class NetChecker {

    /**
     * Logs the outcome, then sends the event AdConfigResult with "success" or "fail".
     */
    public static void SendAdConfigResult(boolean ok) {
        Logger.i("SendAdConfigResult " + ok);
        FirebaseAnalystics.Send("AdConfigResult", ok ? "success" : "fail");
    }
}
