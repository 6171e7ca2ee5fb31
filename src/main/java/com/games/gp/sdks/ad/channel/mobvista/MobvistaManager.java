/*
 * Wraps the Mintegral SDK as one ad channel, with one shared instance. doInitSDK starts the SDK
 * with the app id, the app key and the user's consent flag. doLoadUnit builds a reward-video or
 * interstitial handler for each unit, stores it with setAdView and calls reloadAd, which posts a
 * message to a main-looper Handler that calls load or preload on the stored handler. Listener
 * callbacks pass load, show, close, completion and skip events to the BaseChannel hooks.
 * Interstitial readiness is kept in Redis, set on load success and cleared on show; video
 * readiness is asked of the stored handler.
 */
package com.games.gp.sdks.ad.channel.mobvista;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGInterstitialHandler;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.HashMap;
import java.util.Map;

public class MobvistaManager extends BaseChannel
{
    private static MobvistaManager _instance = new MobvistaManager();
    /**
     * Message codes read by GetSelfHandler; the unit id travels in msg.obj.
     */
    private static final int MSG_REQUARE_VIDEO = 2;
    private static final int MSG_REQUARE_AD = 3;
    private static final int MSG_INIT_AD_LOGIC = 4;

    private MobvistaManager()
    {
    }

    public static MobvistaManager getInstance() { return _instance; }

    @Override
    protected void doInitSDK()
    {
        String appId = getAppId();
        String appKey = getAppKey();

        printLog(PushType.Null, "mAppId == " + appId);
        printLog(PushType.Null, "mAppKey == " + appKey);

        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // The SDK builds its own configuration map from the id and key, and init takes that map
        // with the app context.
        Map<String,String> configMap = sdk.getMTGConfigurationMap(appId, appKey);
        sdk.init(configMap, AdSDKApi.GetContext());
        // Pass the user's GDPR consent on to the SDK
        if(AdSDKApi.getGDPRStatus()){
            // Consent true sends 1 under "authority_all_info", and false sends 0.
            sdk.setUserPrivateInfoType(AdSDKApi.GetContext(), "authority_all_info", 1);
        } else {
            sdk.setUserPrivateInfoType(AdSDKApi.GetContext(), "authority_all_info", 0);
        }
    }

    @Override
    protected boolean doLoadUnit(final PushItem pushItem)
    {
        // Only Video and AD units can be built; any other type returns false and creates nothing.
        boolean isOK = true;
        switch (pushItem.mUnitType){
            case Video:
                createVideo(pushItem);
                break;
            case AD:
                createAd(pushItem);
                break;
            default:
                isOK = false;
                break;
        }
        return isOK;
    }

    private void createVideo(final PushItem pushItem)
    {
        // Each video unit id gets its own handler, later found by unit id in showVideo, isReady
        // and the load message.
        MTGRewardVideoHandler videoView = new MTGRewardVideoHandler(AdSDKApi.GetContext(), pushItem.mUnitId);
        videoView.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String placementId) {
                // Loaded is reported from onVideoLoadSuccess; onLoadSuccess only logs.
                onAdLoaded(pushItem);
            }

            @Override
            public void onLoadSuccess(String placementId) {
                printLog(PushType.Video, "onLoadSuccess: " + placementId);
            }

            @Override
            public void onVideoLoadFail(String errorMsg) {
                onAdLoadFail(pushItem, errorMsg);
            }

            @Override
            public void onShowFail(String errorMsg) {
                printLog(PushType.Video, "onShowFail: " + errorMsg);
            }

            @Override
            public void onAdShow() {
                onAdDisplay(pushItem);
            }

            @Override
            public void onAdClose(boolean isCompleteView, String RewardName, float RewardAmout) {
                // The listener's own three-argument onAdClose hides the BaseChannel method of the
                // same name, so the call must name the outer class's super to reach it.
                MobvistaManager.super.onAdClose(pushItem);
                // The SDK's complete-view flag picks the outcome: a full view reports completion,
                // and an early close reports a skip.
                if(isCompleteView){
                    onAdCompletion(pushItem);
                } else {
                    onAdSkip(pushItem);
                }
            }

            @Override
            public void onVideoAdClicked(String placementId) {
                printLog(PushType.Video, "onVideoAdClicked:" + placementId);
            }

            @Override
            public void onVideoComplete(String placementId) {
                printLog(PushType.Video, "onVideoComplete:" + placementId);
            }

            @Override
            public void onEndcardShow(String placementId) {
                printLog(PushType.Video, "onEndcardShow:" + placementId);
            }
        });
        // The view must be stored before reloadAd, because the posted message looks the view up by
        // unit id and drops the load if it is missing.
        setAdView(PushType.Video, pushItem.mUnitId, videoView);
        reloadAd(pushItem);
    }

    private void createAd(final PushItem pushItem)
    {
        HashMap<String, Object> params = new HashMap<>();
        // The interstitial handler takes its unit id through a parameter map under "unit_id".
        params.put("unit_id", pushItem.mUnitId);
        MTGInterstitialHandler interstitialHandler = new MTGInterstitialHandler(AdSDKApi.GetContext(), params);
        interstitialHandler.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialShowSuccess() {
                // Clearing the flag on show makes isReady false until the next load success sets
                // it again.
                Redis.setKey(getInterstitialReadyKey(pushItem.mUnitId), false);
                onAdDisplay(pushItem);
            }

            @Override
            public void onInterstitialShowFail(String errorMsg) {
                printLog(PushType.AD, "onInterstitialShowFail: " + errorMsg);
            }

            @Override
            public void onInterstitialLoadSuccess() {
                Redis.setKey(getInterstitialReadyKey(pushItem.mUnitId), true);
                onAdLoaded(pushItem);
            }

            @Override
            public void onInterstitialLoadFail(String errorMsg) {
                onAdLoadFail(pushItem, errorMsg);
            }

            @Override
            public void onInterstitialClosed() {
                onAdClose(pushItem);
                onAdCompletion(pushItem);
                // After a close, the next interstitial is requested at once so a later showAd
                // finds one ready.
                reloadAd(pushItem);
            }

            @Override
            public void onInterstitialAdClick() {
            }
        });
        setAdView(PushType.AD, pushItem.mUnitId, interstitialHandler);
        reloadAd(pushItem);
    }

    @Override
    public void reloadAd(PushItem pushItem)
    {
        // Loads run only when PushPoolManager.checkCanLoadUnit allows the unit; otherwise nothing
        // is posted.
        if(PushPoolManager.checkCanLoadUnit(pushItem))
        {
            // Posting to the main-looper handler means load and preload always run on the main
            // thread, whichever thread calls reloadAd.
            Message msg = new Message();
            msg.obj = pushItem.mUnitId;
            // For other unit types msg.what stays 0, which falls to the handler's default case and
            // requests no load.
            switch (pushItem.mUnitType){
                case Video:
                    msg.what = MSG_REQUARE_VIDEO;
                    break;
                case AD:
                    msg.what = MSG_REQUARE_AD;
                    break;
            }
            GetSelfHandler().sendMessage(msg);
        }
    }

    @Override
    public void showVideo(int from, final PushItem pushItem)
    {
        super.showVideo(from, pushItem);
        MTGRewardVideoHandler videoView = (MTGRewardVideoHandler) getAdView(PushType.Video, pushItem.mUnitId);
        // With no stored handler for this unit, the show is reported as a cache error.
        if(videoView == null){
            onCacheError(PushType.Video, pushItem);
        } else {
            videoView.show("1", "123");
        }
    }

    // Interstitial readiness is tracked in Redis, keyed per channel and unit
    private String getInterstitialReadyKey(String unitId){
        // For unit "u1" this gives "mobvista__AD_u1__ad_ready_key", so each unit has its own
        // readiness flag.
        return getChannel().name() + "__" + PushType.AD.name() + "_" + unitId + "__ad_ready_key";
    }

    @Override
    public void showAd(int from, PushItem pushItem) {
        super.showAd(from, pushItem);
        MTGInterstitialHandler interstitialView = (MTGInterstitialHandler) getAdView(PushType.AD, pushItem.mUnitId);
        if(interstitialView == null){
            onCacheError(PushType.AD, pushItem);
        } else {
            interstitialView.show();
        }
    }

    @Override
    public ChannelType getChannel()
    {
        return ChannelType.mobvista;
    }

    @Override
    public boolean validateParam(PushType type)
    {
        // Both the app id and the app key must be non-empty, whatever the ad type.
        return !TextUtils.isEmpty(getAppId()) && !TextUtils.isEmpty(getAppKey());
    }

    @Override
    public boolean isReady(PushItem pushItem){
        boolean isReady = false;
        switch (pushItem.mUnitType){
            case Video:
                MTGRewardVideoHandler videoView = (MTGRewardVideoHandler) getAdView(PushType.Video, pushItem.mUnitId);
                if(videoView != null){
                    isReady = videoView.isReady();
                }
                break;
            case AD:
                {
                    // A key never written, because the unit never loaded, reads as null and leaves
                    // isReady false.
                    Object obj = Redis.getKey(getInterstitialReadyKey(pushItem.mUnitId));
                    if(obj != null){
                        // The stored value is the Boolean written by the interstitial listener and
                        // is unboxed here.
                        isReady = (boolean)obj;
                    }
                }
                break;
        }
        return isReady;
    }

    @Override
    public boolean hasAdType(PushType type){
        boolean hasType = false;
        switch (type){
            case Video:
            case AD:
                hasType = true;
                break;
        }
        return hasType;
    }

    /**
     * Created on the first reloadAd by GetSelfHandler and reused after that.
     */
    private Handler mHandler = null;

    private Handler GetSelfHandler() {
        if (mHandler == null) {
            // Bound to the main looper, so messages are handled on the UI thread.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    String unitId;
                    switch (msg.what)
                    {
                        case MSG_REQUARE_VIDEO: {// load video ad
                            unitId = msg.obj.toString();
                            MTGRewardVideoHandler videoView = (MTGRewardVideoHandler) getAdView(PushType.Video, unitId);
                            // A found view is loaded and the message goes on to the default
                            // dispatch; with no view the method returns and the message is
                            // dropped.
                            if (videoView != null) {
                                videoView.load();
                                break;
                            }
                            return;
                        }
                        case MSG_REQUARE_AD: {// load interstitial ad
                            unitId = msg.obj.toString();
                            MTGInterstitialHandler interstitialView = (MTGInterstitialHandler) getAdView(PushType.AD, unitId);
                            if (interstitialView != null) {
                                // Interstitials are fetched with preload, not load.
                                interstitialView.preload();
                                break;
                            }
                            return;
                        }
                        default: {
                            break;
                        }
                    }
                    // Load messages that found a view, and unknown codes, end in the standard
                    // Handler dispatch.
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }
}
