package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;

/**
 * App id and app key of one channel, taken from the first "ad_detail" entry of that channel.
 */
public class PushChannelItem {
    public ChannelType mChannel = ChannelType.Null;
    public String mAppId = "";
    public String mAppKey = "";

    public PushChannelItem() {
    }
}
