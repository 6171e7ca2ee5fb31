// Stand-in for Google Mobile Ads (AdMob): a banner view that loads at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdSize(AdSize size) {
    }

    public void loadAd(AdRequest request) {
        // Always loads, and throws if no listener was set, unlike AdMob.
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
    }
}
