package com.games.gp.sdks.ad.channel.inmobi;

import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

/**
 * The inmobi channel. This build carries no SDK for it, so it offers no ad type and the pool never
 * loads or picks it.
 */
public class InmobiManager extends BaseChannel {
    private static InmobiManager _instance = new InmobiManager();

    private InmobiManager() {
    }

    public static InmobiManager getInstance() {
        return _instance;
    }

    @Override
    protected void doInitSDK() {
    }

    @Override
    protected boolean doLoadUnit(PushItem item) {
        return false;
    }

    @Override
    public void reloadAd(PushItem item) {
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.inmobi;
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
