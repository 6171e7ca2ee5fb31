package com.games.gp.sdks.ad.channel;

import java.util.HashMap;

/**
 * A small in-memory key store shared by the channels. A missing key, or one set to null, gives
 * null.
 */
public class Redis {
    /**
     * One map for every channel. The synchronized methods serialize all access to it.
     */
    private static final HashMap<String, Object> mValues = new HashMap<>();

    public static synchronized void setKey(String key, Object value) {
        mValues.put(key, value);
    }

    public static synchronized Object getKey(String key) {
        return mValues.get(key);
    }
}
