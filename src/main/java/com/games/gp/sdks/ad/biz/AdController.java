/*
 * Loads the ad configuration from the server and turns it into the channel and unit pools that the
 * loaders play from. It also routes show requests and play results through one handler on the main
 * looper. loadNetData falls back from the server reply to the local cache and then the bundled
 * default. It may first show a GDPR dialog, then passes the JSON to dealAdData, which fills
 * PushPoolManager and LoaderManager and posts MSG_DATA_COMPLETED to start loading. Each show call
 * stores its PushAdConfig under a type_position key, so the later success or failure report for
 * that pair can find the caller's callback again.
 */
package com.games.gp.sdks.ad.biz;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.NetChecker;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.ServerDialog;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.loader.LoaderManager;
import com.games.gp.sdks.ad.models.ADAdvanceConfig;
import com.games.gp.sdks.ad.models.PopType;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.PushChannelItem;
import com.games.gp.sdks.ad.models.PushController;
import com.games.gp.sdks.ad.models.PushItem;
import com.games.gp.sdks.ad.models.PushPoolManager;
import com.games.gp.sdks.ad.models.PushType;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.ad.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton; its instance, config cache, loading flag and handler are shared by every
 * caller and never reset.
 */
public class AdController {

    /**
     * Message codes read by the handler in getHandler; each code selects one branch there.
     */
    private static final int MSG_PLAY = 2;
    private static final int MSG_DATA_COMPLETED = 4;
    private static final int MSG_PLAY_FAILED = 5;
    private static final int MSG_PLAY_SUCCESS = 6;
    private static final int MSG_PLAY_SKIP = 57;
    private static final int MSG_PLAY_MAX_LIMIT = 9;
    private static final int MSG_SHOW_TOAST = 10;

    private static AdController instance = null;

    /**
     * Lazily creates the instance on first call with no locking.
     */
    public static AdController getInstance() {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    private AdController() {
    }

    //广告配置缓存，广告展示成功或失败定位使用
    private HashMap<String, PushAdConfig> mConfigMap = new HashMap<>();

    /**
     * A later config for the same realAdType and position replaces the earlier one, so a play
     * result for that pair reaches only the callback of the most recent request.
     */
    private void AddPushConfig(PushAdConfig config) {
        if (config == null) {
            return;
        }
        Logger.e("AddPushConfig " + config.realAdType + ", " + config.position);
        // The key joins the type's string form and the position with an underscore; for example, a
        // type printing as Video at position 2 gives Video_2. GetConfig must build keys the same
        // way.
        String key = config.realAdType + "_" + config.position;
        if (!mConfigMap.containsKey(key)) {
            mConfigMap.put(key, config);
        } else {
            mConfigMap.put(key, config);
        }
    }

    /**
     * Returns null when no show call has stored a config for this pair; the handler then drops the
     * result without calling back.
     */
    private PushAdConfig GetConfig(PushType adType, int position) {
        Logger.e("OnPlaySuccess " + adType + ", " + position);
        String key = adType + "_" + position;
        if (mConfigMap.containsKey(key)) {
            return mConfigMap.get(key);
        }
        return null;
    }

    /**
     * The playing flag is set at once and cleared by a timer 5 seconds later, whatever the outcome
     * of the play.
     */
    public void showAd(PushAdConfig config) {
        AddPushConfig(config);
        DataCenter.setIsADPlaying(true);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DataCenter.setIsADPlaying(false);
            }
        }, 5 * 1000);
        // The display itself is queued on the main-looper handler, so displayAd runs on the main
        // thread even if this is called from another thread.
        getHandler().sendMessage(getHandler().obtainMessage(MSG_PLAY, config));
    }

    /**
     * Same as showAd, but it sets the video flag and holds it for 10 seconds.
     */
    public void showVideo(PushAdConfig config) {
        AddPushConfig(config);
        DataCenter.setIsVideoPlaying(true);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DataCenter.setIsVideoPlaying(false);
            }
        }, 10 * 1000);
        getHandler().sendMessage(getHandler().obtainMessage(MSG_PLAY, config));
    }

    /**
     * Banner and native shows only cache the config and queue it; they set no playing flag.
     */
    public void showBanner(PushAdConfig config) {
        AddPushConfig(config);
        getHandler().sendMessage(getHandler().obtainMessage(MSG_PLAY, config));
    }

    public void showNative(PushAdConfig config) {
        AddPushConfig(config);
        getHandler().sendMessage(getHandler().obtainMessage(MSG_PLAY, config));
    }

    /**
     * Picks the channel from the item's channel and calls the show method that matches the item's
     * unit type; only Native and Banner pass the layout fields from the config. A unit type
     * outside these four cases shows nothing.
     */
    private final void displayAd(PushAdConfig config) {
        Logger.e("展示广告 [" + config.position + ", " + config.mItem + "]");
        // Expects a non-null config with a non-null mItem, as queued by the show methods.
        BaseChannel channel = ChannelManager.getChannel(config.mItem.mChannel);
        switch (config.mItem.mUnitType) {
            case AD:
                channel.showAd(config.position, config.mItem);
                break;
            case Video:
                channel.showVideo(config.position, config.mItem);
                break;
            case Native:
                channel.showNative(config.xOfLeftBottom, config.yOfLeftBottom, config.height, config.position, config.bgColor, config.mItem);
                break;
            case Banner:
                channel.showBanner(config.position, config.bgColor, config.bottom, config.mItem);
                break;
        }
    }

    /**
     * Queued like the other messages, so the Toast is made on the main thread.
     */
    private void showToast(String content) {
        Message msg = new Message();
        msg.what = MSG_SHOW_TOAST;
        msg.obj = content;
        getHandler().sendMessage(msg);
    }

    //播放失败
    public void OnPlayFailed(PushType adType, int position) {
        // Looks up the config now, on the caller's thread, and hands it to the handler; the
        // callback runs later on the main thread.
        PushAdConfig config = GetConfig(adType, position);
        Message msg = new Message();
        msg.what = MSG_PLAY_FAILED;
        msg.obj = config;
        getHandler().sendMessage(msg);
    }

    //播放成功
    public void OnPlaySuccess(PushType adType, int position) {
        // Success is counted toward the daily play limit only on the handler side, and only when a
        // config with a callback is found.
        PushAdConfig config = GetConfig(adType, position);
        Message msg = new Message();
        msg.what = MSG_PLAY_SUCCESS;
        msg.obj = config;
        getHandler().sendMessage(msg);
    }

    /**
     * True while a config request or its parsing, including a pending GDPR dialog, is in progress;
     * it blocks new loadNetData calls.
     */
    private boolean isLoadingData = false;

    /**
     * The guard against overlapping requests relies on isLoadingData, which is cleared by
     * dealAdData, or here when no config is found, the reply's status is not 1 or loading fails.
     * The network call runs on the calling thread.
     */
    public void loadNetData() {
        Logger.d("loadNetData...:" + isLoadingData);
        if (isLoadingData) {
            Logger.d("正在请求数据中，不需要重复请求...");
            return;
        }
        isLoadingData = true;
        try {
            // The last good server reply is kept in shared preferences under this key and used
            // when the server returns nothing.
            String cacheAdConfigKey = "ad_config_cache_pre";
            String ret = ADNet.getInstance().LoadServerAdConfig();
            Logger.e("loadNetData => " + ret);
            // An empty reply falls back to the cache, but a failure is reported only when the
            // device has a network, since an offline miss is expected.
            if (TextUtils.isEmpty(ret)) {
                ret = DataCenter.GetStringFromSp(cacheAdConfigKey, "");//服务器配置本地缓存
                Logger.d("缓存中读取到配置:" + ret);
                if (Sysgetter.isNetWorking())//有网络时说明拉取失败
                {
                    NetChecker.SendAdConfigResult(false);
                }
            } else {
                DataCenter.SetStringToSp(cacheAdConfigKey, ret);//服务器配置写本地缓存
                NetChecker.SendAdConfigResult(true);
            }
            // Reached when both the server and the cache gave nothing; the bundled default config
            // is the last source.
            if (TextUtils.isEmpty(ret)) {
                ret = DataCenter.loadDefaultAdConfig();//读取默认本地备份
                Logger.d("本地默认配置:" + ret);
            }
            // With no config from any source, the flag is cleared and a reload is scheduled after
            // 30 s if PushController allows it.
            if (TextUtils.isEmpty(ret)) {
                Logger.d("没有获取到服务器数据");
                isLoadingData = false;
                if (PushController.canReloadConfig()) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PushController.tryReloadAdConfig();
                        }
                    }, 30000);
                }
                return;
            }
            // A parse failure here lands in the outer catch, which clears isLoadingData.
            final JSONObject retJson = new JSONObject(ret);
            // Only a reply with status 1 goes on to dealAdData, which clears the flag; any other
            // reply clears it here, so a later loadNetData call can load again.
            isLoadingData = JsonUtils.GetInt(retJson, "status", 0) == 1;
            if (retJson.has("status")) {
                if (JsonUtils.GetInt(retJson, "status", 0) == 1) {
                    boolean showGDPR = false;

                    // showGDPR starts true only for an EU reply, is turned off when consent is
                    // already recorded as given, and is forced on for testers.
                    if (JsonUtils.GetInt(retJson, "is_eu", 0) == 1) {
                        showGDPR = true;
                    }

                    Logger.e("showGDPR=" + showGDPR);

                    if (AdSDKApi.getGDPRStatus()) {
                        showGDPR = false;
                    }

                    Logger.e("showGDPR=" + showGDPR);

                    if (Utils.isTester()) {
                        showGDPR = true;
                    }

                    // The dialog appears once: after setIsAlreadyGDPR is called, later loads skip
                    // it and go straight to dealAdData. It is posted to the main-looper handler so
                    // the dialog is built on the main thread.
                    if (showGDPR && !AdSDKApi.getIsAlreadyGDPR()) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ServerDialog dialog = new ServerDialog(AdSDKApi.GetContext(), new OnShareResult() {
                                    @Override
                                    public void OnSuccess(Object obj) {
                                        // Both outcomes record the answer, mark the dialog as done
                                        // and then parse the same reply, so ads load whichever
                                        // button is chosen; isLoadingData stays true until then.
                                        AdSDKApi.setGDPRStatus(true);
                                        AdSDKApi.setIsAlreadyGDPR();
                                        dealAdData(retJson);
                                    }

                                    @Override
                                    public void OnFailed(Object obj) {
                                        AdSDKApi.setGDPRStatus(false);
                                        AdSDKApi.setIsAlreadyGDPR();
                                        dealAdData(retJson);
                                    }
                                });
                                dialog.show();
                            }
                        });
                    } else {
                        dealAdData(retJson);
                    }

                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            isLoadingData = false;
        }
    }

    /**
     * Parses the coverParam list into advance configs, then each entry of data into one pool; it
     * ends by posting MSG_DATA_COMPLETED only if nothing threw.
     */
    private void dealAdData(JSONObject retJson) {
        try {
            // Entries whose Parse gives null or an empty list are skipped; the rest are added one
            // by one to PushPoolManager.
            if (retJson.has("coverParam")) {
                JSONArray advanceArray = retJson.optJSONArray("coverParam");
                if (advanceArray != null && advanceArray.length() > 0) {
                    for (int i = 0; i < advanceArray.length(); i++) {
                        JSONObject json = advanceArray.getJSONObject(i);
                        List<ADAdvanceConfig> configs = ADAdvanceConfig.Parse(json);
                        if (configs == null || configs.size() == 0)
                            continue;
                        for (int k = 0; k < configs.size(); ++k)
                            PushPoolManager.addAdvanceConfig(configs.get(k));
                    }
                }
            }
            // Each data entry is one pool: ad_type picks the pool, pop_type its ordering, and
            // ad_detail lists its units as pipe-separated strings.
            JSONArray dataArray = retJson.optJSONArray("data");
            PushType poolType;
            if (dataArray != null && dataArray.length() > 0) {
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject json = dataArray.getJSONObject(i);
                    Logger.e("parse data:" + json.toString());
                    // A missing ad_type defaults to -1; an entry whose type parses to
                    // PushType.Null is skipped.
                    poolType = PushType.Parse(json.optInt("ad_type", -1));
                    if (poolType == PushType.Null) {
                        Logger.e("ad_type is null");
                        continue;
                    }

                    JSONArray adDetailsArray = json.optJSONArray("ad_detail");
                    if (adDetailsArray == null) {
                        Logger.e("ad_detail is null");
                        continue;
                    }

                    //广告池排序逻辑
                    int popType = json.optInt("pop_type", 1);
                    final PopType sortPopType;
                    // pop_type 0 selects PopType.概率; any other value, including a missing field
                    // that defaults to 1, selects PopType.顺序.
                    if (popType == 0)
                        sortPopType = PopType.概率;
                    else
                        sortPopType = PopType.顺序;

                    PushPoolManager.setPopType(poolType, sortPopType);
                    // Every item built below takes this entry's poolType as mPoolType, so this map
                    // holds at most one key per data entry.
                    HashMap<PushType, ArrayList<PushItem>> caches = new HashMap<>();
                    //解析所有广告位配置
                    for (int k = 0; k < adDetailsArray.length(); ++k) {
                        String adDetailItem = adDetailsArray.getString(k);
                        try {
                            if (TextUtils.isEmpty(adDetailItem)) {
                                Logger.e("adDetailItem is empty");
                                continue;
                            }
                            if (!adDetailItem.contains("|")) {
                                Logger.e("adDetailItem do not contain split");
                                continue;
                            }
                            // The limit -1 keeps trailing empty fields, so "a|b|" yields three
                            // parts rather than two. At least eight fields are needed: channel,
                            // priority or rate, daily max, loop max, unit type, app id, unit id
                            // and app key, in that order.
                            String[] detailStrs = adDetailItem.split("\\|", -1);
                            if (detailStrs.length < 8) {
                                Logger.e("detailStrs lenght error: " + detailStrs.length);
                                continue;
                            }
                            ChannelType channelType = ChannelType.paresType(detailStrs[0].trim());
                            if (channelType == ChannelType.Null) {
                                Logger.e("channelType is null");
                                continue;
                            }

                            // Integer.parseInt throws on non-numeric fields; the catch below then
                            // skips this entry and parsing goes on with the next.
                            PushType pushType = PushType.Parse(Integer.parseInt(detailStrs[4].trim()));
                            if (pushType == PushType.Null) {
                                Logger.e("pushType is null");
                                continue;
                            }

                            //增加app key
                            PushChannelItem item = PushPoolManager.getPushChannelConfig(channelType);
                            // The channel's app id and key are taken only from the first entry
                            // seen for that channel; later entries for the same channel do not
                            // change them.
                            if (item == null) {
                                item = new PushChannelItem();
                                item.mChannel = channelType;
                                item.mAppId = detailStrs[5].trim();
                                if (detailStrs.length >= 8)
                                    item.mAppKey = detailStrs[7].trim();
                                PushPoolManager.addPushChannelConfig(item);
                            }

                            PushItem pushItem = new PushItem();
                            pushItem.mChannel = channelType;
                            pushItem.mPoolType = poolType;
                            pushItem.mUnitType = pushType;
                            // A non-numeric priority or limit throws NumberFormatException after
                            // the channel config above may already have been registered; the inner
                            // catch then skips only this unit.
                            pushItem.mPriorityOrRate = Integer.parseInt(detailStrs[1].trim());
                            pushItem.mUnitId = detailStrs[6].trim();
                            pushItem.mUnitMaxTimeOneDay = Integer.parseInt(detailStrs[2].trim());
                            pushItem.mUnitMaxTimeOneLoop = Integer.parseInt(detailStrs[3].trim());

                            // Every valid unit goes into the pool, but only units with plays left
                            // today go on to the loader list below.
                            PushPoolManager.addPushItem(poolType, pushItem);
                            if (!PushController.isPushItemHasPlayTimeToday(pushItem)) {
                                Logger.e(pushItem + "   ==>已经没有播放的次数了, 不添加到缓存池");
                                continue;
                            }

                            if (!caches.containsKey(pushItem.mPoolType))
                                caches.put(pushItem.mPoolType, new ArrayList<PushItem>());
                            caches.get(pushItem.mPoolType).add(pushItem);
                        } catch (NumberFormatException e) {
                            Logger.e("adDetailItem number error: " + adDetailItem);
                        }
                    }

                    Iterator<PushType> it = caches.keySet().iterator();
                    while (it.hasNext()) {
                        PushType type = it.next();
                        ArrayList<PushItem> items = caches.get(type);
                        // PopType.概率 sorts by mPriorityOrRate from high to low, anything else from
                        // low to high; for example, values 3, 7 and 5 become 7, 5, 3 or 3, 5, 7.
                        Collections.sort(items, new Comparator<PushItem>() {
                            @Override
                            public int compare(PushItem o1, PushItem o2) {
                                if (sortPopType == PopType.概率) {
                                    return o2.mPriorityOrRate - o1.mPriorityOrRate;
                                } else {
                                    return o1.mPriorityOrRate - o2.mPriorityOrRate;
                                }
                            }
                        });
                        // Units are handed to LoaderManager in the sorted order.
                        for (int l = 0; l < items.size(); ++l)
                            LoaderManager.addUnitItem(items.get(l));

                    }
                    //ad_cd 以秒配置，转为毫秒
                    if (poolType == PushType.AD)
                        PushController.setVideoRevert2ADCDTime(json.optInt("ad_cd", 0) * 1000);
                }
            }
            // The ad_cd step above converts seconds to milliseconds for the AD pool only, for
            // example 30 becomes 30000.
            getHandler().sendEmptyMessage(MSG_DATA_COMPLETED);
        } catch (final Exception e) {
            Logger.e("parse error");
            Logger.printStackTrace(e);
        } finally {
            // Runs on every exit from parsing, including exceptions, so a later loadNetData call
            // is never blocked. The early return for an empty config in loadNetData clears the
            // flag itself, so the delayed tryReloadAdConfig can load again.
            isLoadingData = false;
        }
    }

    /**
     * Created lazily on the main looper; it serializes display, callbacks and toasts onto the main
     * thread.
     */
    private Handler mHandler = null;

    private Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Only messages whose obj is a PushAdConfig yield a config; for other messages
                    // it stays null.
                    PushAdConfig config = null;
                    if (msg.obj instanceof PushAdConfig) {
                        config = (PushAdConfig) msg.obj;
                    }

                    switch (msg.what) {
                        // Starts loader initialization for the newly filled pools, then calls
                        // AdSDKApi.Show with 0 and null.
                        case MSG_DATA_COMPLETED:
                            LoaderManager.startInit();
                            AdSDKApi.Show(0, null);
                            break;
                        // Casts msg.obj directly rather than using config, so a MSG_PLAY message
                        // must carry a PushAdConfig.
                        case MSG_PLAY:
                            displayAd((PushAdConfig) msg.obj);
                            break;
                        case MSG_PLAY_FAILED:
                            // A result with no cached config or no callback is dropped, and this
                            // early return also skips super.handleMessage.
                            if (config == null || config.callback == null) {
                                return;
                            }
                            Logger.d("播放失败");
                            config.callback.OnFail(config.realAdType.value);
                            break;
                        case MSG_PLAY_SUCCESS:
                            if (config == null || config.callback == null) {
                                return;
                            }
                            //播放成功 计数
                            PushController.addPlaySuccessTimesToDay(config.position, config.mItem);
                            Logger.d("播放成功 >>" + config.realAdType);
                            config.callback.OnSuccess(config.realAdType.value);
                            break;
                        case MSG_PLAY_SKIP:
                            if (config == null || config.callback == null) {
                                return;
                            }
                            Logger.d("播放跳过");
                            config.callback.OnSkip(config.realAdType.value);
                            break;
                        case MSG_PLAY_MAX_LIMIT:
                            if (config == null || config.callback == null) {
                                return;
                            }
                            config.callback.OnLimit(config.realAdType.value);
                            break;
                        // Shows msg.obj as text in a short Toast using the SDK context.
                        case MSG_SHOW_TOAST:
                            Toast.makeText(AdSDKApi.GetContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // Reached after every case that does not return early, including unknown
                    // message codes.
                    super.handleMessage(msg);
                }
            };
        }
        return mHandler;
    }

}
