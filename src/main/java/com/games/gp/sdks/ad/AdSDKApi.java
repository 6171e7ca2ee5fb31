/*
 * Serves the game's requests for interstitial, video, native and banner ads, and for in-house game
 * promotions, through static calls. Each ad request is filtered by VIP status, the position's
 * advance config, daily caps, cooldown, a random rate and pool readiness. The chosen item is then
 * posted to AdController on a main-looper handler. Results return through an AdResultCallback that
 * clears DataCenter's playing flags and forwards the outcome as a Unity message. initAd stores the
 * activity once and schedules the shell-show log and the first data load on that same handler.
 * Promotion data lives in two static lists, and curPushDataId rotates single-item promotion picks.
 */
package com.games.gp.sdks.ad;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.UnityHelper;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.biz.AdLogManager;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.NativeManager;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;
import com.games.gp.sdks.ad.channel.mobigame.MobiGame;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.ADAdvanceConfig;
import com.games.gp.sdks.ad.models.FilterFlag;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.PushController;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushSelectResult;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.analysis.FirebaseAnalystics;
import com.games.gp.sdks.exit.ExitMoreDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public class AdSDKApi {
	/**
	 * Message codes handled in GetHandler: one retries the shell-show log, the other runs
	 * LoadData.
	 */
	private static final int MSG_SEND_SHELL_SHOW_LOG_DELAY		= 4;
	private static final int MSG_LOAD_DATAS = 6;
	
	public static boolean isSendLog = true; 
	
	/**
	 * Activity passed to initAd; GetContext clears it once the activity reports destroyed.
	 */
	private static Activity mContext=null;
	
	/**
	 * Cached id; the empty string means it has not been fetched yet, and getUid refills it from
	 * GPSDK.
	 */
	private static String uid = "";
	/**
	 * Set on the first initAd call so later calls do nothing.
	 */
	private static boolean isInitialized = false;
	
	/**
	 * Promotion candidates replaced by SetInnerPushDatas, filtered by GetPushData and searched by
	 * id in CallPushEvent.
	 */
	private static List<GameShowData> innerPushDatas = new ArrayList<GameShowData>();
	/**
	 * Appended by addPushData; any entry makes canAppWallShow return true.
	 */
	public static List<GameShowData> allPushDatas = new ArrayList<GameShowData>();
	public static String mGMGWallRewardTipFormat = "";
	public static int mGMGWallRwardBasicNum = 0;
	
	/**
	 * Id of the promotion last returned by a single-item GetPushData call. It starts at 0, so if
	 * an item with id 0 exists, the first call returns the item after it.
	 */
	private static int curPushDataId = 0;
	
	
	/**
	 * Prefers the activity from initAd, then SDKMainActivity.mainAct, then Global.gameContext cast
	 * to Activity. Any exception or error while checking the stored activity is swallowed, and the
	 * lookup falls through to those fallbacks.
	 */
	public static Activity GetContext(){
		if(mContext!=null)
		{
			try
			{
				// Activity.isDestroyed only exists from API 17 (JELLY_BEAN_MR1), so older devices
				// get the stored activity without a liveness check.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
				{
					return mContext;
				}
				else
				{
					if(mContext.isDestroyed() == false)
					{
						return mContext;
					}
					else
					{
						// Clearing the field lets later calls go straight to the fallbacks instead
						// of rechecking a dead activity.
						mContext = null;
					}
				}
			}
			catch(Exception | Error e)
			{
				// just pass
			}
		}
		if(SDKMainActivity.mainAct!=null){
			return SDKMainActivity.mainAct;
		}
		return (Activity) Global.gameContext;
	}
	
	
	/**
	 * Stored as an int through DataCenter with a default of 1, so the status reads true until
	 * setGDPRStatus(false) is called.
	 */
	public static boolean getGDPRStatus()
	{
		return DataCenter.GetIntFromSp("gdpr_status___", 1) == 1;
	}
	
	public static void setGDPRStatus(boolean status)
	{
		DataCenter.SetIntToSp("gdpr_status___", status ? 1 : 0);
	}
	
	/**
	 * Defaults to 0; setIsAlreadyGDPR only ever writes 1, so nothing here turns the flag off
	 * again.
	 */
	public static boolean getIsAlreadyGDPR()
	{
		return DataCenter.GetIntFromSp("confirm_gdpr_status___", 0) == 1;
	}
	
	public static void setIsAlreadyGDPR()
	{
		DataCenter.SetIntToSp("confirm_gdpr_status___", 1);
	}
	
	/**
	 * Work is posted with a 1 ms delay to the main-looper handler, so it runs after the caller
	 * returns and on the UI thread. The shell-show message always fires; the data load is
	 * requested only when the pool has no data for PushType.Null.
	 */
	public static void initAd(Activity context) 
	{
		if(isInitialized==false){
			isInitialized = true;
			Logger.i("initAd");
			mContext = context;
			GetHandler().postDelayed(new Runnable() {
				public void run(){
					GetHandler().sendEmptyMessage(MSG_SEND_SHELL_SHOW_LOG_DELAY);
					if(PushPoolManager.checkHasData(PushType.Null) == false)
					{
						GetHandler().sendEmptyMessage(MSG_LOAD_DATAS);
					}
				}
			}, 1);
		}
	}
	
	/**
	 * Only a non-empty id is treated as cached, so an empty answer from GPSDK is asked for again
	 * on the next call.
	 */
	private static String getUid(){
		if(!"".equals(uid)){
			return uid;
		}else{
			uid = GPSDK.getUid();
			Logger.e("uid = " + uid);
			return uid;
		}
		
	}
	
	/**
	 * A null or empty list is ignored and the previous candidates are kept. Otherwise the contents
	 * replace the current list, with element references copied by addAll.
	 */
	public static void SetInnerPushDatas(List<GameShowData> gameDatas) 
	{
		if(gameDatas == null || gameDatas.size() == 0)
		{
			return;
		}
		innerPushDatas.clear();
		innerPushDatas.addAll(gameDatas);
	}
	
	/**
	 * No duplicate check; each call appends, even for the same item.
	 */
	public static void addPushData(GameShowData data)
	{
		Logger.d("addPushData=>"+data.icon);
		allPushDatas.add(data);
	}
	
	/**
	 * Returns the live static list, so callers see and can change later additions.
	 */
	public static List<GameShowData> getAllPushDatas()
	{
		return allPushDatas;
	}
	
	public static void setRewardTipTemplate(String tmp, int basic)
	{
		Logger.d("setRewardTipTemplate:"+tmp+" , "+basic);
		mGMGWallRewardTipFormat = tmp;
		mGMGWallRwardBasicNum = basic;
	}
	
	
	
	
	/**
	 * Returns null when there are no candidates at all or when none passes the filters. An item
	 * passes only if its logo is ready and its package is not installed on the device. With
	 * isForOnlyOne, a one-element list rotates through the passing items. Example: passing ids [5,
	 * 8, 9] with curPushDataId 8 returns 9. The next call finds 9 last, so no successor is found
	 * and it wraps to 5. If the remembered id was filtered out, the first item is returned.
	 */
	public static List<GameShowData> GetPushData(boolean isForOnlyOne, int pos) {
		List<GameShowData> datas = null;
		if(innerPushDatas == null || innerPushDatas.size() == 0) {
			Logger.i("没有内推数据");
			return datas;
		}
		//统计内推的数据量
		AdLogManager.sendNotAdLog("gp_promote_request", pos, "");
		
		datas = new ArrayList<GameShowData>();
		for(int i = 0; i < innerPushDatas.size(); i++) {
			GameShowData data = innerPushDatas.get(i);
			if(data.IsLogoReady == false)
			{
				continue;
			}
			if(Tools.isInstall(GetContext(), data.packageName))
			{
				Logger.i(Tools.getRealPackageName(data.packageName) + " 本机已经安装，不需要推送");
				continue;
			}
			datas.add(data);
		}
		
		if(datas.size() == 0) {
			Logger.i("没有可推广的内推数据");
			datas = null;
		}
		else if(isForOnlyOne)
		{
			// pick the item after the last one returned, wrapping to the first
			GameShowData next = null;
			List<GameShowData> results = new ArrayList<GameShowData>();
			boolean isNext = false;
			for(int i = 0; i < datas.size(); i++) {
				GameShowData item = datas.get(i);
				
				if(isNext)
				{
					next = item;
					break;
				}
				
				if(item.id == curPushDataId)
				{
					isNext = true;
				}
				
			}
			
			if(next == null && datas.size() > 0)
			{
				next = datas.get(0);
			}
			
			if(next != null)
			{
				curPushDataId = next.id;
			}
			
			results.add(next);
			datas = results;
		}
		
		
		return datas;
	}
	
	/**
	 * A null result from GetPushData becomes the JSON text "[]".
	 */
	public static String GetPushDataJson(boolean isForOnlyOne, int pos)
	{
		List<GameShowData> tmp = GetPushData(isForOnlyOne, pos);
		JSONArray jsonlist = new JSONArray();
		if(tmp != null) {
			for(int i = 0; i < tmp.size(); i++) {
				GameShowData data = tmp.get(i);
				jsonlist.put(data.toJson());
			}
		}
		
		return jsonlist.toString();
	}
	
	public static void SendGamePromotionLog(int id, String pkg)
	{
		AdLogManager.sendNotAdLog("gp_promote_show", id, pkg);
	}
	
	public static void CallPushEvent(int id, int position) {
        for(int i = 0; i < innerPushDatas.size(); i++)
        {
        	GameShowData data = innerPushDatas.get(i);
        	if(data.id == id)
        	{
    			String toUrl = data.downloadUrl;
    			if(toUrl.startsWith("http")) {
    				Tools.callWebBrowser(Global.gameContext, toUrl);
    				AdLogManager.sendNotAdLog("gp_promote_click", position, "web");
    			}else {				
    				Uri uri = Uri.parse("market://details?id=" + toUrl);
    				Tools.startIntent(Global.gameContext, uri, "com.android.vending");
    				AdLogManager.sendNotAdLog("gp_promote_click", position, "gp");
    			}
    			break;
        	}
        }
	}
	
	
	/**
	 * When true, the next shell-show handler message sends the log once a uid exists, then resets
	 * the flag.
	 */
	public static boolean needSendShellShowLog = false;
	
	/**
	 * While the flag is set and no uid is known yet, it re-queues itself every 5000 ms. Once a uid
	 * exists, pending retries are removed and the report goes out on a new thread, keeping the
	 * network call off the UI thread. If the flag is false when the message arrives, polling
	 * simply stops.
	 */
	private static void SendShellShowLogDelay()
	{
		if(needSendShellShowLog == true)
		{
			if(!"".equals(getUid()))
			{
				GetHandler().removeMessages(MSG_SEND_SHELL_SHOW_LOG_DELAY);
				if(needSendShellShowLog)
				{
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							ADNet.getInstance().SendAdResult("shell_show", PushType.Null, 0, "");
						}
					}).start();
				}
				needSendShellShowLog=false;
			}
			else
			{
				GetHandler().sendEmptyMessageDelayed(MSG_SEND_SHELL_SHOW_LOG_DELAY, 5000);
			}
		}
	}
	
	private static Handler mHander = null;
	/**
	 * Created lazily on the main looper. Every Runnable and message posted here runs on the UI
	 * thread, which is why the show and ready-check entry points post their work to it.
	 */
	private static Handler GetHandler()
	{
		if(mHander == null)
		{
			mHander = new Handler(Looper.getMainLooper())
			{
				@Override
	            public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						case MSG_SEND_SHELL_SHOW_LOG_DELAY:
						{
							SendShellShowLogDelay();
							break;
						}
						case MSG_LOAD_DATAS:
						{
							LoadData();
							break;
						}
					}
					super.handleMessage(msg);
				}
			};
		}
		return mHander;
	}
	
	
	

	
	/**
	 * Pending load messages are removed first so that a queued load does not run a second time.
	 * The network load runs on its own thread, while MobiGame.LoadGameInfo runs on the calling
	 * thread.
	 */
	public static void LoadData()
	{
		Logger.d("===>LoadData<===");
		GetHandler().removeMessages(MSG_LOAD_DATAS);
		new Thread(new Runnable() {
			@Override
			public void run() {
				AdController.getInstance().loadNetData();
			}
		}).start();
		MobiGame.LoadGameInfo();
	}
	
	/**
	 * VIP users get OnVIPSkip instead of an interstitial. Otherwise realAdType is set and the
	 * controller call is posted with a 1 ms delay, so it runs after the current handler message
	 * finishes.
	 */
	private static void ShowAd(PushAdConfig config)
	{
		if(IsVip())
		{
			if(config.callback != null)
			{
				config.callback.OnVIPSkip(PushType.AD.value);
			}
			return;
		}
		config.realAdType = PushType.AD;
		GetHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AdController.getInstance().showAd(config);
			}
		}, 1);
	}
	
	/**
	 * Unlike ShowAd there is no VIP check, matching doShowLogic, where VIP status blocks only
	 * positions of 0 or more.
	 */
	private static void ShowVideo(PushAdConfig config)
	{
		config.realAdType = PushType.Video;
		GetHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AdController.getInstance().showVideo(config);
			}
		}, 1);
	}
	
	
	/**
	 * Persisted through DataCenter, so the VIP state survives restarts until changed.
	 */
	public static void SetIsVip(boolean isVip)
	{
		DataCenter.SetIntToSp("is_ad_vip", isVip ? 1 : 0);
	}
	
	public static boolean IsVip()
	{
		return DataCenter.GetIntFromSp("is_ad_vip", 0) == 1;
	}
	
	/**
	 * The position's sign picks the type reported to Unity: 0 or more is AD, negative is Video.
	 * The callback is built on the caller's thread; Show itself runs on the UI thread.
	 */
	public static void ShowWithCallbackName(final int position, String callbackName)
	{
		final AdResultCallback callback = CreateNewAdResultCallback(position >= 0 ? PushType.AD : PushType.Video, callbackName);
		GetHandler().post(new Runnable() {
			@Override
			public void run() {
				Show(position, callback);
			}
		});
	}
	
	public static boolean hasAdType(int adtype)
	{
		return PushPoolManager.checkTodayHasAdToPlayForType(PushType.Parse(adtype));
	}
	
	public static boolean canAppWallShow()
	{
		List<GameShowData> lst = getAllPushDatas();
		if(lst != null && lst.size() > 0)
		{
			return true;
		}
		
		return false;
	}
	
	public static void showAppWall()
	{
		GetHandler().post(new Runnable() {
			@Override
			public void run() {
				ExitMoreDialog dialog = new ExitMoreDialog(GetContext(), null);
				dialog.show();
				
				Analystics.Send("GMGWall", "click", "");
			}
		});
	}
	
	/**
	 * Builds a JSON array of the video positions that have advance configs; for example, positions
	 * 3 and 5 give "[3,5]". A null list, or an exception while building, leaves the result as "".
	 */
	public static String getVideoPosInfo()
	{
		ArrayList<Integer> lst = PushPoolManager.findAllAdvancePos(PushType.Video);
		String ret = "";
		if(lst != null)
		{
			try
			{
				JSONArray vals = new JSONArray();
				for(int i = 0; i < lst.size(); i++)
				{
					vals.put(lst.get(i));
				}
				ret = vals.toString();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Counts every OnSuccess from these callbacks in a persisted counter, whatever the ad type. It
	 * sends VideoLike once, when the counter reaches 3 or more within 24 hours of the first entry.
	 * Example: with the third success 10 hours after first entry, the event is sent and its flag
	 * stored. At 30 hours, the counter still grows but nothing is sent.
	 */
	private static void checkIsVideoLiker()
	{
		try
		{
			Date now = new Date();
			Date firtEnterTime = DataCenter.getFirstEnterTime();

			// 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int.
			boolean isFirstDay = now.getTime() - firtEnterTime.getTime() <= 24 * 60 * 60 * 1000; //是否开始日内
			
			int times = DataCenter.GetIntFromSp("video_success_times__", 0);
			times ++;
			DataCenter.SetIntToSp("video_success_times__", times);
			
			if(!isFirstDay || times < 3)
			{
				return;
			}
			
			int status = DataCenter.GetIntFromSp("__VideoLike__Send__", 0);
			if(status != 1)
			{
				status = 1;
				DataCenter.SetIntToSp("__VideoLike__Send__", status);
				
				FirebaseAnalystics.Send("VideoLike", "");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Each outcome first clears the playing flag for the adtype the controller reports, AD or
	 * Video; other types clear nothing. It then sends the outcome's method name to the Unity
	 * object callbackName. The payload carries _type, the type the callback was created for, not
	 * the reported adtype. OnPlaying leaves the flags untouched, because another ad of that type
	 * is still running.
	 */
	private static AdResultCallback CreateNewAdResultCallback(final PushType _type, final String callbackName)
	{
		return new AdResultCallback() {
			
			
			@Override
			public void OnSuccess(int adtype)
			{
				Logger.e("OnSuccess " + adtype + ", " + callbackName + ", "+ _type);
				if(adtype == PushType.AD.value)
				{
					DataCenter.setIsADPlaying(false);
				}
				else if(adtype == PushType.Video.value)
				{
					DataCenter.setIsVideoPlaying(false);
				}
				UnityHelper.UnitySendMessage(callbackName, "OnSuccess", "" + _type.value);
				// Runs after every success delivered through this callback, including interstitial
				// and native ones.
				checkIsVideoLiker();
			}
			
			@Override
			public void OnVIPSkip(int adtype)
			{
				if(adtype == PushType.AD.value)
				{
					DataCenter.setIsADPlaying(false);
				}
				else if(adtype == PushType.Video.value)
				{
					DataCenter.setIsVideoPlaying(false);
				}
				UnityHelper.UnitySendMessage(callbackName, "OnVIPSkip", "" + _type.value);
				
			}
			
			@Override
			public void OnFail(int adtype)
			{
				if(adtype == PushType.AD.value)
				{
					DataCenter.setIsADPlaying(false);
				}
				else if(adtype == PushType.Video.value)
				{
					DataCenter.setIsVideoPlaying(false);
				}
				UnityHelper.UnitySendMessage(callbackName, "OnFail", "" + _type.value);
				
			}
			
			@Override
			public void OnSkip(int adtype)
			{
				if(adtype == PushType.AD.value)
				{
					DataCenter.setIsADPlaying(false);
				}
				else if(adtype == PushType.Video.value)
				{
					DataCenter.setIsVideoPlaying(false);
				}
				UnityHelper.UnitySendMessage(callbackName, "OnSkip", "" + _type.value);
				
			}
			
			@Override
			public void OnNoData(int adtype)
			{
				if(adtype == PushType.AD.value)
				{
					DataCenter.setIsADPlaying(false);
				}
				else if(adtype == PushType.Video.value)
				{
					DataCenter.setIsVideoPlaying(false);
				}
				UnityHelper.UnitySendMessage(callbackName, "OnNoData", "" + _type.value);
				
			}
			
			@Override
			public void OnPlaying(int adtype)
			{
				UnityHelper.UnitySendMessage(callbackName, "OnPlaying", "" + _type.value);
				
			}

			@Override
			public void OnLimit(int adtype)
			{
				if(adtype == PushType.AD.value)
				{
					DataCenter.setIsADPlaying(false);
				}
				else if(adtype == PushType.Video.value)
				{
					DataCenter.setIsVideoPlaying(false);
				}
				UnityHelper.UnitySendMessage(callbackName, "OnLimit", "" + _type.value);
				
			}

			@Override
			public void OnCD(float cdRemain, int adtype)
			{
				if(adtype == PushType.AD.value)
				{
					DataCenter.setIsADPlaying(false);
				}
				else if(adtype == PushType.Video.value)
				{
					DataCenter.setIsVideoPlaying(false);
				}
				// The payload is "<type>_<remaining>", so Unity must split on the underscore.
				UnityHelper.UnitySendMessage(callbackName, "OnCD", _type.value +"_" + cdRemain);
				
			}
			
			@Override
			public void OnGMGWallReward(float remain)
			{
				DataCenter.setIsVideoPlaying(false);
				// The type prefix is fixed at 3 here instead of coming from _type, and only the
				// video playing flag is cleared.
				UnityHelper.UnitySendMessage(callbackName, "OnGMGWallReward", "3_" + remain);
			}
		};
	}
	
	/**
	 * Exceptions from the show logic are printed and swallowed, so in that case the callback may
	 * never be called.
	 */
	public static void Show(int position, AdResultCallback callback)
	{
		try
		{
			doShowLogic(position, callback);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A position of 0 or more is an interstitial request; a negative one is a video request. The
	 * first block picks a pool type and a signed channel from the position's advance config. The
	 * second picks a concrete item, falling back from video to interstitial when allowed. The
	 * third refuses when an ad of the same type is already playing. The switch then maps the final
	 * flag to one callback call and an action string, which is reported as analytics.
	 */
	private static void doShowLogic(int position, AdResultCallback callback)
	{
		
		Logger.e("游戏请求在位置[" + position + "] 展示广告");
		
		int gameType = position >= 0 ? PushType.AD.value : PushType.Video.value;
		FilterFlag flag = FilterFlag.可以展示广告;
		PushType _finalPoolType = PushType.Null;
		ChannelType _signChannel = ChannelType.Null;
		ADAdvanceConfig data = null;
		// A do/while(false) block used so that each failed check can break out with its flag set.
		do 
		{
			if(IsVip() && position >= 0)
			{
				flag = FilterFlag.VIP用户;
				break;
			}
			
			data = PushPoolManager.findAdvanceConfig(position);
			Logger.e("位置(" + position + ") 的高级选项配置为: " + data);
			
			// With no config, an interstitial request fails. A video request falls back to the
			// Video pool with no signed channel and skips the cap, cooldown and rate checks.
			if(data == ADAdvanceConfig.NOT_FOUND)
			{
				if(position >= 0)
				{
					flag = FilterFlag.缺少高级选项配置;
					_finalPoolType = PushType.Null;
					break;
				}
				
				_finalPoolType = PushType.Video;
			}
			else
			{
				_finalPoolType = data.getPushType();
				_signChannel = data.getSignChannel();
				
				// A cap of 0 or less means unlimited. Example: a cap of 3 with 3 plays today at
				// this position gives the flag that maps to "limit".
				if(data.maxPlayTimeOneDay > 0 && PushController.getAdPlayedTimesToDayAtPosition(position) >= data.maxPlayTimeOneDay)
				{
					flag = FilterFlag.达到播放上限;
					break;
				}
				
				
				if(_finalPoolType == PushType.AD)
				{
					// The cooldown applies only when a video request is configured to draw from
					// the interstitial pool and useCd is set.
					if(position < 0 && data.useCd && PushController.getNextRevert2AdTimeRemain() > 0)
					{
						flag = FilterFlag.在CD等待中;
						break;
					}
					
					// nextInt(1000) yields 0..999, so mPushRate is a pass rate per thousand. A
					// rate of 300 passes about 30% of requests; 0 or less always skips, and 1000
					// or more never skips.
					if(new Random().nextInt(1000) >= data.mPushRate)
					{
						flag = FilterFlag.概率跳过;
						break;
					}
				}
			
				// A signed channel that cannot play is dropped, and the pool falls back to the
				// default for the request's sign: AD for 0 or more, Video for negative.
				if(_signChannel != ChannelType.Null && PushPoolManager.checkChannelCanPlay(_signChannel, _finalPoolType) == false)
				{
					Logger.d("在位置("+ position +") 希望播放[" + data.getSignChannel() + ", "+data.getPushType() +"]，但是没有准备好，按正常逻辑执行");
					_signChannel = ChannelType.Null;
					if(position >= 0)
					{
						_finalPoolType = PushType.AD;
					}
					else
					{
						_finalPoolType = PushType.Video;
					}
				}
				
				if(PushPoolManager.checkIsPushTypeHasReady(_finalPoolType) == false)
				{
					if(position >= 0)
					{
						_finalPoolType = PushType.AD;
					}
					else
					{
						_finalPoolType = PushType.Video;
					}
					Logger.e("在位置 " + position + " [" + _finalPoolType + "] 类型广告没有准备好，重置为游戏默认广告类型");
				}
				
				
				// Reached even after the fallbacks above, so a default pool without data still
				// ends as "no_data".
				if(PushPoolManager.checkHasData(_finalPoolType) == false)
				{
					flag = FilterFlag.无广告配置数据;
					_finalPoolType = PushType.Null;
				}
			}
			
		} while (false);
		
		Logger.e("位置(" + position + ")在高级选项检测后 [" + _finalPoolType + ", " + _signChannel + ", " + flag +"]" );
		
		boolean isAutoConvertVideoToAD = false;
		PushSelectResult selectItem = null;
		do
		{
			// The daily limit and the cooldown stop both kinds of request; other failures stop
			// only interstitials here.
			if(flag == FilterFlag.达到播放上限 || flag == FilterFlag.在CD等待中)
			{
				break;
			}
			
			// For video requests, a phase-one failure such as missing data does not stop here.
			// Item selection still runs with whatever pool type was left, and a found item resets
			// the flag so the ad can be shown.
			if(flag != FilterFlag.可以展示广告 && position >= 0)
			{
				break;
			}
			
			
			selectItem = PushPoolManager.findNextPushItem(_finalPoolType, _signChannel);
			
			// When a video request finds no item, it either gives up with a toast or tries the
			// interstitial pool on any channel. A hit there switches the pool to AD and marks the
			// request as auto-converted.
			if(selectItem.mPushItem == null && position < 0)
			{
				if(PushController.canAutoConvertVideoToAD() == false)
				{
					GPSDK.showToastT("The AD is in preparation");
					flag = FilterFlag.没有准备好的广告;
					break;
				}
				selectItem = PushPoolManager.findNextPushItem(PushType.AD, ChannelType.Null);
				if(selectItem.mPushItem != null)
				{
					_finalPoolType = PushType.AD;
					isAutoConvertVideoToAD = true;
				}
			}
			
			if(selectItem.mPushItem == null)
			{
				flag = FilterFlag.没有准备好的广告;
				_finalPoolType = PushType.Null;
				break;
			}
			
			flag = FilterFlag.可以展示广告;
		}
		while(false);
		
		// The playing flags are the ones CreateNewAdResultCallback clears. A second request of the
		// same type before the first finishes is answered with OnPlaying.
		if(_finalPoolType != PushType.Null)
		{
			if(_finalPoolType == PushType.AD && DataCenter.getIsADPlaying() || _finalPoolType == PushType.Video && DataCenter.getIsVideoPlaying())
			{
				_finalPoolType = PushType.Null;
				flag = FilterFlag.有同类型广告在播放中;
			}
		}
		
		Logger.e("位置(" + position + ")最后筛选结果为 [" + _finalPoolType + ", " + _signChannel + ", " + flag +"]" );
		
		String action = "";
		switch (flag)
		{
			case VIP用户:
			{
				action = "vip";
				if(callback != null)
				{
					callback.OnVIPSkip(gameType);
				}
				break;
			}
			case 缺少高级选项配置:
			{
				action = "no_advance";
				if(callback != null)
				{
					callback.OnFail(gameType);
				}
				break;
			}
			
			case 概率跳过:
			{
				action = "no_rate";
				if(callback != null)
				{
					callback.OnFail(gameType);
				}
				break;
			}
			
			case 无广告配置数据:
			{
				action = "no_data";
				if(callback != null)
				{
					callback.OnFail(gameType);
				}
				break;
			}
			case 没有准备好的广告:
			{
				action = "no_ready";
				if(callback != null)
				{
					callback.OnFail(gameType);
				}
				break;
			}
			
			case 在CD等待中:
			{
				action = "cding";
				if(callback != null)
				{
					callback.OnCD(PushController.getNextRevert2AdTimeRemain() / 1000, gameType);
				}
				break;
			}
			case 有同类型广告在播放中:
			{
				action =  "playing";
				if(callback != null)
				{
					callback.OnPlaying(gameType);
				}
				break;
			}
			case 达到播放上限:
			{
				action = "limit";
				if(callback != null)
				{
					callback.OnLimit(gameType);
				}
				break;
			}
			case 可以展示广告:
			{
				action = "play";
				PushAdConfig config = new PushAdConfig();
				config.callback = callback;
				config.position = position;
				config.mItem = selectItem.mPushItem;
				
				// Conversion success is recorded only when the item was not reached through
				// auto-conversion. The config must also name a real target type or channel, and
				// each named target must match the chosen item. Example: a real type of Video with
				// no real channel, served by a Video unit, counts as a success.
				if(isAutoConvertVideoToAD == false && data != null
						&& ((data.getRealPushType() != PushType.Null || data.getRealSignChannel() != ChannelType.Null)
						&& (data.getRealPushType() == PushType.Null || data.getRealPushType() == config.mItem.mUnitType)
						&& (data.getRealSignChannel() == ChannelType.Null || data.getRealSignChannel() == config.mItem.mChannel))
						)
				{
					data.setConvertSuccess();
				}
				
				// Dispatch follows the item's unit type, not the pool type. A video request served
				// through the interstitial pool, by auto-conversion or by config, stores a
				// timestamp and reports "swith_screenad". An interstitial request served by a
				// Video pool item reports "swith_videoad".
				if(config.mItem.mUnitType == PushType.AD)
				{
					ShowAd(config);
					if(isAutoConvertVideoToAD)
					{
						
						PushController.setLastVideoAutoConvertToADTime();
						action = "swith_screenad";
					}
					else if(position < 0 && config.mItem.mPoolType == PushType.AD)
					{
						PushController.setLastVideoToAdTime();
						action = "swith_screenad";
					}
				}
				else
				{
					ShowVideo(config);
					if(position >= 0 && config.mItem.mPoolType == PushType.Video)
					{
						action = "swith_videoad";
					}
				}
				

				break;
			}
		}

		// The test toast shows the pool, the unit type, the channel and today's plays against the
		// unit's daily maximum, or just the action when no item was picked.
		if(selectItem != null && selectItem.mPushItem != null)
		{
			Utils.tryShowTestToast("(GP) " + position + " [" + selectItem.mPushItem.mPoolType + ", " + selectItem.mPushItem.mUnitType + ", " + selectItem.mPushItem.mChannel +", " + PushController.getPushItemAlreadyPlayTimesToday(selectItem.mPushItem) + "/" + selectItem.mPushItem.mUnitMaxTimeOneDay + ", " + action + "]");
		}
		else
		{
			Utils.tryShowTestToast("(GP) " + position + " 请求广告[" + action + "]");
		}
		
		// Position 0 is never reported to Firebase; any other position is reported under the
		// interstitial or the video event name.
		if(position != 0)
		{
			FirebaseAnalystics.Send(position >= 0 ? "ScreenAdRequest" : "VideoRequest", action);
		}
	}
	
	/**
	 * The position argument is ignored; the call goes to the overload without it.
	 */
	public static void ShowNative(int position, int xOfLeftBottom, int yOfLeftBottom, int height, int bgColor, String callbackName)
	{
		ShowNative(xOfLeftBottom, yOfLeftBottom, height, bgColor, callbackName);
	}
	
	
	
	
	/**
	 * Runs the checks in order: VIP, pool data, readiness, then item selection. Each failure calls
	 * the callback, sets the action and stops. On success the layout values go into a config, and
	 * the controller call is posted to the UI thread. The finally block always reports the action,
	 * and if an exception interrupts the checks, the action is still "play".
	 */
	public static void ShowNative(int xOfLeftBottom, int yOfLeftBottom, int height, int bgColor, String callbackName)
	{
		final PushType nativeType = PushType.Native;
		AdResultCallback callback = CreateNewAdResultCallback(nativeType, callbackName);
		
		Logger.e("ShowNative>>>" + xOfLeftBottom + ", " +yOfLeftBottom + ", " + height );
		String action = "play";
		try
		{
			do
			{
				if(IsVip())
				{
					if(callback != null)
					{
						callback.OnVIPSkip(nativeType.value);
					}
					action = "vip";
					break;
				}
				
				if(PushPoolManager.checkHasData(nativeType) == false)
				{
					if(callback != null)
					{
						callback.OnFail(nativeType.value);
					}
					action = "no_data";
					break;
				}
				
				if(PushPoolManager.checkIsPushTypeHasReady(PushType.Native) == false)
				{
					if(callback != null)
					{
						callback.OnFail(nativeType.value);
					}
					action = "no_ready";
					break;
				}
				
				PushSelectResult selectResult = PushPoolManager.findNextPushItem(nativeType, ChannelType.Null);
				if(selectResult.mPushItem == null)
				{
					if(callback != null)
					{
						callback.OnFail(nativeType.value);
					}
					action = "no_ready";
					break;
				}
				
				
				
				final PushAdConfig config = new PushAdConfig();
				config.callback = callback;
				config.position = -10000;
				config.bgColor = bgColor;
				config.xOfLeftBottom = xOfLeftBottom;
				config.yOfLeftBottom = yOfLeftBottom;
				config.height = height;
				config.realAdType = nativeType;
				config.mItem = selectResult.mPushItem;
				
				GetHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AdController.getInstance().showNative(config);
					}
				}, 1);
				
			} while(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			FirebaseAnalystics.Send("NativeRequest", action);
			Utils.tryShowTestToast("(GP) 请求原生广告[" + action + "]");
		}
	}
	
	public static void HideNative()
	{
		NativeManager.HideNative();
	}
	
	/**
	 * Passing an empty color string makes the banner background white.
	 */
	public static void ShowBanner(int position, boolean bottom, String callbackName)
	{
		AdResultCallback callback = CreateNewAdResultCallback(PushType.Banner, callbackName);
		ShowBanner(position, "", bottom, callback);
	}
	
	public static void ShowBanner(int position, String bgColor_argb, boolean bottom, String callbackName)
	{
		AdResultCallback callback = CreateNewAdResultCallback(PushType.Banner, callbackName);
		ShowBanner(position, bgColor_argb, bottom, callback);
	}
	
	
	/**
	 * Uses the same check order as ShowNative, but a missing pool calls OnNoData instead of
	 * OnFail. A color string starting with "0x" is rewritten with "#": "0xFF336699" becomes
	 * "#FF336699" for Color.parseColor. An empty string, or one that fails to parse, gives white.
	 * The finally block reports the request with an empty label and shows the action in the test
	 * toast.
	 */
	private static void ShowBanner(int position, String bgColor_argb, boolean bottom, AdResultCallback callback)
	{
		String action = "play";
		try
		{
			do
			{
				if(IsVip())
				{
					Logger.d("check is vip");
					
					if(callback != null)
					{
						callback.OnVIPSkip(PushType.Banner.value);
					}
					action = "vip";
					break;
				}
				
				if(PushPoolManager.checkHasData(PushType.Banner) == false)
				{
					Logger.d("check has no data");
					
					if(callback != null)
					{
						callback.OnNoData(PushType.Banner.value);
					}
					action = "no_data";
					break;
				}
				
				if(PushPoolManager.checkIsPushTypeHasReady(PushType.Banner) == false)
				{
					Logger.d("check has no ready");
					
					if(callback != null)
					{
						callback.OnFail(PushType.Native.value);
					}
					action = "no_ready";
					break;
				}
				
				PushSelectResult selectResult = PushPoolManager.findNextPushItem(PushType.Banner, ChannelType.Null);
				if(selectResult.mPushItem == null)
				{
					Logger.d("check has no push item");
					
					if(callback != null)
					{
						callback.OnFail(PushType.Native.value);
					}
					action = "no_ready";
					break;
				}
				
				final PushAdConfig config = new PushAdConfig();
				config.callback = callback;
				config.position = position;
				config.realAdType = PushType.Banner;
				config.bottom = bottom;
				if(bgColor_argb != null && TextUtils.isEmpty(bgColor_argb) == false)
				{
					try
					{
						config.bgColor = Color.parseColor(bgColor_argb.startsWith("0x") ? ("#" + bgColor_argb.substring(2)) : bgColor_argb);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						config.bgColor = Color.WHITE;
					}
				}
				else
				{
					config.bgColor = Color.WHITE;
				}
				
				Log.i("Unity", "bgColor="+config.bgColor);
				config.mItem = selectResult.mPushItem;
				
				GetHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AdController.getInstance().showBanner(config);
					}
				}, 1);
			}while(false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			FirebaseAnalystics.Send("BannerRequest", "");
			Utils.tryShowTestToast("(GP) 请求Banner广告[" + action + "]");
		}
	}
	
	
	
	
	public static void HideBanner()
	{
		BannerManager.HideBanner();
	}
	
	public static void ResumeBanner()
	{
		BannerManager.ResumeBanner();
	}
	
	public static boolean HasBannerShow()
	{
		return BannerManager.isBannerShown();
	}
	
	/**
	 * The result depends only on adType: true when no ad of that type is left to play today. The
	 * position has no effect.
	 */
	public static boolean isLimit(int position, int adType)
	{
		return !PushPoolManager.checkTodayHasAdToPlayForType(PushType.Parse(adType));
	}
	
	/**
	 * On the UI thread, it checks whether a Video item with no signed channel can be selected
	 * right now. It replies "1" or "0" to the object's OnResult, and "0" on any exception.
	 */
	public static void isVideoReadyT(String callbackObjName)
	{
		Logger.e("call isVideoAdReadyT:" + callbackObjName);
		GetHandler().post(new Runnable() {
			@Override
			public void run()
			{
				try 
				{
					Logger.e("call isVideoAdReady");
					PushSelectResult selectItem = PushPoolManager.findNextPushItem(PushType.Video, ChannelType.Null);
					boolean ret = selectItem != null && selectItem.mPushItem != null;
					Logger.e("游戏检测是否可以立即展示广告：" + ret);
					UnityHelper.UnitySendMessage(callbackObjName, "OnResult", ret ? "1" : "0");
					
					Utils.tryShowTestToast("(GP) 请求是否有准备好的视频:" + ret);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					
					UnityHelper.UnitySendMessage(callbackObjName, "OnResult", "0");
				}
			}
		});
	}
	
	/**
	 * Replays only the config checks from doShowLogic and replies "1" to OnResult when they all
	 * pass. Unlike doShowLogic, VIP status blocks every position and a missing config fails video
	 * positions too. There is also no cooldown, rate or item check, so "1" does not guarantee that
	 * Show will play.
	 */
	public static void isAdReadyT(final int _position, final String callbackObjName)
	{
		Logger.e("游戏请求在位置[" + _position + "] 展示广告");
		
		GetHandler().post(new Runnable() {
			
			@Override
			public void run() {
				try 
				{
					FilterFlag flag = FilterFlag.可以展示广告;
					PushType _finalPoolType = PushType.Null;
					ChannelType _signChannel = ChannelType.Null;
					do 
					{
						if(IsVip())
						{
							flag = FilterFlag.VIP用户;
							break;
						}
						
						ADAdvanceConfig data = PushPoolManager.findAdvanceConfig(_position);
						Logger.e("位置(" + _position + ") 的高级选项配置为: " + data);
						
						if(data == ADAdvanceConfig.NOT_FOUND)
						{
							flag = FilterFlag.缺少高级选项配置;
							_finalPoolType = PushType.Null;
						}
						else
						{
							_finalPoolType = data.getPushType();
							_signChannel = data.getSignChannel();
							
							if(data.maxPlayTimeOneDay > 0 && PushController.getAdPlayedTimesToDayAtPosition(_position) >= data.maxPlayTimeOneDay)
							{
								flag = FilterFlag.达到播放上限;
								break;
							}
						
							if(_signChannel != ChannelType.Null && PushPoolManager.checkChannelCanPlay(_signChannel, _finalPoolType) == false)
							{
								Logger.d("在位置("+ _position +") 希望播放[" + data.getSignChannel() + ", "+data.getPushType() +"]，但是没有准备好，按正常逻辑执行");
								_signChannel = ChannelType.Null;
								if(_position >= 0)
								{
									_finalPoolType = PushType.AD;
								}
								else
								{
									_finalPoolType = PushType.Video;
								}
							}
							
							if(PushPoolManager.checkIsPushTypeHasReady(_finalPoolType) == false)
							{
								if(_position >= 0)
								{
									_finalPoolType = PushType.AD;
								}
								else
								{
									_finalPoolType = PushType.Video;
								}
								Logger.e("在位置 " + _position + " [" + _finalPoolType + "] 类型广告没有准备好，重置为游戏默认广告类型");
							}
							
							
							if(PushPoolManager.checkHasData(_finalPoolType) == false)
							{
								flag = FilterFlag.无广告配置数据;
								_finalPoolType = PushType.Null;
							}
						}
						
					} while (false);
					
					UnityHelper.UnitySendMessage(callbackObjName, "OnResult", (flag == FilterFlag.可以展示广告) ? "1" : "0");
					
					Utils.tryShowTestToast("(GP) 请求是否有准备好的插屏:" + (flag == FilterFlag.可以展示广告));
				}
				catch(Exception e)
				{
					UnityHelper.UnitySendMessage(callbackObjName, "OnResult", "0");
					e.printStackTrace();
				}
			}
		});
		
	}
	
	public static void logMessage(String message)
	{
		Logger.e(message);
	}
	
	/**
	 * Returns 0 while no banner is shown, otherwise the height BannerManager recorded.
	 */
	public static int getBannerHeight()
	{
		Logger.e("getBannerHeight: " + BannerManager.isBannerShown+ ", " + BannerManager.bannerHeight);
		return BannerManager.isBannerShown ? BannerManager.bannerHeight : 0;
	}
}
