package com.games.gp.sdks.ad.models;

/**
 * Result of PushPoolManager.findNextPushItem; mPushItem is null when nothing can be played.
 */
public class PushSelectResult {
    /**
     * By default this means no data, no limit and no item.
     */
    public boolean hasData = false;
    public boolean isLimit = false;
    public PushItem mPushItem = null;

    public PushSelectResult() {
    }
}
