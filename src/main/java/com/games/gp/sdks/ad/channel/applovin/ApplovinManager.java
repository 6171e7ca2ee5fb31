/*
 * Plugs the AppLovin ad SDK into the channel framework as one shared instance that handles
 * interstitial (AD) and rewarded video (Video) units. doInitSDK sets the privacy flags and starts
 * the SDK. doLoadUnit creates a view for each unit, stores it with setAdView and calls reloadAd,
 * which requests an ad when PushPoolManager allows it. The load callbacks store the received
 * AppLovinAd under a key built from the type and unit, and isReady reads only that stored ad.
 * Showing an ad clears the stored ad, and hiding it triggers the next reloadAd, so each unit
 * cycles through load, show and reload.
 */
package com.games.gp.sdks.ad.channel.applovin;

import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;

import java.util.Map;

public class ApplovinManager extends BaseChannel {

	/**
	 * The singleton is created eagerly, and the private constructor leaves getInstance as the only
	 * way to reach it.
	 */
	private static ApplovinManager _instance = new ApplovinManager();

	private ApplovinManager() {

	}

	public static ApplovinManager getInstance() {
		return _instance;
	}

	@Override
	protected void doInitSDK() {
		// The key is only logged here; validateParam reads the same metadata entry to decide
		// whether the channel can be used.
		String applovinKey = Utils.getMetaData(AdSDKApi.GetContext(),
				"applovin.sdk.key");
		printLog(PushType.Null, "applovinKey == " + applovinKey);

		// The consent and age flags are set before initializeSdk, so the SDK starts with them in
		// place.
		AppLovinPrivacySettings.setHasUserConsent(false, getActivity());
		AppLovinPrivacySettings.setIsAgeRestrictedUser(false, getActivity());

		AppLovinSdk.initializeSdk(getActivity(),
				new AppLovinSdk.SdkInitializationListener() {
					@Override
					public void onSdkInitialized(
							AppLovinSdkConfiguration appLovinSdkConfiguration) {
						Logger.e("onSdkInitialized:"
								+ appLovinSdkConfiguration
								.getConsentDialogState());
					}
				});
	}

	/**
	 * Keys take the form "Video_<unitId>__info", so an interstitial and a video with the same unit
	 * id keep separate entries. Callers pass null after a failed load and before a show.
	 */
	private void setAdInfo(PushType type, String id, AppLovinAd ad) {
		Redis.setKey(type.name() + "_" + id + "__info", ad);
	}

	private AppLovinAd getAdInfo(PushType type, String id) {
		return (AppLovinAd) Redis.getKey(type.name() + "_" + id + "__info");
	}

	@Override
	protected boolean doLoadUnit(final PushItem item) {
		// Only AD and Video units get a view; any other unit type returns false and creates
		// nothing.
		boolean ret = true;
		switch (item.mUnitType) {
		case AD: {
			createAd(item);
		}
				break;
		case Video: {
			createVideo(item);
		}
				break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * The view is bound to the unit's zone id when it is created, and reloadAd then preloads into
	 * it.
	 */
	private void createVideo(final PushItem item) {
		AppLovinIncentivizedInterstitial view = AppLovinIncentivizedInterstitial
				.create(item.mUnitId, AppLovinSdk.getInstance(getActivity()));
		setAdView(item.mUnitType, item.mUnitId, view);

		reloadAd(item);
	}

	private void requestVideo(final PushItem item) {
		AppLovinIncentivizedInterstitial view = (AppLovinIncentivizedInterstitial) getAdView(
				PushType.Video, item.mUnitId);
		// If no view is stored for this unit, nothing is requested and no callback fires.
		if (view != null) {
			view.preload(new AppLovinAdLoadListener() {
				@Override
				public void adReceived(AppLovinAd appLovinAd) {
					setAdInfo(item.mUnitType, item.mUnitId, appLovinAd);
					onAdLoaded(item);
				}

				@Override
				public void failedToReceiveAd(int errorCode) {
					// 204 means no fill
					if (errorCode == AppLovinErrorCodes.NO_FILL) {
						onAdNoFill(item);
					} else {
						onAdLoadFail(item, errorCode + "");
					}
					// The stored ad is cleared after the failure is reported, in both the no-fill
					// and the other-error branches.
					setAdInfo(item.mUnitType, item.mUnitId, null);
				}
			});
		}
	}

	private void createAd(final PushItem item) {
		// Unlike the video view, this dialog is not tied to the unit id. The unit is linked only
		// through the ad that requestAd loads for its zone and that showAd renders.
		AppLovinInterstitialAdDialog view = AppLovinInterstitialAd.create(
				AppLovinSdk.getInstance(getActivity()), getActivity());
		view.setAdDisplayListener(new AppLovinAdDisplayListener() {
			@Override
			public void adDisplayed(AppLovinAd appLovinAd) {
				onAdDisplay(item);
			}

			@Override
			public void adHidden(AppLovinAd appLovinAd) {
				// Close is reported before completion, and then the next ad is requested for the
				// same unit.
				onAdClose(item);
				onAdCompletion(item);
				reloadAd(item);
			}
		});
		setAdView(item.mUnitType, item.mUnitId, view);

		reloadAd(item);
	}

	private void requestAd(final PushItem item) {
		AppLovinAdLoadListener listener = new AppLovinAdLoadListener() {

			@Override
			public void failedToReceiveAd(int errorCode) {
				// 204 means no fill
				if (errorCode == AppLovinErrorCodes.NO_FILL) {
					onAdNoFill(item);
				} else {
					onAdLoadFail(item, errorCode + "");
				}
				setAdInfo(item.mUnitType, item.mUnitId, null);
			}

			@Override
			public void adReceived(AppLovinAd appLovinAd) {
				// This uses PushType.AD rather than item.mUnitType. reloadAd only calls requestAd
				// for AD units, so this is the same key that isReady and showAd read.
				setAdInfo(PushType.AD, item.mUnitId, appLovinAd);
				onAdLoaded(item);
			}
		};

		// The ad is loaded through the shared ad service by zone id. It reaches the dialog only
		// through the stored AppLovinAd.
		AppLovinSdk.getInstance(getActivity()).getAdService()
				.loadNextAdForZoneId(item.mUnitId, listener);
	}

	@Override
	public void reloadAd(final PushItem item) {
		// When the pool refuses, nothing is requested and the unit keeps its current ad state.
		// Unit types other than AD and Video fall through without a request.
		if (PushPoolManager.checkCanLoadUnit(item)) {
			switch (item.mUnitType) {
			case AD:
				requestAd(item);
				break;
			case Video:
				requestVideo(item);
				break;
			}
		}
	}

	@Override
	public void showVideo(int position, final PushItem item) {
		super.showVideo(position, item);
		AppLovinIncentivizedInterstitial view = (AppLovinIncentivizedInterstitial) getAdView(
				PushType.Video, item.mUnitId);
		// The stored ad is cleared before showing so it is not reported as ready again. The view
		// itself is kept for later preloads.
		setAdInfo(item.mUnitType, item.mUnitId, null);

		if (view == null) {
			onCacheError(PushType.Video, item);
		} else {
			// Three listeners are passed: rewards go to mRewadListener, the end of playback
			// decides between completion and skip, and hiding the ad closes it and reloads.
			view.show(AdSDKApi.GetContext(), mRewadListener,
					new AppLovinAdVideoPlaybackListener() {
						@Override
						public void videoPlaybackBegan(AppLovinAd appLovinAd) {
							onAdDisplay(item);
						}

						@Override
						public void videoPlaybackEnded(AppLovinAd appLovinAd,
													   double percentViewed, boolean fullyWatched) {
							// A partial watch reports onAdSkip, so completion is reported only for
							// a full view.
							if (fullyWatched) {
								onAdCompletion(item);
							} else {
								onAdSkip(item);
							}

						}
					}, new AppLovinAdDisplayListener() {

						@Override
						public void adDisplayed(AppLovinAd appLovinAd) {

						}

						@Override
						public void adHidden(AppLovinAd appLovinAd) {
							onAdClose(item);
							reloadAd(item);
						}
					});
		}
	}

	/**
	 * Every video show shares this listener. Each callback is empty, so reward outcomes produce no
	 * channel events here.
	 */
	private AppLovinAdRewardListener mRewadListener = new AppLovinAdRewardListener() {
		@Override
		public void userRewardVerified(AppLovinAd appLovinAd,
				Map<String, String> map) {

		}

		@Override
		public void userOverQuota(AppLovinAd appLovinAd,
				Map<String, String> map) {

		}

		@Override
		public void userRewardRejected(AppLovinAd appLovinAd,
				Map<String, String> map) {

		}

		@Override
		public void validationRequestFailed(AppLovinAd appLovinAd, int i) {

		}

		@Override
		public void userDeclinedToViewAd(AppLovinAd appLovinAd) {

		}
	};

	@Override
	public void showAd(int position, final PushItem item) {
		super.showAd(position, item);
		String adId = item.mUnitId;
		AppLovinInterstitialAdDialog view = (AppLovinInterstitialAdDialog) getAdView(
				PushType.AD, adId);
		// The ad must be read before the next line clears it; reversing the order would always
		// fall back to view.show().
		AppLovinAd ad = getAdInfo(PushType.AD, adId);
		setAdInfo(item.mUnitType, item.mUnitId, null);
		if (view == null) {
			onCacheError(PushType.AD, item);
		} else {
			// With no stored ad, show() is called without a specific ad; otherwise showAndRender
			// renders the ad loaded for this unit's zone.
			if (ad == null) {
				view.show();
			} else {
				view.showAndRender(ad);
			}
		}
	}

	@Override
	public ChannelType getChannel() {
		return ChannelType.applovin;
	}

	@Override
	public boolean validateParam(PushType _type) {
		String key = Utils.getMetaData(AdSDKApi.GetContext(),
				"applovin.sdk.key");
		// A missing or empty key disables the channel for every ad type, because _type is not
		// consulted.
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isReady(PushItem item) {
		boolean ret = true;
		switch (item.mUnitType) {
		case AD: {
			AppLovinInterstitialAdDialog view = (AppLovinInterstitialAdDialog) getAdView(
					item.mUnitType, item.mUnitId);
			// These checks only log; the view's own isAdReadyToDisplay does not affect the result.
			if (view == null) {
				Logger.e("screenView null? " + item);
			}
			if (view != null && !view.isAdReadyToDisplay()) {
				Logger.e("screenView not AdReadyToDisplay? " + item);
			}
			// Readiness depends only on the stored AppLovinAd, which a successful load sets and a
			// failed load or a show clears.
			ret = getAdInfo(item.mUnitType, item.mUnitId) != null ? true : false;
		}
			break;
		case Video: {
			AppLovinIncentivizedInterstitial view = (AppLovinIncentivizedInterstitial) getAdView(
					item.mUnitType, item.mUnitId);
			if (view == null) {
				Logger.e("videoView null? " + item);
			}
			if (view != null && !view.isAdReadyToDisplay()) {
				Logger.e("videoView not AdReadyToDisplay? " + item);
			}

			ret = getAdInfo(item.mUnitType, item.mUnitId) != null ? true : false;
		}
			break;
		// Unit types other than AD and Video are never ready.
		default:
			ret = false;
			break;
		}
		return ret;
	}

	@Override
	public boolean hasAdType(PushType type) {
		boolean ret = true;
		// Only interstitials and videos are supported, matching the types doLoadUnit creates.
		switch (type) {
		case AD:
		case Video:
			ret = true;
	        break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

}
