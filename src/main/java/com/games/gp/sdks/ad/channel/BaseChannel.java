package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.models.PushChannelItem;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of every ad channel. It keeps the channel's ad objects, remembers the show in progress per
 * ad type and reports its result to AdController: completion is a success; a skip, a cache error
 * or a load failure of the item being shown is a failure; close, display and no-fill report
 * nothing. Each show reports once.
 * The constructor runs while the subclass singleton is built, so it touches nothing else.
 */
public abstract class BaseChannel {

    /**
     * Position and item of one show waiting for its result.
     */
    private static class PendingShow {
        int position;
        PushItem item;

        PendingShow(int position, PushItem item) {
            this.position = position;
            this.item = item;
        }
    }

    private final HashMap<String, Object> mAdViews = new HashMap<>();
    /**
     * One pending show per ad type. A new show of the same type replaces an unreported one, and
     * that one then never reports.
     */
    private final HashMap<PushType, PendingShow> mPendingShows = new HashMap<>();
    private boolean mInited = false;
    private Handler mHandler = null;

    protected BaseChannel() {
    }

    protected abstract void doInitSDK();

    /**
     * Returns false when the channel cannot create this unit type.
     */
    protected abstract boolean doLoadUnit(PushItem item);

    public abstract void reloadAd(PushItem item);

    public abstract ChannelType getChannel();

    public abstract boolean hasAdType(PushType type);

    public abstract boolean validateParam(PushType type);

    public abstract boolean isReady(PushItem item);

    /**
     * Runs doInitSDK the first time only.
     */
    public synchronized void initSDK() {
        if (mInited) {
            return;
        }
        // Set before doInitSDK, so any later call returns at once, even if doInitSDK threw.
        mInited = true;
        printLog(PushType.Null, "init");
        doInitSDK();
    }

    public boolean loadUnit(PushItem item) {
        printLog(item.mUnitType, "load " + item);
        return doLoadUnit(item);
    }

    // ---- showing ----

    public void showAd(int position, PushItem item) {
        remember(PushType.AD, position, item);
    }

    public void showVideo(int position, PushItem item) {
        remember(PushType.Video, position, item);
    }

    protected void showBanner(int position, PushItem item) {
        remember(PushType.Banner, position, item);
    }

    /**
     * Hands colour and side to BannerManager, lets the channel attach its banner, then reports
     * success when the unit has a banner view, otherwise failure.
     */
    public void showBanner(int position, int bgColor, boolean bottom, PushItem item) {
        BannerManager.setBannerStyle(bgColor, bottom);
        showBanner(position, item);
        // Success depends only on a view being stored for the unit, not on whether it got
        // attached.
        if (BannerManager.getBannerView(item.mUnitId) != null) {
            reportSuccess(PushType.Banner);
        } else {
            reportFailed(PushType.Banner);
        }
    }

    /**
     * No channel overrides this: the unit's native view, loaded by the channel, is placed by
     * NativeManager with its bottom-left corner at (x, y).
     */
    public void showNative(int xOfLeftBottom, int yOfLeftBottom, int height, int position, int bgColor, PushItem item) {
        remember(PushType.Native, position, item);
        View view = NativeManager.getNativeView(item.mUnitId);
        if (view == null) {
            onCacheError(PushType.Native, item);
            return;
        }
        NativeManager.addNativeView(view, xOfLeftBottom, yOfLeftBottom, height, bgColor);
        reportSuccess(PushType.Native);
    }

    /**
     * Must run before any event for this show can arrive. A subclass override of a show method
     * calls super first for that reason.
     */
    private void remember(PushType type, int position, PushItem item) {
        printLog(type, "show at " + position + " " + item);
        synchronized (mPendingShows) {
            mPendingShows.put(type, new PendingShow(position, item));
        }
    }

    private PendingShow take(PushType type) {
        synchronized (mPendingShows) {
            return mPendingShows.remove(type);
        }
    }

    private void reportSuccess(PushType type) {
        // take removes the entry, so of several events for one show only the first reports. Later
        // ones find null and do nothing.
        PendingShow show = take(type);
        if (show != null) {
            printLog(type, "play success at " + show.position);
            AdController.getInstance().OnPlaySuccess(type, show.position);
        }
    }

    private void reportFailed(PushType type) {
        PendingShow show = take(type);
        if (show != null) {
            printLog(type, "play failed at " + show.position);
            AdController.getInstance().OnPlayFailed(type, show.position);
        }
    }

    // ---- events from the channels; all but onCacheError accept a null item ----

    public void onAdLoaded(PushItem item) {
        logEvent(item, "loaded");
    }

    public void onAdDisplay(PushItem item) {
        logEvent(item, "display");
    }

    public void onAdClose(PushItem item) {
        logEvent(item, "close");
    }

    public void onAdCompletion(PushItem item) {
        // With no item the type is unknown, so no show can be found.
        if (item == null) {
            return;
        }
        reportSuccess(item.mUnitType);
    }

    public void onAdSkip(PushItem item) {
        if (item == null) {
            return;
        }
        reportFailed(item.mUnitType);
    }

    public void onAdNoFill(PushItem item) {
        logEvent(item, "no fill");
    }

    private void logEvent(PushItem item, String event) {
        if (item != null) {
            printLog(item.mUnitType, event + " " + item.mUnitId);
        }
    }

    /**
     * A failure of the unit being shown ends that show; other units only log.
     */
    public void onAdLoadFail(PushItem item, String reason) {
        if (item == null) {
            return;
        }
        printLog(item.mUnitType, "load failed " + item.mUnitId + ": " + reason);
        PendingShow show;
        synchronized (mPendingShows) {
            // get, not take: the show stays pending unless the failing unit is the one being
            // shown.
            show = mPendingShows.get(item.mUnitType);
        }
        // TextUtils.equals counts two null unit ids as equal.
        if (show != null && show.item != null && TextUtils.equals(show.item.mUnitId, item.mUnitId)) {
            reportFailed(item.mUnitType);
        }
    }

    /**
     * The ad object is missing at show time; every caller passes the item being shown. The show is
     * found by the item's unit type, not by the type passed in.
     */
    public void onCacheError(PushType type, PushItem item) {
        // item must not be null here.
        printLog(item.mUnitType, "cache error");
        reportFailed(item.mUnitType);
    }

    // ---- helpers ----

    public Object getAdView(PushType type, String unitId) {
        synchronized (mAdViews) {
            // The key is the type name, "_", then the unit id, e.g. "AD_123". One unit id under
            // two types gives two entries.
            return mAdViews.get(type.name() + "_" + unitId);
        }
    }

    public void setAdView(PushType type, String unitId, Object view) {
        synchronized (mAdViews) {
            // Storing null removes the key, so getAdView returns null either way.
            if (view == null) {
                mAdViews.remove(type.name() + "_" + unitId);
            } else {
                mAdViews.put(type.name() + "_" + unitId, view);
            }
        }
    }

    public Activity getActivity() {
        return AdSDKApi.GetContext();
    }

    public String getAppId() {
        PushChannelItem config = PushPoolManager.getPushChannelConfig(getChannel());
        if (config == null) {
            // With no config for this channel the id is empty, never null from here.
            return "";
        }
        return config.mAppId;
    }

    public String getAppKey() {
        PushChannelItem config = PushPoolManager.getPushChannelConfig(getChannel());
        if (config == null) {
            return "";
        }
        return config.mAppKey;
    }

    public void printLog(PushType type, String msg) {
        Logger.d("[" + getChannel() + ", " + type + "] " + msg);
    }

    /**
     * An exact match on channel, type and unit id; an empty unit id gives the first unit of this
     * channel and type that still has plays today. May return null.
     */
    public PushItem findPushItem(PushType type, String unitId) {
        PushItem item = PushPoolManager.findPushItemByUnit(getChannel(), type, unitId);
        // The fallback applies only to an empty or null unit id. A non-empty unknown id gives
        // null.
        if (item == null && TextUtils.isEmpty(unitId)) {
            ArrayList<String> units = PushPoolManager.findUnits(getChannel(), type);
            if (units.size() > 0) {
                item = PushPoolManager.findPushItemByUnit(getChannel(), type, units.get(0));
            }
        }
        return item;
    }

    /**
     * A handler on the main looper.
     */
    public synchronized Handler GetHandler() {
        // Synchronized so concurrent first calls share one handler.
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }
}
