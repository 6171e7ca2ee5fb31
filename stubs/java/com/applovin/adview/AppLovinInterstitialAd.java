// Stand-in for AppLovin: makes interstitial dialogs that show an ad (the given one, or a new one) at once.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener listener;

            @Override
            public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
                this.listener = listener;
            }

            @Override
            public void show() {
                showAndRender(new AppLovinAd() {
                });
            }

            @Override
            public void showAndRender(AppLovinAd ad) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    listener.adDisplayed(ad);
                    listener.adHidden(ad);
                });
            }

            // The stand-in dialog fetches its ad when shown, so it is always ready.
            @Override
            public boolean isAdReadyToDisplay() {
                return true;
            }
        };
    }
}
