/*
 * Drives the AdColony network as one of the channels, serving both interstitial ads and rewarded
 * videos. doInitSDK gathers the pooled unit ids as zones, configures the SDK with the GDPR flag
 * and registers one reward listener. Loading goes through requestAd, which stores each filled
 * interstitial with setAdView, keyed by unit type and zone id. isReady, showAd and showVideo read
 * that stored object back. SDK callbacks are forwarded to the base lifecycle hooks (loaded,
 * no-fill, display, close, completion, skip).
 */
package com.games.gp.sdks.ad.channel.adcolony;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;

import java.util.ArrayList;
import java.util.List;

public class AdcolonyManager extends BaseChannel {
    /**
     * Created eagerly, and the constructor is private, so every caller shares one instance and its
     * stored ad views.
     */
    private static AdcolonyManager _instance = new AdcolonyManager();

    private AdcolonyManager() {
    }

    public static AdcolonyManager getInstance() {
        return _instance;
    }

    @Override
    protected void doInitSDK() {
        String appId = getAppId();
        List<String> videoIds = PushPoolManager.findUnits(getChannel(), PushType.Video);
        List<String> adIds = PushPoolManager.findUnits(getChannel(), PushType.AD);

        // Ad zones come first and video zones after them, all in one array handed to configure.
        // With no units of either type, init returns early, so the SDK is never configured and the
        // reward listener is never registered.
        ArrayList<String> list = new ArrayList<>();
        list.addAll(adIds);
        list.addAll(videoIds);

        if (list.size() == 0) {
            return;
        }

        String[] zones = new String[list.size()];
        list.toArray(zones);
        printLog(PushType.Null, "appId == " + appId);
        printLog(PushType.Video, " 尝试加载" + videoIds.toString());
        printLog(PushType.AD, " 尝试加载" + adIds.toString());

        // The consent string and the required flag both come from the same GDPR status, giving "1"
        // and true, or "0" and false.
        AdColonyAppOptions options = new AdColonyAppOptions()
                .setGDPRConsentString(AdSDKApi.getGDPRStatus() ? "1" : "0")
                .setGDPRRequired(AdSDKApi.getGDPRStatus());

        AdColony.configure(AdSDKApi.GetContext(), options, appId, zones);

        // Rewards arrive per zone id and are matched only against Video items. A successful reward
        // counts as completion and a failed one as a skip. A zone with no matching item is
        // ignored.
        AdColony.setRewardListener(new AdColonyRewardListener() {
            public void onReward(AdColonyReward reward) {
                printLog(PushType.Video, "onReward: " + reward.getZoneID());
                PushItem find_item = findPushItem(PushType.Video, reward.getZoneID());
                if (find_item != null) {
                    if (reward.success()) {
                        onAdCompletion(find_item);
                    } else {
                        onAdSkip(find_item);
                    }
                }
            }
        });
    }

    @Override
    protected boolean doLoadUnit(PushItem item) {
        // Video and AD both load the same way. Returning false for any other type tells the caller
        // this channel did not handle the unit.
        switch (item.mUnitType) {
            case Video: {
                requestAd(item);
                return true;
            }
            case AD: {
                requestAd(item);
                return true;
            }
            default:
                return false;
        }
    }

    @Override
    public void showVideo(int position, @NonNull PushItem item) {
        // The base hook runs first. If no interstitial is stored for the unit, onCacheError is
        // reported instead of a display.
        super.showVideo(position, item);
        AdColonyInterstitial ad = (AdColonyInterstitial) getAdView(PushType.Video, item.mUnitId);
        if (ad != null) {
            ad.show();
        } else {
            onCacheError(PushType.Video, item);
        }
    }


    @Override
    public void reloadAd(PushItem item) {
        switch (item.mUnitType) {
            case Video: {
                requestAd(item);
                break;
            }
            case AD: {
                requestAd(item);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void showAd(int position, @NonNull PushItem item) {
        super.showAd(position, item);
        AdColonyInterstitial ad = (AdColonyInterstitial) getAdView(PushType.AD, item.mUnitId);
        if (ad != null) {
            ad.show();
        } else {
            onCacheError(PushType.AD, item);
        }
    }

    private void requestAd(final PushItem item) {
        // When the pool refuses the unit, nothing is requested and no load or no-fill callback
        // fires for it.
        if (PushPoolManager.checkCanLoadUnit(item)) {
            AdColony.requestInterstitial(item.mUnitId, new AdColonyInterstitialListener() {
                public void onRequestFilled(AdColonyInterstitial ad) {
                    // The ad is stored under the zone id the SDK reports, while isReady and show
                    // look it up by mUnitId, so both must be the same string.
                    setAdView(item.mUnitType, ad.getZoneID(), ad);
                    onAdLoaded(item);
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    onAdNoFill(item);
                }


                public void onOpened(AdColonyInterstitial ad) {
                    onAdDisplay(item);
                }

                // For AD units, closing also counts as completion and immediately requests the
                // next ad. Videos get completion only through the reward listener.
                public void onClosed(AdColonyInterstitial ad) {
                    onAdClose(item);
                    if (item.mUnitType == PushType.AD) {
                        onAdCompletion(item);
                        requestAd(item);
                    }
                }

                // Clearing the stored ad makes isReady false until the new request fills.
                public void onExpiring(AdColonyInterstitial ad) {
                    setAdView(item.mUnitType, ad.getZoneID(), null);
                    requestAd(item);
                }
            });
        }
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.adcolony;
    }

    @Override
    public boolean isReady(PushItem item) {
        // Ready means only that an interstitial is stored; it is not cleared after being shown or
        // closed.
        AdColonyInterstitial ad = (AdColonyInterstitial) getAdView(item.mUnitType, item.mUnitId);
        return ad != null;
    }

    @Override
    public boolean validateParam(PushType _type) {
        // The type is ignored, so every type is valid once an app id is set.
        return !TextUtils.isEmpty(getAppId());
    }

    @Override
    public boolean hasAdType(PushType type) {
        switch (type) {
            case Video:
            case AD: {
                return true;
            }
            default:
                return false;
        }
    }
}
