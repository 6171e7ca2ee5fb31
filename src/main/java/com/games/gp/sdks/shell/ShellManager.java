package com.games.gp.sdks.shell;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.ad.util.DataCenter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shell's data and its way into the game. The shell config from the server is kept in the
 * preferences: the ints isShow, show_times and autoCloseTime that ShellMainActivity reads, and
 * the promoted games as a JSON array under KEY_GAMES.
 */
public class ShellManager {
    static final String KEY_GAMES = "shell_games";

    /**
     * Whether promoted games are cached. Answers from the cache at once (this runs on the UI
     * thread) and refreshes the cache from the server for the next launch.
     */
    public static boolean checkShellData(Activity act) {
        // The refresh runs on its own thread, so the answer comes from what an earlier launch
        // cached. On the first launch, with nothing cached, this returns false even when the
        // server has games.
        refreshShellData();
        return getGames().length() > 0;
    }

    /** The cached promoted games; empty when none. */
    static JSONArray getGames() {
        try {
            // With nothing stored, "[]" gives an empty array. A stored value that does not parse
            // is logged and falls through to an empty array too.
            return new JSONArray(DataCenter.GetStringFromSp(KEY_GAMES, "[]"));
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return new JSONArray();
    }

    private static void refreshShellData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ret = new ShellNet().LoadShellConfig();
                Logger.d("LoadShellConfig => " + ret);
                if (TextUtils.isEmpty(ret)) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(ret);
                    // An empty reply, or one without status 1, returns before any write, so the
                    // last good config stays in place.
                    if (json.optInt("status", 0) != 1) {
                        return;
                    }
                    // The defaults are the ones ShellMainActivity uses when a key is missing.
                    DataCenter.SetIntToSp("isShow", json.optInt("isShow", 1));
                    DataCenter.SetIntToSp("show_times", json.optInt("show_times", 999));
                    DataCenter.SetIntToSp("autoCloseTime", json.optInt("autoCloseTime", 99999));
                    JSONArray games = json.optJSONArray("games");
                    // A reply without a games array stores "[]", so checkShellData answers false
                    // from the next launch on.
                    DataCenter.SetStringToSp(KEY_GAMES, games == null ? "[]" : games.toString());
                } catch (Exception e) {
                    Logger.printStackTrace(e);
                }
            }
        }).start();
    }

    /**
     * Starts the game activity and closes the shell.
     */
    public static void entryGame(Activity act) {
        Logger.i("entryGame");
        // The game activity is started before the shell closes itself.
        act.startActivity(new Intent(act, SDKMainActivity.class));
        ShellMainActivity.exit();
    }
}
