package com.games.gp.sdks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.games.gp.sdks.account.AllParamBiz;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.config.FirebaseRemoteConfigManager;
import com.games.gp.sdks.pay.Payment;
import com.games.gp.sdks.share.FacebookShareManager;
import com.games.gp.sdks.share.OnResultListener;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game activity, started by the shell. It is the SDK's start on the Android side: it becomes
 * the context of the SDK, wires the Facebook and payment activity results, records the game
 * entries and starts the remote config.
 */
public class SDKMainActivity extends UnityPlayerActivity {
    public static Activity mainAct = null;
    /** Set before a Facebook group page is opened. */
    public static boolean isJumpToFBGroup = false;

    /** Null when the Facebook SDK is absent. */
    private OnResultListener fbListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the SDK setup below, which uses this activity as its context.
        super.onCreate(savedInstanceState);
        Logger.i("SDKMainActivity onCreate");
        // Both statics hold this activity until onDestroy clears them.
        mainAct = this;
        Global.gameContext = this;
        fbListener = FacebookShareManager.Init(this);

        // The preferences are opened first because the first-entry and game-count calls below read
        // and write them.
        DataCenter.InitSp(this);
        // setFirstEnter overwrites, so it runs only while no first entry is stored.
        if (TextUtils.isEmpty(DataCenter.GetStringFromSp("__sdk_first_enter_game_time__", ""))) {
            DataCenter.setFirstEnter();
        }
        // Runs on every onCreate of this activity, not once per install.
        DataCenter.addGameTimes();
        AllParamBiz.loadSaved(this);

        // fetchConfig registers its listener on AdSDKApi.GetContext(), which is this activity now.
        FirebaseRemoteConfigManager.initModule();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Payment sees every result first; the Facebook listener then gets the same three values.
        Payment.HandleActivityResult(requestCode, resultCode, data);
        if (fbListener != null) {
            fbListener.OnResult(true, new ActivityResultData(requestCode, resultCode, data));
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still holds this instance, so a newer activity that already set it
        // is kept.
        if (mainAct == this) {
            mainAct = null;
        }
        // A later launch of the shell in this process takes a held context for a running game.
        if (Global.gameContext == this) {
            Global.gameContext = null;
        }
        super.onDestroy();
    }
}
