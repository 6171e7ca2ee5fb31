package com.games.gp.sdks.ad.channel.unity;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.DefaultChannel;

/**
 * The unity channel. This build carries no SDK for it, so, like the default channel, it offers no ad
 * type and the pool never loads or picks it.
 */
public class UnityManager extends DefaultChannel {
    /**
     * Eager singleton. Only its ChannelType differs from DefaultChannel, which changes log tags
     * and config lookups.
     */
    private static UnityManager _instance = new UnityManager();

    private UnityManager() {
    }

    public static UnityManager getInstance() {
        return _instance;
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.unity;
    }
}
