/*
 * Runs the Facebook Audience Network channel for the ad SDK: it builds, loads and shows
 * interstitial, rewarded video, banner and native ads, and turns each SDK callback into the
 * matching BaseChannel event for the PushItem. Interstitial and video objects are stored with
 * setAdView and fetched with getAdView; banners live in BannerManager; native views live in
 * NativeManager, with their NativeAd kept in the view's tag. Every load request becomes a message
 * to one main-looper handler, so the SDK loadAd calls run on the main thread after the current
 * call returns. Closing or dismissing a full-screen ad calls reloadAd, which queues the next load;
 * a native reload destroys the old view and builds a new one.
 */
package com.games.gp.sdks.ad.channel.fb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.NativeManager;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FacebookManager extends BaseChannel{
	/**
	 * Message codes for the handler. Each one carries the unit id in obj, except
	 * MSG_RELOAD_NATIVE, which carries the whole PushItem so that createNative can rebuild from
	 * it.
	 */
	private static final int MSG_LOAD_AD = 1;
	private static final int MSG_LOAD_BANNER = 2;
	private static final int MSG_LOAD_VIDEO = 4;
	private static final int MSG_LOAD_NATIVE = 5;
	private static final int MSG_RELOAD_NATIVE = 6;
	
	/**
	 * Created eagerly, and the constructor is private, so every caller shares this one instance
	 * and its handler.
	 */
	private static FacebookManager _instance = new FacebookManager();
	
	public static FacebookManager getInstance(){
		return _instance;
	}
	
	private FacebookManager(){
	}	
	
	
	/**
	 * Stays null until the first GetSelfHandler call creates it.
	 */
	private Handler mHandler = null;	
	
	// A marker file on the SD card switches this device into FB test mode
	@Override
	protected void doInitSDK(){
		// Stays false if the path lookup or the exists check throws, so any failure there takes
		// the branch that clears the test devices.
		boolean isFileExist = false;
		try{
			String filepath = ".aa/aa/aa/fb.txt";
			filepath = Sysgetter.getSDCardPathOnly(filepath);
			File file = new File(filepath);
			if(file.exists()){
				isFileExist = true;
			}
		}
		catch(Exception ex){
		}
		if(isFileExist){
			AdSettings.isTestMode(AdSDKApi.GetContext());
			ArrayList<String> list = new ArrayList<String>();
			SharedPreferences preferences = 
					AdSDKApi.GetContext()
					.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE);
			// Falls back to an empty string when no hash is stored, and that trimmed value is
			// still added to the list.
			String deviceID = preferences.getString("deviceIdHash", "");
			list.add(deviceID.trim());
			Logger.e("add to test devices: " + deviceID.trim());
			AdSettings.addTestDevices(list);
		}
		else{
			AdSettings.clearTestDevices();
		}
	}
	
	@Override
	public ChannelType getChannel(){
		return ChannelType.facebook;
	}
	
	@Override
	public boolean hasAdType(PushType type){
		// Only these four types are supported; any other type reaches the return false below.
		switch(type){
		case AD:
		case Video:
		case Native:
		case Banner:
			return true;
		}
		return false;
	}
	
	// The channel is only usable when the Facebook app is installed
	@Override
	public boolean validateParam(PushType _type) {
		// The PushType argument is ignored, so the answer is the same for every ad type.
		return Tools.isInstall(AdSDKApi.GetContext(), "com.facebook.katana");
	}

	@Override
	public boolean isReady(PushItem item) {
		// Interstitial and video readiness comes from the SDK object's own loaded flag. A banner
		// needs both a registered view and a true status. A native ad needs a view, and its status
		// is read only when one exists.
		boolean ret = false;
		switch(item.mUnitType){
		case AD:{
				InterstitialAd ad = (InterstitialAd)this.getAdView(item.mUnitType, item.mUnitId);
				if(ad != null){
					ret = ad.isAdLoaded();
				}
			}
			break;
		case Video:{
				RewardedVideoAd videoAd = 
						(RewardedVideoAd)this.getAdView(item.mUnitType, item.mUnitId);
				if(videoAd != null){
					ret = videoAd.isAdLoaded();
				}
			}
			break;
		case Banner:{
				View adView = BannerManager.getBannerView(item.mUnitId);
				boolean isReady = BannerManager.getBannerStatus(item.mUnitId);
				if(adView != null && isReady){
					ret = true;
				}
			}
			break;
		case Native:{
				View adView = NativeManager.getNativeView(item.mUnitId);
				if(adView != null){
					ret = NativeManager.getNativeStatus(item.mUnitId);
				}
			}
			break;
		}
		return ret;
	}	
	
	@Override
	protected boolean doLoadUnit(final PushItem item) {
		// True means creation and a queued load have started, not that an ad is loaded;
		// unsupported types return false.
		boolean ret = true;
		switch(item.mUnitType){
		case AD:
			this.createAd(item);
			break;
		case Video:
			this.createVideo(item);
			break;
		case Banner:
			this.createBanner(item);
			break;
		case Native:
			this.createNative(item);
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}
	
	private void createVideo(final PushItem item){
		RewardedVideoAd rewardedVideoAd = 
				new RewardedVideoAd(this.getActivity(), item.mUnitId);
		// Registered before any load is queued, because the MSG_LOAD_VIDEO handler finds the
		// object by type and unit id.
		this.setAdView(PushType.Video, item.mUnitId, rewardedVideoAd);
		rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					// No-fill is reported on its own path; every other error passes its numeric
					// code as a string.
					if(AdError.NO_FILL.getErrorCode() == error.getErrorCode()){
						FacebookManager.this.onAdNoFill(item);
					}
					else{
						FacebookManager.this.onAdLoadFail(item, ""+error.getErrorCode());
					}
				}

				@Override
				public void onAdLoaded(Ad ad) {
					// The qualified super call is required because this anonymous listener
					// declares its own onAdLoaded(Ad), which hides the outer onAdLoaded(PushItem)
					// from a plain call.
					FacebookManager.super.onAdLoaded(item);
				}

				@Override
				public void onAdClicked(Ad ad) {
					
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					// For video, the SDK's impression log is the point where a display is
					// reported.
					FacebookManager.this.onAdDisplay(item);
				}

				@Override
				public void onRewardedVideoCompleted() {
					FacebookManager.this.onAdCompletion(item);
				}

				@Override
				public void onRewardedVideoClosed() {
					FacebookManager.this.onAdClose(item);
					// The next load waits 1000 ms after the close, while the interstitial reloads
					// as soon as it is dismissed.
					FacebookManager.this.GetSelfHandler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							FacebookManager.this.reloadAd(item);
						}
					}, 1000);
				}
		});
		this.reloadAd(item);
	}
	
	private void createAd(final PushItem item){
		// Uses the SDK-wide context, while video and native ads are built with the activity.
		InterstitialAd adView = new InterstitialAd(
				AdSDKApi.GetContext(), item.mUnitId);
		this.setAdView(PushType.AD, item.mUnitId, adView);
		adView.setAdListener(new InterstitialAdListener() {
			
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				FacebookManager.this.onAdDisplay(item);
			}
			
			@Override
			public void onInterstitialDismissed(Ad ad) {
				// A dismissal counts as both a close and a completion, and the next load is queued
				// immediately.
				FacebookManager.this.onAdClose(item);
				FacebookManager.this.onAdCompletion(item);
				FacebookManager.this.reloadAd(item);
			}
			
			@Override
			public void onError(Ad ad, AdError error) {
				if(AdError.NO_FILL.getErrorCode() == error.getErrorCode()){
					FacebookManager.this.onAdNoFill(item);
				}
				else{
					FacebookManager.this.onAdLoadFail(item, ""+error.getErrorCode());
				}
			}
			
			@Override
			public void onAdLoaded(Ad ad) {
				FacebookManager.super.onAdLoaded(item);
			}
			
			@Override
			public void onAdClicked(Ad ad) {
				
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				
			}
		});
		this.reloadAd(item);
	}
	
	private AdView createBanner(final PushItem item){
		// Fixed at the SDK's 50dp banner height.
		final AdView adView = new AdView(
				AdSDKApi.GetContext(), item.mUnitId, AdSize.BANNER_HEIGHT_50);
		adView.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				// Banner errors pass the SDK message text, and no-fill is not reported separately.
				FacebookManager.this.onAdLoadFail(item, error.getErrorMessage());
				BannerManager.setBannerStatus(item.mUnitId, false);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				FacebookManager.super.onAdLoaded(item);
				adView.forceLayout();
				BannerManager.setBannerStatus(item.mUnitId, true);
			}

			@Override
			public void onAdClicked(Ad ad) {
				
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				FacebookManager.this.printLog(PushType.Banner, "onAdImpression:" + ad.getPlacementId());
			}
			
		});
		// Registered before loadAd so that showBanner and MSG_LOAD_BANNER can find it; the return
		// value lets showBanner attach it straight away.
		BannerManager.setBannerView(item.mUnitId, adView);
		adView.loadAd();
		return adView;
	}
	
	private View createNative(final PushItem item){
		LayoutInflater inflater =
				this.getActivity()
					.getLayoutInflater();
		// The layout and the child ids are looked up by resource name, and the view is inflated
		// without a parent.
		final View adView = inflater.inflate(
				Utils.getId(this.getActivity(), "fb_native_ad_unit", "layout"), null, false);
		final LinearLayout adChoicesContainer = (LinearLayout)adView.findViewById(
				Utils.getId(this.getActivity(), "ad_choices_container", "id"));
		final NativeAd nativeAd = new NativeAd(this.getActivity(), item.mUnitId);
		nativeAd.setAdListener(new NativeAdListener() {

			@Override
			public void onMediaDownloaded(Ad ad) {
				
			}

			@Override
			public void onError(Ad ad, AdError error) {
				FacebookManager.this.onAdLoadFail(item, error.getErrorMessage());
				NativeManager.setNativeStatus(item.mUnitId, false);
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// The status turns true before the identity checks below, so isReady can report
				// true even when an early return skips the view binding.
				FacebookManager.super.onAdLoaded(item);
				NativeManager.setNativeStatus(item.mUnitId, true);
				// The captured nativeAd is final and non-null, so this check only drops callbacks
				// coming from a different ad object.
				if(nativeAd == null || nativeAd != ad){
					return;
				}
				if(adView == null){
					return;
				}
				// Clears any earlier registration before registerViewForInteraction binds the view
				// again.
				nativeAd.unregisterView();
				if(adChoicesContainer != null 
						&& adChoicesContainer.getChildCount() == 0){
					AdChoicesView adChoicesView =
							new AdChoicesView(
									FacebookManager.this.getActivity(), nativeAd, true);
					adChoicesContainer.addView(adChoicesView, 0);
				}
				FacebookManager.this.inflateNativeAd(nativeAd, adView, FacebookManager.this.getActivity());
			}

			@Override
			public void onAdClicked(Ad ad) {
				
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				
			}
		});
		NativeManager.setNativeView(item.mUnitId, adView);
		// The loader travels with the view so the handler can find it by unit id
		adView.setTag(nativeAd);
		// The load is deferred. The handler looks the view up by unit id and takes the NativeAd
		// from its tag, which is why the view and tag are set first.
		Message msg = new Message();
		msg.what = MSG_LOAD_NATIVE;
		msg.obj = item.mUnitId;
		GetSelfHandler().sendMessage(msg);
		return adView;
	}
	
	private void inflateNativeAd(
			NativeAd nativeAd, View view, Context context){
		// Every view looked up here must exist in the layout, because the setText and tagView
		// calls below use them without null checks.
		AdIconView nativeAdIcon = 
				(AdIconView)view.findViewById(
						Utils.getId(context, "native_ad_icon", "id"));
		TextView nativeAdTitle = 
				(TextView)view.findViewById(
						Utils.getId(context, "native_ad_title", "id"));
		TextView nativeAdBody =
				(TextView)view.findViewById(
						Utils.getId(context, "native_ad_body", "id"));
		MediaView nativeAdMedia = 
				(MediaView)view.findViewById(
						Utils.getId(context, "native_ad_media", "id"));
		TextView nativeAdSocialContext = 
				(TextView)view.findViewById(
						Utils.getId(context, "native_ad_social_context", "id"));
		TextView sponsoredLabel =
				(TextView)view.findViewById(
						Utils.getId(context, "native_ad_sponsored_label", "id"));
		Button nativeAdCallToAction = 
				(Button)view.findViewById(
						Utils.getId(context, "native_ad_call_to_action", "id"));
		
		nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
        		nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        
        // Only the icon, media and call-to-action button are clickable; the title, body and labels
        // are not.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdIcon);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdCallToAction);

        nativeAd.registerViewForInteraction(
        		view, nativeAdMedia, nativeAdIcon, clickableViews);
        
        NativeAdBase.NativeComponentTag.tagView(
        		nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(
        		nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(
        		nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(
        		nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(
        		nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
	}
	
	@Override
	public void reloadAd(final PushItem item) {
		// When the pool manager refuses, nothing is queued, and for a native unit the current view
		// and status are left as they are.
		if(!PushPoolManager.checkCanLoadUnit(item)){
			return;
		}
		Message msg = new Message();
		msg.obj = item.mUnitId;
		switch(item.mUnitType){
		case AD:
			msg.what = MSG_LOAD_AD;
			break;
		case Video:
			msg.what = MSG_LOAD_VIDEO;
			break;
		case Banner:
			msg.what = MSG_LOAD_BANNER;
			break;
		case Native:
			// Status is cleared and the view is dropped before the rebuild is queued, so isReady
			// reports false until the new NativeAd's onAdLoaded. The old view leaves its parent,
			// if it has one, and its NativeAd is destroyed.
			NativeManager.setNativeStatus(item.mUnitId, false);
			View nativeView = NativeManager.getNativeView(item.mUnitId);
			if(nativeView != null){
				ViewGroup vg = (ViewGroup)nativeView.getParent();
				if(vg != null){
					vg.removeView(nativeView);
				}
				((NativeAd)nativeView.getTag()).destroy();
			}
			NativeManager.setNativeView(item.mUnitId, null);
			msg.what = MSG_RELOAD_NATIVE;
			// Replaces the unit id set above with the whole item, which the rebuild needs.
			msg.obj = item;
			break;
		}
		// Handled later on the main looper, never inside this call.
		GetSelfHandler().sendMessage(msg);
	}
	
	@Override
	public void showAd(int pos, PushItem item) {
		// The SDK object is shown without checking isAdLoaded here; only a missing object is
		// reported, as a cache error.
		super.showAd(pos, item);
		InterstitialAd adView = (InterstitialAd)this.getAdView(PushType.AD, item.mUnitId);
		if(adView == null){
			this.onCacheError(PushType.AD, item);
		}
		else{
			adView.show();
		}
	}

	@Override
	public void showVideo(int pos, PushItem item) {
		super.showVideo(pos, item);
		RewardedVideoAd videoAd = (RewardedVideoAd)this.getAdView(PushType.Video, item.mUnitId);
		if(videoAd == null){
			this.onCacheError(PushType.Video, item);
		}
		else{
			videoAd.show();
		}
	}
	
	@Override
	protected void showBanner(int pos, PushItem item) {
		super.showBanner(pos, item);
		AdView adView = (AdView)BannerManager.getBannerView(item.mUnitId);
		if(adView == null){
			// When no banner is registered, one is created on demand; it starts loading and is
			// attached straight away.
			adView = this.createBanner(item);
		}
		// A banner is attached only when it has no parent, so showing it again does not add it
		// twice.
		if(adView.getParent() == null){
			BannerManager.addBannerView(adView, item);
			adView.forceLayout();
		}
	}
	
	private Handler GetSelfHandler(){
		// Created on the first call and then reused, so every message and delayed Runnable from
		// this class runs on the main looper through this one instance.
		if(mHandler == null){
			mHandler = new Handler(Looper.getMainLooper()){
				@Override
				public void dispatchMessage(Message msg) {
					switch(msg.what){
					case MSG_LOAD_AD:{
							// obj holds the unit id string put there by reloadAd.
							String unitid = msg.obj.toString();
							InterstitialAd adView = (InterstitialAd)
									FacebookManager.this.getAdView(PushType.AD, unitid);
							if(adView != null){
								adView.loadAd();
							}
							else{
								return;
							}
						}
						break;
					case MSG_LOAD_VIDEO:{
							String unitid = msg.obj.toString();
							RewardedVideoAd adView = (RewardedVideoAd)
									FacebookManager.this.getAdView(PushType.Video, unitid);
							if(adView != null){
								adView.loadAd();
							}
							else{
								return;
							}
						}
						break;
					case MSG_LOAD_NATIVE:{
							String unitid = msg.obj.toString();
							// The view is looked up again when the message is handled, so a view
							// that reloadAd has already dropped is skipped.
							View view = NativeManager.getNativeView(unitid);
							if(view != null){
								NativeAd nativeAd = (NativeAd)view.getTag();
								if(nativeAd != null){
									nativeAd.loadAd();
								}
								else{
									return;
								}
							}
							else{
								return;
							}
						}
						break;
					case MSG_RELOAD_NATIVE:{
							PushItem item = (PushItem)msg.obj;
							if(item != null){
								// createNative queues its own MSG_LOAD_NATIVE, so the rebuilt ad
								// loads on a later pass of the handler.
								FacebookManager.this.createNative(item);
							}
							else{
								return ;
							}
						}
						break;
					case MSG_LOAD_BANNER:{
							// Loads again whichever banner view is registered for the unit id, if
							// there is one.
							AdView adView = (AdView)BannerManager.getBannerView(
										msg.obj.toString());
							if(adView != null){
								adView.loadAd();
								}
						}
						break;
					default:
						break;
					}
					super.dispatchMessage(msg);
				}
			};
		}
		return mHandler;
	}
}
