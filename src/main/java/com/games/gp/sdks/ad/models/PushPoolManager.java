/*
 * Keeps process-wide static registries and answers selection and eligibility queries over them: ad
 * items grouped by push type, per-channel settings, a pop mode per push type, and advance configs
 * keyed by position. Items registered through addPushItem form the pool that findNextPushItem
 * narrows by channel. It then picks from that pool either in priority order or by a weighted
 * random draw, depending on the pop mode set for the push type. An item's eligibility combines
 * PushController.isPushItemHasPlayTimeToday with its channel's isReady, both checked at query
 * time, so answers change as counts and loading state change. No query removes items, so
 * registration must come before the queries that rely on it.
 */
package com.games.gp.sdks.ad.models;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class PushPoolManager {
    /**
     * Pop mode per push type; a type with no entry falls back to 顺序 in getPopType.
     */
    private static HashMap<PushType,PopType> mPopTypes = new HashMap<>();
    /**
     * Keyed by item.mChannel, so a second config for the same channel replaces the first.
     */
    private static HashMap<ChannelType,PushChannelItem> mChannelConfig = new HashMap<>();
    /**
     * Each list keeps insertion order, which findNextPushItemQueue relies on to break ties between
     * equal priorities.
     */
    private static HashMap<PushType,ArrayList<PushItem>> mPushItemsByPushType = new HashMap<>();
    /**
     * Keyed by position, where the sign separates kinds: positive positions belong to AD and
     * negative ones to Video, as findAllAdvancePos reads them.
     */
    private static HashMap<Integer,ADAdvanceConfig> mAdvanceList = new HashMap<>();

    public static void addPushChannelConfig(PushChannelItem item) {
        mChannelConfig.put(item.mChannel, item);
    }

    public static PushChannelItem getPushChannelConfig(ChannelType type) {
        // Returns null for a channel that never had a config added.
        if (!mChannelConfig.containsKey(type)) return null;
        else return mChannelConfig.get(type);
    }

    public static void addPushItem(PushType type, PushItem item) {
        // Null items are dropped; a type's list is created on its first item, so a key exists only
        // for types that received at least one item. Adding the same item twice lists it twice.
        if (item == null) return;
        if (!mPushItemsByPushType.containsKey(type)) {
            mPushItemsByPushType.put(type,new ArrayList<PushItem>());
        }

        mPushItemsByPushType.get(type).add(item);
    }

    /**
     * Scans the lists of every push type and matches on each item's own mUnitType, not on the map
     * key. It collects unit ids for the given channel that are non-empty and pass the play-time
     * check, each once, in first-seen order; the result is empty when nothing matches.
     */
    public static ArrayList<String> findUnits(ChannelType channel, PushType type) {
        ArrayList<String> results = new ArrayList<>();
        Iterator<PushType> it = mPushItemsByPushType.keySet().iterator();
        if (it == null) return null;
        while (it.hasNext()) {
            ArrayList<PushItem> items = mPushItemsByPushType.get(it.next());
            if (items == null) continue;
            if (items.size() == 0) continue;
            for (int i = 0; i < items.size(); i++) {
                PushItem item = items.get(i);
                if (item.mChannel != channel) continue;
                if (item.mUnitType != type) continue;
                if (TextUtils.isEmpty(item.mUnitId)) continue;
                if (results.contains(item.mUnitId)) continue;
                if (!PushController.isPushItemHasPlayTimeToday(item)) continue;
                results.add(item.mUnitId);
            }
        }
        return results;
    }

    /**
     * Returns the first item with matching channel, unit type and unit id, whatever its play time
     * or readiness; returns null when none matches.
     */
    public static PushItem findPushItemByUnit(ChannelType channel, PushType type, String unit) {
        Iterator<PushType> it = mPushItemsByPushType.keySet().iterator();
        if (it == null) return null;
        while (it.hasNext()) {
            ArrayList<PushItem> items = mPushItemsByPushType.get(it.next());
            if (items == null) continue;
            if (items.size() == 0) continue;
            for (int i = 0; i < items.size(); i++) {
                PushItem item = items.get(i);
                if (item.mChannel != channel) continue;
                if (item.mUnitType != type) continue;
                if (item.mUnitId.equals(unit)) return item;
            }
        }
        return null;
    }

    public static void addAdvanceConfig(ADAdvanceConfig config) {
        mAdvanceList.put(config.position, config);
    }

    public static ADAdvanceConfig findAdvanceConfig(int position) {
        // Never returns null: an unknown position, or a null value stored for it, yields
        // ADAdvanceConfig.NOT_FOUND.
        ADAdvanceConfig ret = ADAdvanceConfig.NOT_FOUND;
        if (mAdvanceList == null) ret = ADAdvanceConfig.NOT_FOUND;
        else if (!mAdvanceList.containsKey(position)) ret = ADAdvanceConfig.NOT_FOUND;
        else {
            ret = mAdvanceList.get(position);
            if (ret == null) {
                ret = ADAdvanceConfig.NOT_FOUND;
            }
        }
        return ret;
    }

    public static ArrayList<Integer> findAllAdvancePos(PushType type) {
        ArrayList<Integer> ret = null;
        if (mAdvanceList == null) return ret;

        // Only AD and Video have positions, so any other type gets null, while those two get a
        // list that may be empty. For example, with keys 3, -2 and 0, AD gets [3], Video gets
        // [-2], and 0 belongs to neither.
        if (type != PushType.Video && type != PushType.AD) return ret;
        Iterator<Integer> it = mAdvanceList.keySet().iterator();
        ret = new ArrayList<>();
        while (it.hasNext()) {
            int pos = it.next();

            // AD positions are positive, Video positions are negative
            if ((type == PushType.AD && pos > 0) || (type == PushType.Video && pos < 0))
            {
                ret.add(pos);
            }
        }

        return ret;
    }

    // 判断是否当前的次数都用完了
    public static PushSelectResult findNextPushItem(PushType type, ChannelType _signChannel) {
        // hasData means the type has a non-empty list; isLimit means nothing was picked and no
        // item of the type has play time left; mPushItem is the pick, or null.
        PushSelectResult result = new PushSelectResult();
        result.hasData = false;
        result.isLimit = false;

        if (mPushItemsByPushType.containsKey(type)) {
            ArrayList<PushItem> items = mPushItemsByPushType.get(type);
            if (items != null && items.size() != 0) {
                // Set before any filtering, so callers can tell "type not configured" apart from
                // "configured but nothing playable right now".
                result.hasData = true;
                {
                    // Diagnostic pass: it only logs each item's validity, and the selectors below
                    // check validity again themselves.
                    PushItem tmp;
                    for (int i = 0; i < items.size(); i++) {
                        tmp = items.get(i);
                        if (!validatePushItem(tmp)) {
                            Logger.e("["+_signChannel+", "+type+"]  ["+tmp+"] NotReady...");
                        } else {
                            Logger.e("["+_signChannel+", "+type+"]  ["+tmp+"] IsReady...");
                        }
                    }
                }

                // A specific channel narrows the pool to that channel's items; if it has none, the
                // full list is kept, so an item from another channel can still be picked.
                if (_signChannel != ChannelType.Null) {
                    ArrayList<PushItem> tmps = new ArrayList<>();
                    PushItem tmp;
                    for (int i = 0; i < items.size(); i++) {
                        tmp = items.get(i);
                        if (tmp.mChannel == _signChannel) {
                            tmps.add(tmp);
                        }
                    }
                    if (tmps.size() > 0) {
                        items = tmps;
                    } else {
                        Logger.e("["+_signChannel+"] 没有可以播放的广告");
                    }
                }

                switch (getPopType(type)) {
                    case 顺序: {
                        result.mPushItem = findNextPushItemQueue(items);
                        break;
                    }
                    case 概率: {
                        result.mPushItem = findNextPushItemRate(items);
                        break;
                    }
                }

                // The play-time check here covers the type's full list, not the channel-filtered
                // one. A null pick with isLimit false therefore means some item still has play
                // time but none was valid and selectable.
                if (result.mPushItem == null) {
                    result.isLimit = !checkTodayHasAdToPlayForType(type);
                }
            }
        }

        Logger.e("["+_signChannel+", "+type+"] 条件的查找结果为 [hasData="+result.hasData+", isLimit="+result.isLimit+", pushItem="+result.mPushItem+"]");
        return result;
    }

    /**
     * Picks the valid item with the lowest mPriorityOrRate that has not reached its per-loop
     * limit. For example, with priorities 2, 1, 1 in list order, the sorted list is [1, 1, 2] and
     * the result is the first item with priority 1.
     */
    private static PushItem findNextPushItemQueue(ArrayList<PushItem> items) {
        PushItem result = null;
        ArrayList<Integer> priority = new ArrayList<>();
        HashMap<Integer,ArrayList<PushItem>> cache = new HashMap<>();
        PushItem tmp;
        boolean hasReady = false;

        for (int i = 0; i < items.size(); i++) {
            tmp = items.get(i);
            if (!validatePushItem(tmp)) continue;
            hasReady = true;
            // An item that has used its per-loop allowance is skipped but still sets hasReady,
            // which is what allows the reset below.
            if (tmp.mCurrentOneLoopTime >= tmp.mUnitMaxTimeOneLoop) continue;
            priority.add(tmp.mPriorityOrRate);

            if (!cache.containsKey(tmp.mPriorityOrRate))
            {
                cache.put(tmp.mPriorityOrRate,new ArrayList<PushItem>());
            }
            cache.get(tmp.mPriorityOrRate).add(tmp);
        }

        // Resets only when at least one item is valid and every valid item has hit its loop limit.
        // Every non-null item then gets tryNewLoop and the pool is counted again. If no item is
        // valid, there is no reset and the result is null.
        if (priority.size() == 0 && hasReady) {

            // 如果是因为广告的次数播放完了不够，那么就重复播放
            Logger.e("[重置循环次数]");
            for (int i = 0; i < items.size(); i++) {
                tmp = items.get(i);
                if (tmp == null) continue;
                tmp.tryNewLoop();
            }

            // 重新进行统计
            for (int i = 0; i < items.size(); i++) {
                tmp = items.get(i);
                if (!validatePushItem(tmp)) continue;
                if (tmp.mCurrentOneLoopTime >= tmp.mUnitMaxTimeOneLoop) continue;
                priority.add(tmp.mPriorityOrRate);

                if (!cache.containsKey(tmp.mPriorityOrRate))
                {
                    cache.put(tmp.mPriorityOrRate,new ArrayList<PushItem>());
                }
                cache.get(tmp.mPriorityOrRate).add(tmp);
            }
        }

        if (priority.size() > 0) {
            Collections.sort(priority);
            // priority holds one entry per candidate, so its smallest value is always a key in
            // cache with at least one item.
            result = cache.get(priority.get(0)).get(0);
        }

        return result;
    }

    /**
     * Weighted random pick among valid items, using mPriorityOrRate as the weight. With weights 30
     * and 70, totalRate is 100; a draw of 45 passes the first item (cumulative 30) and stops at
     * the second (cumulative 100).
     */
    private static PushItem findNextPushItemRate(ArrayList<PushItem> items) {
        PushItem result = null;

        int totalRate = 0;
        ArrayList<PushItem> queue = new ArrayList<>();
        PushItem tmp;
        for (int i = 0; i < items.size(); i++) {
            tmp = items.get(i);
            if (!validatePushItem(tmp)) continue;
            totalRate = totalRate + tmp.mPriorityOrRate;
            queue.add(tmp);
        }

        // totalRate is 0 when no item is valid or every weight is 0, and the method then returns
        // null; nextInt needs a positive bound. An item of weight 0 can never be chosen, because
        // the cumulative sum does not grow past the draw at it.
        if (totalRate > 0) {
            int _random = new Random().nextInt(totalRate);
            int tmpRate = 0;
            for (int i = 0; i < queue.size(); i++) {
                tmp = queue.get(i);
                tmpRate = tmpRate + tmp.mPriorityOrRate;
                if (_random < tmpRate) {
                    result = tmp;
                    break;
                }
            }
        }
        return result;
    }

    public static PopType getPopType(PushType type) {
        if (!mPopTypes.containsKey(type)) {
            // 顺序 is the default when setPopType was never called for the type.
            return PopType.顺序;
        } else {
            return mPopTypes.get(type);
        }
    }

    public static void setPopType(PushType pushType, PopType popType) {
        mPopTypes.put(pushType,popType);
    }

    // 检测是否还有广告
    public static boolean checkTodayHasAdToPlayForType(PushType type) {
        // True when any item of the type passes the play-time check; channel readiness is not
        // considered.
        if (!mPushItemsByPushType.containsKey(type)) {
            return false;
        } else {
            ArrayList<PushItem> items = mPushItemsByPushType.get(type);
            if (items == null) {
                return false;
            } else if (items.size() == 0) {
                return false;
            } else {
                for (int i = 0; i < items.size(); i++) {
                    if (PushController.isPushItemHasPlayTimeToday(items.get(i))) return true;
                }
                return false;
            }
        }
    }

    //  检测是否有广告已经加载好了
    public static boolean checkIsPushTypeHasReady(PushType type) {
        boolean  result = false;
        // True when any item's channel reports it ready; play time is not checked here.
        if (type == PushType.Null) return false;
        if (!mPushItemsByPushType.containsKey(type)) return false;

        ArrayList<PushItem> items = mPushItemsByPushType.get(type);

        if (items == null) return result;
        if (items.size() == 0) return result;

        for (int i = 0; i < items.size(); i++) {
            PushItem tmp = items.get(i);
            if (ChannelManager.getChannel(tmp.mChannel).isReady(tmp))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    public static ArrayList<PushItem> getReadysChannel(PushType type) {
        ArrayList<PushItem> channels = null;
        // Null for a Null type, an unknown type or an empty list. Otherwise it returns the ready
        // items in list order, which may be an empty list, without checking play time.
        if (type == PushType.Null) return channels;
        if (!mPushItemsByPushType.containsKey(type)) return channels;

        ArrayList<PushItem> items = mPushItemsByPushType.get(type);

        if (items == null) return channels;
        if (items.size() == 0) return channels;

        channels = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            PushItem tmp = items.get(i);
            if (ChannelManager.getChannel(tmp.mChannel).isReady(tmp))
            {
                channels.add(tmp);
            }
        }

        return channels;
    }

    public static boolean checkChannelCanPlay(ChannelType channelType, PushType pushType) {
        boolean  result = false;
        // True only when an item of this channel under this push type passes validatePushItem,
        // meaning it has play time and is ready.
        if (channelType == ChannelType.Null) return false;
        if (pushType == PushType.Null) return false;
        if (!mPushItemsByPushType.containsKey(pushType)) return false;

        ArrayList<PushItem> items = mPushItemsByPushType.get(pushType);

        if (items == null) return result;
        if (items.size() == 0) return result;

        for (int i = 0; i < items.size(); i++) {
            PushItem tmp = items.get(i);
            if (channelType == tmp.mChannel && validatePushItem(tmp))
            {
                result = true;
                break;
            }
        }

        return result;
    }

    public static boolean checkCanLoadUnit(PushItem pushItem) {
        boolean result = false;

        ChannelType channel = pushItem.mChannel;
        PushType type = pushItem.mUnitType;
        String unit = pushItem.mUnitId;

        // The channel must be set, support the type and accept its parameters before the pools are
        // searched.
        if (channel == ChannelType.Null) {
            return result;
        }

        if (type == PushType.Null) {
            return result;
        }

        if (!mPushItemsByPushType.containsKey(type)) {
            return result;
        }

        BaseChannel channelMgr = ChannelManager.getChannel(channel);
        if (!channelMgr.hasAdType(type)) {
            return result;
        } else {
            if (!channelMgr.validateParam(type)) {
                return result;
            }
        }

        boolean isCanLoad = false;
        boolean needLod = false;
        {
            // Searches the lists of every type for an item matching this one's channel, type and
            // unit id that still has play time. Matching is by field values, so another registered
            // item with the same identity also counts.
            Iterator<PushType> it = mPushItemsByPushType.keySet().iterator();
            if (it == null) {
                return result;
            }

            while (it.hasNext()) {
                ArrayList<PushItem> items = mPushItemsByPushType.get(it.next());
                if (items == null) {
                    continue;
                }
                if (items.size() == 0) {
                    continue;
                }
                for (int i = 0; i < items.size(); i++) {
                    PushItem item = items.get(i);
                    if (item.mChannel == channel) {
                        if (item.mUnitType == type) {
                            if (unit.equals(item.mUnitId)) {
                                if (PushController.isPushItemHasPlayTimeToday(item)) {
                                    isCanLoad = true;
                                    needLod = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (isCanLoad) {
                    break;
                }
            }
        }

        if (isCanLoad) {
            result = true;
            return result;
        }

        // Reached after the scan finds no matching item with play time, so the message records
        // that loading stops.
        if (!needLod) {
            Logger.e(channel+", "+type+" 没有可播放的次数，不继续加载");
        }

        return result;
    }

    // 所有的次数用完了不继续加载
    public static boolean checkCanLoadChannelType(ChannelType channelType, PushType pushType) {
        boolean result = false;

        if (channelType == ChannelType.Null) {
            return result;
        }

        if (pushType == PushType.Null) {
            return result;
        }

        if (!mPushItemsByPushType.containsKey(pushType)) {
            return result;
        }

        BaseChannel channelMgr = ChannelManager.getChannel(channelType);
        if (!channelMgr.hasAdType(pushType)) {
            Logger.e("["+channelType+", "+pushType+"] no this type config");
            return result;
        } else {
            if (!channelMgr.validateParam(pushType)) {
                Logger.e("["+channelType+", "+pushType+"] 参数不对");
                return result;
            }
        }

        boolean isCanLoad = false;
        boolean needLod = false;
        {
            Iterator<PushType> it = mPushItemsByPushType.keySet().iterator();
            if (it == null) {
                return result;
            }

            while (it.hasNext()) {
                ArrayList<PushItem> items = mPushItemsByPushType.get(it.next());
                if (items == null) {
                    continue;
                }
                if (items.size() == 0) {
                    continue;
                }
                for (int i = 0; i < items.size(); i++) {
                    PushItem item = items.get(i);
                    if (item.mChannel == channelType) {
                        if (item.mUnitType == pushType) {
                            // Banner items qualify without the play-time check, so banners stay
                            // loadable after their daily count is used up.
                            if (item.mUnitType == PushType.Banner || PushController.isPushItemHasPlayTimeToday(item)) {
                                isCanLoad = true;
                                needLod = true;
                                break;
                            }
                            else {
                                Logger.e("["+channelType+", "+pushType+"] 今日次数已用尽");
                            }
                        }
                    }
                }
                if (isCanLoad) {
                    break;
                }
            }
        }

        if (isCanLoad) {
            result = true;
            return result;
        }

        if (!needLod) {
            Logger.e(channelType+", "+pushType+" 没有可播放的次数，跳过");
        }

        return result;
    }

    /**
     * For the Null type, reports whether any type has been registered; otherwise reports whether
     * that type has a non-empty list.
     */
    public static boolean checkHasData(PushType type) {
        boolean result = true;
        if (type != PushType.Null) {
            if (!mPushItemsByPushType.containsKey(type)) {
                result = false;
            } else {
                ArrayList<PushItem> items = mPushItemsByPushType.get(type);
                if (items == null) {
                    result = false;
                } else if (items.size() == 0) {
                    result = false;
                }
            }
        } else {
            result = !mPushItemsByPushType.isEmpty();
        }
        return result;
    }

    private static boolean validatePushItem(PushItem item) {
        // Short-circuit order means a null item never reaches PushController, and isReady is only
        // queried for items with play time left.
        return item != null && PushController.isPushItemHasPlayTimeToday(item) && ChannelManager.getChannel(item.mChannel).isReady(item);
    }
}
