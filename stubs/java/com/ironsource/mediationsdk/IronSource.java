// Stand-in for IronSource: after init a rewarded video is always available and plays to its reward unless a test has the user close it early; interstitials load and show at once.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    private static RewardedVideoListener videoListener;
    private static InterstitialListener interstitialListener;
    private static volatile boolean videoAvailable;
    private static volatile boolean interstitialReady;
    // A test sets this to have the user close each rewarded video before its end, with no reward.
    public static volatile boolean userClosesEarly;

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        videoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void init(Activity activity, String appKey) {
        // Availability turns true whatever the app key.
        post(() -> {
            videoAvailable = true;
            videoListener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    public static void loadInterstitial() {
        post(() -> {
            interstitialReady = true;
            interstitialListener.onInterstitialAdReady();
        });
    }

    // The next video is ready again as soon as one closes.
    public static void showRewardedVideo(String placementName) {
        post(() -> {
            videoListener.onRewardedVideoAdOpened();
            videoListener.onRewardedVideoAdStarted();
            if (!userClosesEarly) {
                videoListener.onRewardedVideoAdEnded();
                videoListener.onRewardedVideoAdRewarded(new Placement(placementName));
            }
            videoListener.onRewardedVideoAdClosed();
            videoListener.onRewardedVideoAvailabilityChanged(true);
        });
    }

    public static void showInterstitial(String placementName) {
        // Shows even when no interstitial is ready.
        interstitialReady = false;
        post(() -> {
            interstitialListener.onInterstitialAdOpened();
            interstitialListener.onInterstitialAdShowSucceeded();
            interstitialListener.onInterstitialAdClosed();
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return videoAvailable;
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
