package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.games.gp.sdks.ad.AdSDKApi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each native unit's view and load status, and places the native ad being shown on the
 * current Activity. Each shown view sits alone in its own container, because a Facebook native
 * reload clears every child of the view's parent; hiding takes the container off the screen and
 * leaves the view inside it.
 */
public class NativeManager {
    private static final Map<String, View> nativeViews = Collections.synchronizedMap(new HashMap<String, View>());
    private static final Map<String, Boolean> nativeStatus = Collections.synchronizedMap(new HashMap<String, Boolean>());

    /**
     * Touched only on the main thread: by addNativeView and by the runnable HideNative posts.
     */
    private static FrameLayout mShownContainer = null;
    private static Handler mHandler = null;

    private static synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    public static void setNativeView(String unitId, View view) {
        nativeViews.put(unitId, view);
    }

    public static View getNativeView(String unitId) {
        return nativeViews.get(unitId);
    }

    public static void setNativeStatus(String unitId, boolean loaded) {
        nativeStatus.put(unitId, loaded);
    }

    public static boolean getNativeStatus(String unitId) {
        Boolean status = nativeStatus.get(unitId);
        return status != null && status;
    }

    /**
     * Called on the main thread. Shows the view with its bottom-left corner at (x, y) in pixels
     * from the bottom-left of the screen, the given height, across the rest of the width, on a
     * bgColor background. It replaces the native ad shown before.
     */
    public static void addNativeView(View view, int xOfLeftBottom, int yOfLeftBottom, int height, int bgColor) {
        // The previous container leaves the screen first, so only one native ad shows.
        removeShown();
        // The view may still sit in an earlier container. A view with a parent cannot be added
        // again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        Activity activity = AdSDKApi.GetContext();
        FrameLayout container = new FrameLayout(activity);
        container.setBackgroundColor(bgColor);
        container.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The width spans the parent less leftMargin, e.g. x = 100 on a 1080 px wide screen gives
        // 980 px.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.LEFT | Gravity.BOTTOM);
        lp.leftMargin = xOfLeftBottom;
        lp.bottomMargin = yOfLeftBottom;
        activity.addContentView(container, lp);
        mShownContainer = container;
    }

    private static void removeShown() {
        if (mShownContainer != null && mShownContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) mShownContainer.getParent()).removeView(mShownContainer);
        }
        // Cleared even when the container had no parent, so the next show starts fresh.
        mShownContainer = null;
    }

    public static void HideNative() {
        // Posted so removal runs on the main thread, where the container was added.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                removeShown();
            }
        });
    }
}
