package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;

/**
 * The channel of ChannelType.Null: it offers nothing and fails every show.
 */
public class DefaultChannel extends BaseChannel {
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
        return false;
    }

    @Override
    public void reloadAd(PushItem item) {
    }

    @Override
    public void showAd(int position, PushItem item) {
        super.showAd(position, item);
        onCacheError(PushType.AD, item);
    }

    @Override
    public void showVideo(int position, PushItem item) {
        super.showVideo(position, item);
        onCacheError(PushType.Video, item);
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
