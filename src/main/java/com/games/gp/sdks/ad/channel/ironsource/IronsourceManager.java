package com.games.gp.sdks.ad.channel.ironsource;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushType;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Channel adapter that routes ironSource rewarded video and interstitial events into the shared
 * BaseChannel callbacks. It is a single eagerly created instance, reached through getInstance.
 */
public class IronsourceManager extends BaseChannel
{
    private static IronsourceManager _instance = new IronsourceManager();

    private IronsourceManager()
    {
    }

    public static IronsourceManager getInstance()
    {
        return _instance;
    }

    @Override
    protected void doInitSDK()
    {
        // The app id is preferred; the app key is the fallback
        String appKey = getAppId();

        // An empty app id falls back to the app key, so only one of the two has to be configured.
        // validateParam still checks only the app id.
        if(TextUtils.isEmpty(appKey)){
            appKey = getAppKey();
        }

        printLog(PushType.Null, "appKey == " + appKey);
        // Both listeners are set before IronSource.init, so events raised during or right after
        // init reach them.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            /**
             * Invoked when the RewardedVideo ad view has opened.
             */
            @Override
            public void onRewardedVideoAdOpened() {
                Logger.d("Video onRewardedVideoAdOpened");
            }
            /**
             * Invoked when the RewardedVideo ad view is about to be closed.
             */
            @Override
            public void onRewardedVideoAdClosed() {
                // Video callbacks look up the PushItem by type with an empty unit id, because the
                // SDK reports no unit here. Any change in how findPushItem resolves an empty id
                // changes every callback below.
                PushItem pushItem = findPushItem(PushType.Video, "");
                onAdClose(pushItem);
                // Only the reward callback counts as a completion; a video closed before it is
                // reported as skipped, and once rewarded the show has already been reported.
                onAdSkip(pushItem);
            }

            /** Invoked when there is a change in the ad availability status.
             *
             * @param available - true when rewarded videos are available,
             *                  false when no videos are available.
             */
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                printLog(PushType.Video, "onRewardedVideoAvailabilityChanged(" + available + ")");
                PushItem pushItem = findPushItem(PushType.Video, "");
                // Availability drives the load state in both directions. A false value reports no
                // fill rather than a load failure, and it can arrive more than once.
                if(available){
                    onAdLoaded(pushItem);
                } else {
                    onAdNoFill(pushItem);
                }
            }

            /**
             * Invoked when the video ad starts playing.
             */
            @Override
            public void onRewardedVideoAdStarted() {
                PushItem pushItem = findPushItem(PushType.Video, "");
                onAdDisplay(pushItem);
            }

            /**
             * Invoked when the video ad finishes playing.
             */
            @Override
            public void onRewardedVideoAdEnded() {
                printLog(PushType.Video, "onRewardedVideoAdEnded");
            }

            /**
             * Invoked when the user completed the video and should be rewarded.
             *
             * @param placement - the Placement the user completed a video from.
             */
            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                printLog(PushType.Video, "onRewardedVideoAdRewarded(" + placement.getPlacementId() + ")");
                onAdCompletion(findPushItem(PushType.Video, ""));
            }

            /*
             * Invoked when RewardedVideo call to show a rewarded video has failed
             * *IronSourceError contains the reason for the failure.
             */
            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                printLog(PushType.Video, "onRewardedVideoAdShowFailed(" + error.getErrorCode() + ", " + error.getErrorMessage() + ")");
            }

            /*
             * Invoked when the end user clicked on the RewardedVideo ad
             */
            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                printLog(PushType.Video, "onRewardedVideoAdClicked(" + placement.getPlacementId() + ")");
            }
        });
        IronSource.setInterstitialListener(new InterstitialListener() {
            /**
             * Invoked when Interstitial Ad is ready to be shown after load function was called.
             */
            @Override
            public void onInterstitialAdReady()
            {
                // Interstitial callbacks, like the video ones, resolve the PushItem by type alone,
                // with an empty unit id.
                PushItem pushItem = findPushItem(PushType.AD, "");
                onAdLoaded(pushItem);
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error)
            {
                PushItem pushItem = findPushItem(PushType.AD, "");
                // Only the error code reaches onAdLoadFail; the message text is dropped.
                onAdLoadFail(pushItem, "" + error.getErrorCode());
            }
            /**
             * Invoked when the Interstitial ad view has opened.
             */
            @Override
            public void onInterstitialAdOpened()
            {
                PushItem pushItem = findPushItem(PushType.AD, "");
                onAdDisplay(pushItem);
            }

            @Override
            public void onInterstitialAdClosed()
            {
                PushItem pushItem = findPushItem(PushType.AD, "");
                onAdClose(pushItem);
                onAdCompletion(pushItem);
                // Closing an interstitial starts the next load, so one stays queued for the next
                // show.
                reloadAd(pushItem);
            }

            /**
             * Invoked when the Interstitial ad was displayed.
             */
            @Override
            public void onInterstitialAdShowSucceeded()
            {
                printLog(PushType.AD, "onInterstitialAdShowSucceeded");
            }

            /*
             * Invoked when the ad fails to be shown.
             * *IronSourceError contains the reason for the failure.
             */
            @Override
            public void onInterstitialAdShowFailed(IronSourceError error)
            {
                printLog(PushType.AD, "onInterstitialAdShowFailed(" + error.getErrorCode() + ", " + error.getErrorMessage() + ")");
            }

            /*
             * Invoked when end user clicked on the interstitial ad
             */
            @Override
            public void onInterstitialAdClicked()
            {
                printLog(PushType.AD, "onInterstitialAdClicked");
            }
        });

        IronSource.init(getActivity(), appKey);

        // The integration check runs only for test users, after init.
        if(Utils.isTester()){
            IntegrationHelper.validateIntegration(getActivity());
        }
    }

    @Override
    protected boolean doLoadUnit(PushItem pushItem)
    {
        // Video needs no explicit load request here, because availability arrives through
        // onRewardedVideoAvailabilityChanged. Only interstitials are requested, and any other unit
        // type is rejected.
        boolean isOK = true;
        switch (pushItem.mUnitType){
            case Video:
                break;
            case AD:
                reloadAd(pushItem);
                break;
            default:
                isOK = false;
                break;
        }
        return isOK;
    }

    @Override
    public void reloadAd(PushItem pushItem)
    {
        // Only interstitials are reloaded; for any other type this does nothing.
        switch (pushItem.mUnitType){
            case AD:
                IronSource.loadInterstitial();
                break;
            default:
                break;
        }
    }

    @Override
    public void showVideo(int from, final PushItem pushItem)
    {
        super.showVideo(from, pushItem);
        // mUnitId is passed as the ironSource placement name.
        IronSource.showRewardedVideo(pushItem.mUnitId);
    }

    @Override
    public void showAd(int from, PushItem pushItem)
    {
        super.showAd(from, pushItem);
        IronSource.showInterstitial(pushItem.mUnitId);
    }

    @Override
    public ChannelType getChannel()
    {
        return ChannelType.ironsource;
    }

    @Override
    public boolean validateParam(PushType type)
    {
        // Only the app id is required, even though init accepts the app key as a fallback.
        return !TextUtils.isEmpty(getAppId());
    }

    @Override
    public boolean isReady(PushItem pushItem){
        boolean isReady = false;
        // Unit types other than Video and AD report not ready.
        switch (pushItem.mUnitType){
            case Video:
                isReady = IronSource.isRewardedVideoAvailable();
                break;
            case AD:
                isReady = IronSource.isInterstitialReady();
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
}
