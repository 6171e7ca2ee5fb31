package com.games.gp.sdks.ad.channel.inmobi;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.DefaultChannel;

/**
 * The inmobi channel. This build carries no SDK for it, so, like the default channel, it offers no ad
 * type and the pool never loads or picks it.
 */
public class InmobiManager extends DefaultChannel {
    /**
     * Eager singleton. Only its ChannelType differs from DefaultChannel, which changes log tags
     * and config lookups.
     */
    private static InmobiManager _instance = new InmobiManager();

    private InmobiManager() {
    }

    public static InmobiManager getInstance() {
        return _instance;
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.inmobi;
    }
}
