package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

/**
 * The channel of ChannelType.Null: it offers no ad type and is never ready, so the pool never
 * loads or picks it.
 */
public class DefaultChannel extends BaseChannel {
    /**
     * Eager singleton. The constructor is protected so the inmobi and unity channels can extend
     * this class and keep its refusals.
     */
    private static DefaultChannel _instance = new DefaultChannel();

    protected DefaultChannel() {
    }

    public static DefaultChannel GetInstance() {
        return _instance;
    }

    @Override
    protected void doInitSDK() {
    }

    @Override
    protected boolean doLoadUnit(PushItem item) {
        // No unit of any type can be created here.
        return false;
    }

    @Override
    public void reloadAd(PushItem item) {
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.Null;
    }

    @Override
    public boolean hasAdType(PushType type) {
        return false;
    }

    @Override
    public boolean validateParam(PushType type) {
        return false;
    }

    @Override
    public boolean isReady(PushItem item) {
        return false;
    }
}
