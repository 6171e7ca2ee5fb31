package com.games.gp.sdks.ad.channel;

/**
 * Finds the channel singleton for a ChannelType; never returns null.
 */
public class ChannelManager {

    public static BaseChannel getChannel(ChannelType type) {
        // The lookup lives in ChannelType; this only forwards to it.
        return type.Manager();
    }
}
