/*
 * Adapts the MoPub SDK to the BaseChannel contract for two unit kinds, interstitials (AD) and
 * rewarded videos (Video). doInitSDK starts MoPub only when the pool holds a unit for this
 * channel. On completion it installs one shared rewarded-video listener and releases mInitLatch.
 * doLoadUnit starts a thread per unit that waits on the latch and then posts the real work to the
 * handler from GetHandler. Interstitials are stored per unit id with setAdView for showAd, isReady
 * and reloadAd, while rewarded videos are addressed by unit id, and SDK events are mapped back to
 * PushItems for the BaseChannel callbacks.
 */
package com.games.gp.sdks.ad.channel.mopub;

import android.support.annotation.NonNull;

import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.share.OnResultListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class MobPubManager extends BaseChannel {
    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static MobPubManager Manager=new MobPubManager();
    /**
     * One-shot latch shared by all load threads. It is counted down only in
     * onInitializationFinished. If init never starts (no units) the count stays at 1.
     */
    private static final CountDownLatch mInitLatch = new CountDownLatch(1);

    private MobPubManager(){}

    public static MobPubManager getInstance(){
        return Manager;
    }

    @Override
    protected void doInitSDK() {
        // Runs whether or not other code has already initialized the SDK: MoPub then calls the
        // listener at once, so the rewarded listener below is installed and the latch released
        // either way.
        ArrayList<String> unitIds = new ArrayList<String>();
        // Video units are added first, so when both kinds exist the configuration below is seeded
        // with the first Video unit id.
        unitIds.addAll(PushPoolManager.findUnits(getChannel(), PushType.Video));
        unitIds.addAll(PushPoolManager.findUnits(getChannel(), PushType.AD));
        if(!unitIds.isEmpty()) {
            // The configuration takes a single ad unit id, and index 0 of the combined list is
            // used; with an empty list this branch is skipped and MoPub is never initialized here.
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(unitIds.get(0)).build();
            MoPub.initializeSdk(getActivity(), sdkConfiguration, new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    printLog(PushType.Null,"onInitializationFinished");
                    // The rewarded listener is global to MoPubRewardedVideos and resolves each
                    // event back to a PushItem by unit id; it is installed before the latch is
                    // released.
                    MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
                        @Override
                        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                            onAdLoaded(findPushItem(PushType.Video,adUnitId));
                        }

                        @Override
                        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                            onAdLoadFail(findPushItem(PushType.Video,adUnitId),errorCode.toString());
                        }

                        @Override
                        public void onRewardedVideoStarted(@NonNull String adUnitId) {
                            onAdDisplay(findPushItem(PushType.Video,adUnitId));
                        }

                        @Override
                        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                            PushItem pushItem=findPushItem(PushType.Video,adUnitId);
                            if(pushItem!=null){
                                // NO_FILL during playback is reported as no-fill, and any other
                                // code as a load failure carrying the code's name; unknown unit
                                // ids are ignored.
                                if(errorCode== MoPubErrorCode.NO_FILL){
                                    onAdNoFill(pushItem);
                                }else{
                                    onAdLoadFail(pushItem,errorCode.toString());
                                }
                            }
                        }

                        @Override
                        public void onRewardedVideoClicked(@NonNull String adUnitId) {
                            printLog(PushType.Video,"onRewardedVideoClicked:"+adUnitId);
                        }

                        @Override
                        public void onRewardedVideoClosed(@NonNull String adUnitId) {
                            // Closing a rewarded video reports the close and then requests the
                            // next video for the same unit, subject to the pool check in reloadAd.
                            PushItem pushItem=findPushItem(PushType.Video,adUnitId);
                            if(pushItem!=null){
                                onAdClose(pushItem);
                                reloadAd(pushItem);
                            }
                        }

                        @Override
                        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward moPubReward) {
                            // MoPub reports completion for a set of unit ids; only the first id
                            // the iterator yields is credited, and nothing is reported when no
                            // PushItem matches.
                            String adUnit="";
                            if(adUnitIds!=null && !adUnitIds.isEmpty()){
                                adUnit=adUnitIds.iterator().next();
                            }
                            PushItem pushItem=findPushItem(PushType.Video,adUnit);
                            if(pushItem!=null){
                                onAdCompletion(pushItem);
                            }
                        }
                    });
                    // Releasing the latch wakes every load thread blocked in waitForInitSuccess;
                    // countDown at zero has no effect, so a repeated callback changes nothing.
                    try {
                        mInitLatch.countDown();
                    }catch (Throwable e) {
                       e.printStackTrace();
                    }
                }
            });
        }
    }
    // Blocks the calling thread until SDK initialization has finished
    private void waitForInitSuccess(final OnResultListener callback){
        try {
            // The fast path skips the latch when MoPub is already up. After waiting, the result
            // re-reads isSdkInitialized instead of assuming success, and an interrupted await
            // lands in the catch and reports false.
            if (MoPub.isSdkInitialized()) {
                callback.OnResult(true, null);
            } else {
                mInitLatch.await();
                callback.OnResult(MoPub.isSdkInitialized(), null);
            }
        }catch (Exception e){
            e.printStackTrace();
            callback.OnResult(false, null);
        }
    }
    @Override
    protected boolean doLoadUnit(final PushItem _item) {
        // True for AD and Video means loading was started asynchronously, not that an ad arrived;
        // any other unit type returns false without doing any work.
        boolean validate=true;
        switch (_item.mUnitType){
            case AD:
                // The wait runs on a new thread so the caller is not blocked; the result flag is
                // ignored, so creation is posted even when init reported failure.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        waitForInitSuccess(new OnResultListener() {
                            @Override
                            public void OnResult(boolean _result, Object _object) {
                                GetHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        createScreenAd(_item);
                                    }
                                });
                            }
                        });
                    }
                }).start();
                break;
            case Video:
                createVideo(_item);
                break;
            default:
                validate=false;
                break;
        }
        return validate;
    }
    /**
     * Uses the same wait-then-post pattern as the AD branch, but creates no object: the posted
     * reloadAd asks MoPubRewardedVideos to load the unit directly.
     */
    private void createVideo(final PushItem _item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitForInitSuccess(new OnResultListener() {
                    @Override
                    public void OnResult(boolean result, Object object) {
                        GetHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                reloadAd(_item);
                            }
                        });
                    }
                });
            }
        }).start();
    }
    /**
     * Builds one interstitial and registers it under AD and the unit id, which is how showAd,
     * isReady and reloadAd find it later.
     */
    private void createScreenAd(final PushItem _item){
        MoPubInterstitial mInterstitial = new MoPubInterstitial(getActivity(), _item.mUnitId);
        setAdView(PushType.AD,_item.mUnitId,mInterstitial);
        mInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                onAdLoaded(_item);
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                onAdLoadFail(_item,errorCode.toString());
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                onAdDisplay(_item);
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                printLog(PushType.AD,"onInterstitialClicked");
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // For interstitials a dismissal counts as both close and completion, after which
                // the same object loads its next ad.
                onAdClose(_item);
                onAdCompletion(_item);
                reloadAd(_item);
            }
        });
        // The first load goes through reloadAd, so it is skipped when
        // PushPoolManager.checkCanLoadUnit refuses the unit.
        reloadAd(_item);
    }
    @Override
    public void showAd(int _scene, PushItem _item) {
        super.showAd(_scene, _item);
        // The lookup uses the item's own unit type, so only AD items find the interstitial stored
        // by createScreenAd.
        MoPubInterstitial mInterstitial = (MoPubInterstitial) getAdView(_item.mUnitType,_item.mUnitId);
        if(mInterstitial==null) {
            // No interstitial has been created for this unit yet.
            onCacheError(PushType.AD,_item);
        }else{
            mInterstitial.show();
        }
    }
    @Override
    public void showVideo(int _scene, PushItem _item) {
        super.showVideo(_scene, _item);
        // Nothing checks readiness here; the request goes straight to MoPub by unit id.
        MoPubRewardedVideos.showRewardedVideo(_item.mUnitId);
    }
    @Override
    public ChannelType getChannel() {
        return ChannelType.mopub;
    }
    @Override
    public boolean validateParam(PushType _type) {
        // No app-level id is needed, because init takes its id from the pool's unit list, so every
        // type passes.
        return true;
    }

    @Override
    public boolean isReady(PushItem _item) {
        // AD readiness comes from the stored interstitial and stays false until createScreenAd has
        // run; Video asks MoPub by unit id; other types are never ready.
        boolean isready=false;
        switch (_item.mUnitType){
            case AD:{
                MoPubInterstitial mopubAd=(MoPubInterstitial)getAdView(_item.mUnitType,_item.mUnitId);
                if(mopubAd!=null){
                    isready=mopubAd.isReady();
                }
            }
                break;
            case Video:{
                isready=MoPubRewardedVideos.hasRewardedVideo(_item.mUnitId);
            }
                break;
        }
        return isready;
    }

    @Override
    public boolean hasAdType(PushType _type) {
        boolean hasAd=false;
        switch (_type){
            case AD:
            case Video:
                hasAd=true;
                break;
        }
        return hasAd;
    }
    @Override
    public void reloadAd(PushItem _item) {
        // Loads only when the pool allows it; an AD unit whose interstitial has not been created
        // yet is skipped, and other unit types do nothing.
        if(PushPoolManager.checkCanLoadUnit(_item)) {
            switch (_item.mUnitType) {
                case AD: {
                    MoPubInterstitial mopubAd=(MoPubInterstitial)getAdView(_item.mUnitType,_item.mUnitId);
                    if(mopubAd!=null) {
                        mopubAd.load();
                    }
                }
                break;
                case Video:
                    MoPubRewardedVideos.loadRewardedVideo(_item.mUnitId);
                    break;
            }
        }
    }
}
