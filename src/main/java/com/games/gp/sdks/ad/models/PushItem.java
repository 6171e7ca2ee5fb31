package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;

/**
 * One ad unit of a pool, parsed from an "ad_detail" entry of the ad config.
 */
public class PushItem {
    public ChannelType mChannel = ChannelType.Null;
    // the pool the item belongs to
    public PushType mPoolType = PushType.Null;
    // the kind of unit the channel loads and shows
    public PushType mUnitType = PushType.Null;
    // priority in a 顺序 pool (smaller first), weight in a 概率 pool
    public int mPriorityOrRate = 0;
    public String mUnitId = "";
    public int mUnitMaxTimeOneDay = 0;
    /**
     * The count played toward this limit is mCurrentOneLoopTime.
     */
    public int mUnitMaxTimeOneLoop = 0;
    // successful plays in the current loop; kept by PushController across restarts
    public int mCurrentOneLoopTime = 0;
    // set once PushController has read the stored loop count
    boolean mLoopRestored = false;

    public PushItem() {
    }

    /**
     * Starts a new loop: the loop count goes back to 0, also in the stored copy.
     */
    public void tryNewLoop() {
        // saveLoopTime also marks the item restored, so the stored count is never read back over
        // this reset.
        mCurrentOneLoopTime = 0;
        PushController.saveLoopTime(this);
    }

    @Override
    public String toString() {
        return "[" + mChannel + ", " + mPoolType + ", " + mUnitType + ", " + mUnitId + ", " + mPriorityOrRate
                + ", loop " + mCurrentOneLoopTime + "/" + mUnitMaxTimeOneLoop + ", day " + mUnitMaxTimeOneDay + "]";
    }
}
