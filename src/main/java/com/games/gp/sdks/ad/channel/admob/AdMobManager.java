/*
 * Adapts the Google Mobile Ads SDK to the shared BaseChannel ad pipeline for four unit types:
 * interstitial, rewarded video, banner and native. doLoadUnit builds the SDK object for a PushItem
 * and stores it by unit id, with interstitial and video going through setAdView and banner and
 * native through BannerManager and NativeManager. Each object's listener is wired to the
 * BaseChannel callbacks onAdLoaded, onAdDisplay, onAdClose, onAdCompletion, onAdNoFill and
 * onAdLoadFail. Interstitial, video and native loads are posted as messages to a main-looper
 * Handler, which looks the stored object up again by unit id and calls loadAd with a request from
 * getRequest. A new banner loads at once on creation, and later banner reloads go through the same
 * handler.
 */
package com.games.gp.sdks.ad.channel.admob;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.FileUtil;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.NativeManager;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;

public class AdMobManager extends BaseChannel {
    /**
     * Message codes for the dispatchMessage switch in getSelfHandler, one per unit type; reloadAd
     * maps each PushType to its code, and each value only has to differ from the others.
     */
    private static final int MSG_LOAD_AD = 1;
    private static final int MSG_LOAD_VIDEO = 2;
    private static final int MSG_LOAD_BANNER = 4;
    private static final int MSG_LOAD_NATIVE = 5;

    /**
     * Single instance created eagerly at class load; because the constructor is private, callers
     * can reach it only through getInstance.
     */
    private static AdMobManager _instance = new AdMobManager();

    private AdMobManager() {

    }

    public static AdMobManager getInstance() {
        return _instance;
    }

    @Override
    protected void doInitSDK() {
        // An empty app id string skips both the consent setting and MobileAds.initialize.
        String admobId = getAppId();
        printLog(PushType.Null, "admobId == " + admobId);
        if (!"".equals(admobId)) {
            // Consent status is set before initialization: a true GDPR status maps to PERSONALIZED
            // and a false one to NON_PERSONALIZED.
            if (AdSDKApi.getGDPRStatus()) {
                ConsentInformation.getInstance(AdSDKApi.GetContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
            } else {
                ConsentInformation.getInstance(AdSDKApi.GetContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            }
            MobileAds.initialize(AdSDKApi.GetContext(), admobId);
        }
    }

    @Override
    protected boolean doLoadUnit(PushItem item) {
        // Returns false only for unit types other than AD, Video, Banner and Native; for those
        // four it builds the SDK object and its listener, and each create method then starts or
        // queues the first load.
        boolean result = true;
        switch (item.mUnitType) {
            case AD:
                createAd(item);
                break;
            case Video:
                createVideo(item);
                break;
            case Banner:
                createBanner(item);
                break;
            case Native:
                createNative(item);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private void createVideo(final PushItem item) {
        // The SDK's rewarded video object for this activity is stored under the unit id so that
        // showVideo, isReady and the handler can find it later; the unit id itself is supplied
        // only at load time.
        RewardedVideoAd videoView = MobileAds.getRewardedVideoAdInstance(getActivity());
        setAdView(PushType.Video, item.mUnitId, videoView);
        videoView.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                AdMobManager.this.onAdLoaded(item);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                AdMobManager.this.onAdDisplay(item);
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Closing reports the close and immediately queues the next load, so a video is
                // cached again for the following show. Completion comes only from onRewarded, so
                // closing before the reward yields a close without a completion.
                AdMobManager.this.onAdClose(item);
                AdMobManager.this.reloadAd(item);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                AdMobManager.this.onAdCompletion(item);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // ERROR_CODE_NO_FILL goes to onAdNoFill; any other code is passed to onAdLoadFail
                // as a decimal string, e.g. code 2 becomes "2".
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
                    AdMobManager.this.onAdNoFill(item);
                else
                    AdMobManager.this.onAdLoadFail(item, errorCode+"");
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });
		// The first load goes through reloadAd, so it is subject to
		// PushPoolManager.checkCanLoadUnit and runs later on the main looper.
		reloadAd(item);
    }

    private void createAd( final PushItem item) {
        // Interstitials are built from AdSDKApi.GetContext(), whereas banner, video and native use
        // getActivity().
        InterstitialAd interstitialAd = new InterstitialAd(AdSDKApi.GetContext());
        setAdView(PushType.AD, item.mUnitId, interstitialAd);
        interstitialAd.setAdUnitId(item.mUnitId);
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                // For interstitials, closing counts as completion: the close, the completion and
                // the next load are all fired from onAdClosed, in that order.
                AdMobManager.this.onAdClose(item);
                AdMobManager.this.onAdCompletion(item);
                AdMobManager.this.reloadAd(item);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
                    AdMobManager.this.onAdNoFill(item);
                else
                    AdMobManager.this.onAdLoadFail(item, errorCode+"");
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
                AdMobManager.this.onAdLoaded(item);
            }

            @Override
            public void onAdOpened() {
                AdMobManager.this.onAdDisplay(item);
            }
        };
        interstitialAd.setAdListener(adListener);
        reloadAd(item);
    }

    private AdView createBanner(final PushItem item) {
        // Banner creation loads immediately rather than through reloadAd, so this first load does
        // not consult checkCanLoadUnit; the view is registered with BannerManager, where
        // showBanner and the handler read it by unit id.
        AdView adView = new AdView(this.getActivity());
        adView.setAdUnitId(item.mUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
                    AdMobManager.this.onAdNoFill(item);
                else
                    AdMobManager.this.onAdLoadFail(item, errorCode+"");
                // This BannerManager load flag is what isReady checks for banners; a failure sets
                // it false after reporting, and a successful load sets it true.
                BannerManager.setBannerStatus(item.mUnitId, false);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                AdMobManager.super.onAdLoaded(item);
                BannerManager.setBannerStatus(item.mUnitId, true);
            }

            @Override
            public void onAdClicked(){

            }

            @Override
            public void onAdImpression() {
                // Impressions are only logged and are not forwarded to any BaseChannel callback.
                AdMobManager.this.printLog(PushType.Banner, "onAdImpression");
            }
        });
        // Width follows the full width of the container and height is fixed at 50 dp.
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 50));
        adView.loadAd(this.getRequest());
        BannerManager.setBannerView(item.mUnitId, adView);
        // The returned view is used by showBanner when no banner had been registered for the unit
        // yet.
        return adView;
    }

    private void createNative(final PushItem item){
        // The layout and, later, its child views are looked up by resource name through
        // Utils.getId, so the host app has to provide a layout named admob_native_ad_unit with the
        // ids used in populateUnifiedNativeAdView.
        final UnifiedNativeAdView adView = (UnifiedNativeAdView) getActivity().getLayoutInflater().inflate(Utils.getId(getActivity(), "admob_native_ad_unit", "layout"), null);

        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), item.mUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // On load, the flag read by isReady becomes true, and the fresh ad's assets are
                // bound into the single inflated view that NativeManager holds for this unit id.
                AdMobManager.this.onAdLoaded(item);
                NativeManager.setNativeStatus(item.mUnitId, true);

                if (adView != null) {
                    populateUnifiedNativeAdView(unifiedNativeAd, adView);
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Every native failure, including no-fill, is reported through onAdLoadFail and
                // clears the ready flag.
                AdMobManager.this.onAdLoadFail(item, errorCode+"");
                NativeManager.setNativeStatus(item.mUnitId, false);
            }
        }).build();

        // The AdLoader is stored as the view's tag, which is how the MSG_LOAD_NATIVE branch of the
        // handler recovers it from only the unit id. The view has to be registered first, or the
        // handler returns without loading.
        NativeManager.setNativeView(item.mUnitId, adView);
        adView.setTag(adLoader);
        // This first load is posted directly rather than through reloadAd, so it does not consult
        // PushPoolManager.checkCanLoadUnit.
        Message msg = new Message();
        msg.what = MSG_LOAD_NATIVE;
        msg.obj = item.mUnitId;
        getSelfHandler().sendMessage(msg);
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // Set the media view.
        MediaView mediaView = adView.findViewById(Utils.getId(getActivity(), "native_ad_media", "id"));
        adView.setMediaView(mediaView);
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(Utils.getId(getActivity(), "ad_headline", "id")));
        adView.setBodyView(adView.findViewById(Utils.getId(getActivity(), "ad_body", "id")));
        adView.setCallToActionView(adView.findViewById(Utils.getId(getActivity(), "ad_call_to_action", "id")));
        adView.setIconView(adView.findViewById(Utils.getId(getActivity(), "ad_app_icon", "id")));
        adView.setPriceView(adView.findViewById(Utils.getId(getActivity(), "ad_price", "id")));
        adView.setStarRatingView(adView.findViewById(Utils.getId(getActivity(), "ad_stars", "id")));
        adView.setStoreView(adView.findViewById(Utils.getId(getActivity(), "ad_store", "id")));
        adView.setAdvertiserView(adView.findViewById(Utils.getId(getActivity(), "ad_advertiser", "id")));

        // The headline is guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        Logger.e("nativeAd.getBody()="+nativeAd.getBody());
        // Missing text assets and a missing rating are hidden with INVISIBLE, which keeps their
        // space in the layout, while a missing icon uses GONE and frees its space. Each present
        // asset is set VISIBLE again because the same view is repopulated on later loads.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        Logger.e("nativeAd.getCallToAction()="+nativeAd.getCallToAction());
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        Logger.e("nativeAd.getIcon()="+nativeAd.getIcon());
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        Logger.e("nativeAd.getPrice()="+nativeAd.getPrice());
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        Logger.e("nativeAd.getStore()="+nativeAd.getStore());
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        Logger.e("nativeAd.getStarRating()="+nativeAd.getStarRating());
        // The rating arrives as a Double and is narrowed to float for the RatingBar, e.g. 4.5
        // becomes 4.5f.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        Logger.e("nativeAd.getAdvertiser()="+nativeAd.getAdvertiser());
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
        }

        // This method call assigns the {@link UnifiedNativeAd} object to the {@link UnifiedNativeAdView},
        // allowing the SDK to record impressions and route click events.
        adView.setNativeAd(nativeAd);
    }

    @Override
    public void showVideo(int position, PushItem item) {
        super.showVideo(position, item);
        // After the base class handles the show, a missing video object is reported through
        // onCacheError; an existing one is shown without an isLoaded check here.
        RewardedVideoAd videoView = (RewardedVideoAd) getAdView(PushType.Video, item.mUnitId);
        if (videoView == null) {
            onCacheError(PushType.Video, item);
        } else {
            videoView.show();
            // The name of the mediation adapter that served the ad is sent to analytics, or "none"
            // when the SDK returns null; any exception from this reporting is printed and does not
            // affect the show.
            try {
                String adapter = videoView.getMediationAdapterClassName();
                if (adapter == null)
                    adapter = "none";
                FirebaseAnalystics.Send("admob-video-media", adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reloadAd(PushItem item) {
        // When PushPoolManager.checkCanLoadUnit refuses the unit, nothing is queued. Otherwise the
        // message carries the unit id and the code for its type, and the actual load happens in
        // the handler on the main looper.
        if (!PushPoolManager.checkCanLoadUnit(item)) {
        } else {
            Message msg = new Message();
            msg.obj = item.mUnitId;
            switch (item.mUnitType) {
                case AD:
				{
					msg.what = MSG_LOAD_AD;
                    break;
				}
                case Video:
				{
					msg.what = MSG_LOAD_VIDEO;
                    break;
				}
                case Banner: {
                    msg.what = MSG_LOAD_BANNER;
                    break;
                }
                case Native: {
                    msg.what = MSG_LOAD_NATIVE;
                    break;
                }
                default: {
                    break;
                }
            }
            getSelfHandler().sendMessage(msg);
        }
    }

    @Override
    public void showAd(int position, PushItem item) {
        super.showAd(position, item);
        InterstitialAd adView = (InterstitialAd) getAdView(PushType.AD, item.mUnitId);
        // A missing interstitial is reported through onCacheError.
        if (adView == null) {
            onCacheError(PushType.AD, item);
        } else {
            // The interstitial is shown only when it reports isLoaded; otherwise nothing is shown
            // and no callback fires from this method.
            if (adView.isLoaded()) {
                adView.show();
                try {
                    String adapter = adView.getMediationAdapterClassName();
                    if (adapter == null)
                        adapter = "none";
                    FirebaseAnalystics.Send("admob-screen-media", adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void showBanner(int position, PushItem item) {
        super.showBanner(position, item);
        AdView adView = (AdView) BannerManager.getBannerView(item.mUnitId);
        // A banner missing from BannerManager is created on demand, which also starts its load. It
        // is attached only when it has no parent, so repeated calls do not add it twice.
        if (adView == null) {
            adView = createBanner(item);
        }
        if (adView.getParent() == null) {
            BannerManager.addBannerView(adView, item);
            adView.requestFocus();
        }
    }

    @Override
    public ChannelType getChannel() {
        return ChannelType.admob;
    }

    @Override
    public boolean hasAdType(PushType type) {
        // The four supported types match the cases handled in doLoadUnit, isReady and reloadAd.
        boolean result = true;
        switch (type) {
            case AD:
            case Video:
            case Banner:
            case Native:
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public boolean validateParam(PushType type) {
        // Validity depends only on the app id, not on the type asked about.
        return !TextUtils.isEmpty(getAppId());
    }

    @Override
    public boolean isReady(PushItem item) {
        // Interstitial and video readiness comes from isLoaded on the stored SDK object. A banner
        // needs both a registered view and a true load flag, and a native unit needs a registered
        // view and then reports its flag. Any other type, or a missing object, gives false.
        boolean result = false;
        switch (item.mUnitType) {
            case AD:
                InterstitialAd interAdView = (InterstitialAd) getAdView(item.mUnitType, item.mUnitId);
                if (interAdView != null)
                    result = interAdView.isLoaded();
                break;
            case Video:
                RewardedVideoAd videoView = (RewardedVideoAd) getAdView(item.mUnitType, item.mUnitId);
                if (videoView != null)
                    result = videoView.isLoaded();
                break;
            case Banner:
                View bannerView = BannerManager.getBannerView(item.mUnitId);
                boolean loadStatus =  BannerManager.getBannerStatus(item.mUnitId);
                if (bannerView != null && loadStatus) {
                    result =  true;
                } else {
                    result =  false;
                }
                break;

            case Native:
                UnifiedNativeAdView nativeView = (UnifiedNativeAdView) NativeManager.getNativeView(item.mUnitId);
                if (nativeView != null)
                    result = NativeManager.getNativeStatus(item.mUnitId);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private AdRequest getRequest() {
        // A fresh request is built for each load. If a file exists at the path resolved through
        // Sysgetter.getSDCardPathOnly, its trimmed contents are added as a test device id; a
        // missing or empty file, or any exception while reading, leaves a plain request.
        String testDeviceId = "";
        try {
            String filePath = ".aa/aa/aa/admob.txt";
            filePath = Sysgetter.getSDCardPathOnly(filePath);
            File file = new File(filePath);
            if (file.exists())
                testDeviceId = FileUtil.readFile(file);
        } catch (Exception e) {

        }
        AdRequest.Builder builder = new AdRequest.Builder();
        if (!TextUtils.isEmpty(testDeviceId))
            builder.addTestDevice(testDeviceId.trim());
        return builder.build();
    }

    /**
     * The handler is created lazily on first use and bound to the main looper, so every queued
     * load, and the loadAd call it makes, runs on the main thread.
     */
    private Handler mHandler = null;
    private Handler getSelfHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    String adId;
                    switch (msg.what) {
                        case MSG_LOAD_AD: {
                            adId = msg.obj.toString();
                            InterstitialAd adView = (InterstitialAd) AdMobManager.this.getAdView(PushType.AD, adId);
                            if (adView == null) {
                                return;
                            }
                            adView.loadAd(getRequest());
                            break;
                        }
                        case MSG_LOAD_VIDEO: {
                            String videoId = msg.obj.toString();
                            RewardedVideoAd videoView = (RewardedVideoAd) AdMobManager.this.getAdView(PushType.Video, videoId);
                            if (videoView == null) {
                                return;
                            }
                            // Rewarded video takes the unit id on every loadAd call, because the
                            // object itself was never given one.
                            videoView.loadAd(videoId, getRequest());
                            break;
                        }
                        case MSG_LOAD_BANNER: {
                            AdView adView = (AdView) BannerManager.getBannerView(msg.obj.toString());
                            if (adView != null) {
                                adView.loadAd(getRequest());
                            }
                            break;
                        }
                        case MSG_LOAD_NATIVE: {
                            adId = msg.obj.toString();
                            UnifiedNativeAdView nativeView = (UnifiedNativeAdView) NativeManager.getNativeView(adId);
                            if (nativeView == null) {
                                return;
                            }
                            AdLoader adLoader = (AdLoader)nativeView.getTag();
                            if (adLoader == null) {
                                return;
                            }
                            adLoader.loadAd(getRequest());
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // After a load branch, the normal Handler dispatch still runs for the message.
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }
}
