package com.games.gp.sdks.ad.biz;

import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;

/**
 * Sends logs that are not about an ad show to the game server.
 */
public class AdLogManager {

    /**
     * Called on the main and Unity threads, so the request goes on a new thread.
     */
    public static void sendNotAdLog(final String type, final int site, final String result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PushType.Null marks a log that belongs to no ad type.
                ADNet.getInstance().SendAdResult(type, PushType.Null, site, result);
            }
        }).start();
    }
}
