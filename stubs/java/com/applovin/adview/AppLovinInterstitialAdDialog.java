// Stand-in for AppLovin: an interstitial dialog.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

public interface AppLovinInterstitialAdDialog {
    void setAdDisplayListener(AppLovinAdDisplayListener listener);

    void show();

    void showAndRender(AppLovinAd ad);

    boolean isAdReadyToDisplay();
}
