package com.games.gp.sdks.ad.channel.unity;

import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

/**
 * The unity channel. This build carries no SDK for it, so it offers no ad type and the pool never
 * loads or picks it.
 */
public class UnityManager extends BaseChannel {
    private static UnityManager _instance = new UnityManager();

    private UnityManager() {
    }

    public static UnityManager getInstance() {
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
        return ChannelType.unity;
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
