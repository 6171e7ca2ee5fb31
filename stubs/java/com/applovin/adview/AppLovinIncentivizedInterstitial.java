// Stand-in for AppLovin: a rewarded video for a zone that preloads and plays to the end at once.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd ad;

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ad = new AppLovinAd() {
            };
            listener.adReceived(ad);
        });
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    public void show(Context context, AppLovinAdRewardListener reward, AppLovinAdVideoPlaybackListener playback,
            AppLovinAdDisplayListener display) {
        AppLovinAd shown = ad != null ? ad : new AppLovinAd() {
        };
        ad = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            display.adDisplayed(shown);
            playback.videoPlaybackBegan(shown);
            reward.userRewardVerified(shown, new HashMap<>());
            playback.videoPlaybackEnded(shown, 100.0, true);
            display.adHidden(shown);
        });
    }
}
