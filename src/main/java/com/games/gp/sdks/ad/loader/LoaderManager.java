package com.games.gp.sdks.ad.loader;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Collects the items to load (in pool order) while the config is parsed, then, on the main
 * thread, inits each channel once and loads each unit (channel, unit type, unit id) once.
 */
public class LoaderManager {
    private static final List<PushItem> mItems = new ArrayList<>();
    /**
     * Keys "channel|unitType|unitId" of units already handed to loadUnit, so no unit loads twice
     * across calls.
     */
    private static final HashSet<String> mLoadedUnits = new HashSet<>();

    public static void addUnitItem(PushItem item) {
        synchronized (mItems) {
            mItems.add(item);
        }
    }

    /**
     * A channel is inited when at least one of its unit types may load; a unit loads when both
     * PushPoolManager checks allow it. Later calls load only units not loaded yet.
     */
    public static void startInit() {
        List<PushItem> items;
        synchronized (mItems) {
            // The list is copied under the lock, so addUnitItem can keep adding while channels
            // init and units load.
            items = new ArrayList<>(mItems);
        }
        // A LinkedHashSet inits each channel once, in pool order, and every channel is inited
        // before any unit loads.
        LinkedHashSet<ChannelType> channels = new LinkedHashSet<>();
        for (PushItem item : items) {
            if (PushPoolManager.checkCanLoadChannelType(item.mChannel, item.mUnitType)) {
                channels.add(item.mChannel);
            }
        }
        for (ChannelType channel : channels) {
            ChannelManager.getChannel(channel).initSDK();
        }
        for (PushItem item : items) {
            String key = item.mChannel + "|" + item.mUnitType + "|" + item.mUnitId;
            if (mLoadedUnits.contains(key)) {
                continue;
            }
            // A unit blocked now is not marked, so a later call can still load it.
            if (!PushPoolManager.checkCanLoadChannelType(item.mChannel, item.mUnitType)
                    || !PushPoolManager.checkCanLoadUnit(item)) {
                Logger.d("LoaderManager skip " + item);
                continue;
            }
            // The key is marked before loadUnit, so a unit whose type the channel rejects is not
            // tried again.
            mLoadedUnits.add(key);
            if (!ChannelManager.getChannel(item.mChannel).loadUnit(item)) {
                Logger.e("LoaderManager unit type not supported " + item);
            }
        }
    }
}
