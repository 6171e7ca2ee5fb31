package com.games.gp.sdks.exit;

import android.os.Handler;
import android.os.Looper;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;
import com.games.gp.sdks.ad.net.ADNet;

import java.util.List;

/**
 * The exit flow of GPSDK.exitGame: fetches the exit games off the main thread, then shows the
 * exit dialog with them on the main thread.
 */
public class ExitPushManager {
    private static ExitPushManager _instance = new ExitPushManager();

    private ExitPushManager() {
    }

    public static ExitPushManager getInstance() {
        return _instance;
    }

    public void exitGame() {
        // The Handler is bound to the main looper, so the dialog is built on the UI thread
        // whatever thread calls exitGame.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // GetExitData runs on this worker thread, as the doc above requires.
                String reply = ADNet.getInstance().GetExitData();
                Logger.d("GetExitData => " + reply);
                final List<GameShowData> games = GameShowData.ParseList(reply);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If ParseList gives null, this opens the app wall instead of the exit
                        // dialog.
                        new ExitMoreDialog(AdSDKApi.GetContext(), games).show();
                    }
                });
            }
        }).start();
    }
}
