package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.PushItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each banner unit's view and load status, and shows one banner at a time in a full-width
 * strip at the top or bottom of the current Activity. Hiding detaches the banner view, so a later
 * show of the same unit attaches it again; resuming re-attaches the hidden one.
 */
public class BannerManager {
    /**
     * Volatile because HideBanner clears it on the caller's thread while ResumeBanner sets it on
     * the main thread.
     */
    public static volatile boolean isBannerShown = false;
    // pixels; 50 dp, the height both networks use
    public static int bannerHeight = 0;

    private static final Map<String, View> bannerViews = Collections.synchronizedMap(new HashMap<String, View>());
    private static final Map<String, Boolean> bannerStatus = Collections.synchronizedMap(new HashMap<String, Boolean>());

    private static int mBgColor = Color.WHITE;
    private static boolean mBottom = true;
    private static FrameLayout mContainer = null;
    private static View mCurrentView = null;
    private static Handler mHandler = null;

    private static synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public static void setBannerView(String unitId, View view) {
        bannerViews.put(unitId, view);
    }

    public static View getBannerView(String unitId) {
        return bannerViews.get(unitId);
    }

    public static void setBannerStatus(String unitId, boolean loaded) {
        bannerStatus.put(unitId, loaded);
    }

    public static boolean getBannerStatus(String unitId) {
        Boolean status = bannerStatus.get(unitId);
        return status != null && status;
    }

    /**
     * Colour and side for the banner being shown; applied at once to a banner already showing.
     */
    public static void setBannerStyle(int bgColor, boolean bottom) {
        mBgColor = bgColor;
        mBottom = bottom;
        // Only a banner still attached gets restyled, because applyStyle makes the container
        // visible and a hidden banner's container must stay GONE.
        if (mContainer != null && mCurrentView != null && mCurrentView.getParent() == mContainer) {
            applyStyle();
        }
    }

    /**
     * Called on the main thread for a view with no parent: it replaces any banner shown.
     */
    public static void addBannerView(View view, PushItem item) {
        Activity activity = AdSDKApi.GetContext();
        // The container belongs to one Activity. When the current Activity is a different one, a
        // new container is added to it and the old one is left behind.
        if (mContainer == null || mContainer.getContext() != activity) {
            mContainer = new FrameLayout(activity);
            activity.addContentView(mContainer, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Only one banner shows at a time. The replaced view leaves the container but keeps its
        // entry in bannerViews.
        mContainer.removeAllViews();
        // 50 dp rounded to the nearest pixel, e.g. density 2.75 gives 50 * 2.75 + 0.5 = 138 px.
        bannerHeight = (int) (50 * activity.getResources().getDisplayMetrics().density + 0.5f);
        mContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
        mCurrentView = view;
        applyStyle();
        isBannerShown = true;
    }

    private static void applyStyle() {
        mContainer.setBackgroundColor(mBgColor);
        // Needs mContainer already added by addContentView, whose FrameLayout params are the ones
        // read back here.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mContainer.getLayoutParams();
        lp.gravity = mBottom ? Gravity.BOTTOM : Gravity.TOP;
        mContainer.setLayoutParams(lp);
        mContainer.setVisibility(View.VISIBLE);
    }

    public static void HideBanner() {
        // Cleared at once, before the posted removal runs on the main thread.
        isBannerShown = false;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mContainer != null && mCurrentView != null && mCurrentView.getParent() == mContainer) {
                    // The view is detached rather than hidden so that a later addBannerView or
                    // ResumeBanner can add it again; a view with a parent cannot be added.
                    mContainer.removeView(mCurrentView);
                }
                if (mContainer != null) {
                    mContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void ResumeBanner() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Nothing to resume before the first show.
                if (mContainer == null || mCurrentView == null) {
                    return;
                }
                // Only a view detached by HideBanner is re-added. One still attached keeps its
                // place.
                if (mCurrentView.getParent() == null) {
                    mContainer.addView(mCurrentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight));
                }
                applyStyle();
                isBannerShown = true;
            }
        });
    }

    public static boolean isBannerShown() {
        return isBannerShown;
    }
}
