package com.games.gp.sdks.ad.channel.mobigame;

import android.os.Handler;
import android.os.Looper;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.net.ADNet;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the cross-promotion data: LoadGMGAd gives the games promoted at ad positions (inner push
 * list, also served by the gmg channel), GetGMGInfo gives the app wall games and its reward tip.
 */
public class MobiGame {
    /**
     * These flags and innerDatas change only on the main thread: LoadGameInfo runs there and the
     * result is posted back to it.
     */
    private static boolean isLoading = false;
    private static boolean isLoaded = false;
    private static List<GameShowData> innerDatas = new ArrayList<GameShowData>();

    /**
     * Called on the main thread; the requests run on a thread of their own and the lists are
     * filled back on the main thread. Runs again only when an earlier load got no reply at all,
     * so the wall is never filled twice.
     */
    public static void LoadGameInfo() {
        if (isLoading || isLoaded) {
            return;
        }
        isLoading = true;
        // Read once on the calling thread, before the worker starts.
        final boolean horizontal = GPSDK.staIshorizontal;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String adReply = ADNet.getInstance().LoadGMGAd(horizontal);
                // The two requests run one after the other on the same worker thread.
                final String infoReply = ADNet.getInstance().GetGMGInfo(horizontal);
                Logger.d("LoadGMGAd => " + adReply);
                Logger.d("GetGMGInfo => " + infoReply);
                final List<GameShowData> inner = GameShowData.ParseList(adReply);
                final List<GameShowData> wall = GameShowData.ParseList(infoReply);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty ad list keeps the games loaded before.
                        if (inner.size() > 0) {
                            innerDatas = inner;
                            AdSDKApi.SetInnerPushDatas(inner);
                        }
                        for (int i = 0; i < wall.size(); i++) {
                            AdSDKApi.addPushData(wall.get(i));
                        }
                        try {
                            // An empty info reply leaves the reward tip unchanged. A reply that is
                            // not JSON is only logged.
                            if (infoReply.length() > 0) {
                                JSONObject json = new JSONObject(infoReply);
                                AdSDKApi.setRewardTipTemplate(json.optString("reward_tip", ""), json.optInt("reward_basic", 0));
                            }
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }
                        // Any non-empty reply counts as loaded, even one that parsed to no games.
                        // Only two empty replies let a later call retry.
                        isLoaded = adReply.length() > 0 || infoReply.length() > 0;
                        // Cleared last, so a new load cannot start before the lists are filled.
                        isLoading = false;
                    }
                });
            }
        }).start();
    }

    /**
     * The games promoted at ad positions, as last loaded.
     */
    public static List<GameShowData> getInnerDatas() {
        return innerDatas;
    }
}
