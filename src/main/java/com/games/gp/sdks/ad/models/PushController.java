package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.util.DataCenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Play counters and cooldowns. Daily counts (per position and per item) and loop counts are kept
 * in the DataCenter preferences, so they hold across restarts; daily counts start again at local
 * midnight. A daily maximum of 0 or below means no cap.
 */
public class PushController {
    private static final int MAX_CONFIG_RELOADS = 3;

    private static int mVideoRevert2ADCDTime = 0;
    private static long mLastVideoToAdTime = 0;
    private static long mLastVideoAutoConvertToADTime = 0;
    /**
     * These values live only in memory and start from 0 on each launch; a timestamp of 0 means the
     * event has not happened yet.
     */
    private static int mConfigReloadTimes = 0;

    private static String today() {
        // The Locale.US pattern keeps the stored day in ASCII digits whatever the device locale
        // is, so it compares as a plain string.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private static String itemKey(PushItem item) {
        // Stored counts follow pool, channel, unit type and unit id; two items equal in all four
        // share their counts.
        return item.mPoolType + "|" + item.mChannel + "|" + item.mUnitType + "|" + item.mUnitId;
    }

    /**
     * A daily count is stored as "yyyyMMdd|count"; a value of another day counts as 0.
     */
    static int getTodayCount(String key) {
        String val = DataCenter.GetStringFromSp(key, "");
        String prefix = today() + "|";
        // For example, today's "yyyyMMdd|4" gives 4. A value from an earlier day gives 0 and is
        // only replaced on the next add.
        if (val == null || !val.startsWith(prefix)) {
            return 0;
        }
        try {
            // A count that does not parse reads as 0 rather than failing the check.
            return Integer.parseInt(val.substring(prefix.length()));
        } catch (Exception e) {
            return 0;
        }
    }

    static void addTodayCount(String key) {
        // On the first play of a new day the stale value reads as 0, so the stored count restarts
        // at 1.
        int count = getTodayCount(key) + 1;
        DataCenter.SetStringToSp(key, today() + "|" + count);
    }

    /**
     * The loop count of an item is read from the preferences the first time the item is checked.
     */
    private static void restoreLoopTime(PushItem item) {
        // The stored value is read at most once per object, and saveLoopTime also sets the flag,
        // so a later restore never overwrites a newer in-memory count.
        if (item.mLoopRestored) {
            return;
        }
        item.mLoopRestored = true;
        item.mCurrentOneLoopTime = DataCenter.GetIntFromSp("push_loop_times_" + itemKey(item), 0);
    }

    static void saveLoopTime(PushItem item) {
        item.mLoopRestored = true;
        DataCenter.SetIntToSp("push_loop_times_" + itemKey(item), item.mCurrentOneLoopTime);
    }

    public static int getAdPlayedTimesToDayAtPosition(int pos) {
        return getTodayCount("push_pos_times_" + pos);
    }

    /**
     * Counts a successful play for today at the position and for the item, and one play of the
     * item's current loop.
     */
    public static void addPlaySuccessTimesToDay(int pos, PushItem item) {
        // The position is counted even when the item is null.
        addTodayCount("push_pos_times_" + pos);
        if (item == null) {
            return;
        }
        addTodayCount("push_item_times_" + itemKey(item));
        // Restoring first makes the increment build on the stored count instead of on 0.
        restoreLoopTime(item);
        item.mCurrentOneLoopTime++;
        saveLoopTime(item);
    }

    public static int getPushItemAlreadyPlayTimesToday(PushItem item) {
        return getTodayCount("push_item_times_" + itemKey(item));
    }

    public static boolean isPushItemHasPlayTimeToday(PushItem item) {
        restoreLoopTime(item);
        if (item.mUnitMaxTimeOneDay <= 0) {
            return true;
        }
        return getPushItemAlreadyPlayTimesToday(item) < item.mUnitMaxTimeOneDay;
    }

    /**
     * Cooldown, in ms, after a video position was served by an interstitial.
     */
    public static void setVideoRevert2ADCDTime(int ms) {
        mVideoRevert2ADCDTime = ms;
    }

    public static void setLastVideoToAdTime() {
        mLastVideoToAdTime = System.currentTimeMillis();
    }

    /**
     * Remaining cooldown in ms, 0 when none.
     */
    public static long getNextRevert2AdTimeRemain() {
        // 0 means no video position has been served by an interstitial since launch.
        if (mLastVideoToAdTime == 0) {
            return 0;
        }
        // For example, a last time of 10000 ms with a 30000 ms cooldown leaves 25000 ms at 15000
        // ms.
        long remain = mLastVideoToAdTime + mVideoRevert2ADCDTime - System.currentTimeMillis();
        return remain > 0 ? remain : 0;
    }

    /**
     * The automatic video to interstitial fallback uses the same cooldown.
     */
    public static boolean canAutoConvertVideoToAD() {
        if (mLastVideoAutoConvertToADTime == 0) {
            return true;
        }
        // This path measures from its own timestamp, not from mLastVideoToAdTime.
        return System.currentTimeMillis() - mLastVideoAutoConvertToADTime >= mVideoRevert2ADCDTime;
    }

    public static void setLastVideoAutoConvertToADTime() {
        mLastVideoAutoConvertToADTime = System.currentTimeMillis();
    }

    public static boolean canReloadConfig() {
        // At most three reloads in each process.
        return mConfigReloadTimes < MAX_CONFIG_RELOADS;
    }

    /**
     * Runs on the main looper, so the reload goes to a new thread.
     */
    public static void tryReloadAdConfig() {
        // The count goes up before the thread starts, so a failed reload still uses one of the
        // three.
        mConfigReloadTimes++;
        Logger.d("tryReloadAdConfig " + mConfigReloadTimes);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().loadNetData();
            }
        }).start();
    }
}
