/*
 * Wraps Firebase Remote Config for the SDK. initModule must run first: it stores the shared
 * FirebaseRemoteConfig instance, turns on developer mode for testers and starts an asynchronous
 * fetch. After a successful fetch the values are activated, the "surtCtrl" string goes to
 * Controller, "loadType" is saved to preferences and "checkUpdate" may open an update dialog. Each
 * typed getter returns the remote value only when isHasKey finds a non-empty string for the key,
 * and the caller's default otherwise.
 */
package com.games.gp.sdks.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.andr.extend.Controller;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.Sysgetter;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.account.Res;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.DataCenter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.json.JSONObject;

public class FirebaseRemoteConfigManager {
    /**
     * Null until initModule runs; until then isHasKey reports false, so every getter returns its
     * default.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static void initModule() {
        Logger.i("RemoteConfig initModule");
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(Utils.isTester())
                .build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        fetchConfig();
    }

    private static void fetchConfig() {
        Logger.i("RemoteConfig fetchConfig");
        long cacheExpiration = 3600;
        // In developer mode (tester builds) the expiry is 0, so every fetch goes to the server;
        // otherwise cached values up to 3600 seconds old are reused.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(AdSDKApi.GetContext(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Logger.i("RemoteConfig onComplete " + task.isSuccessful());
                        // HttpClientUtil is told the outcome whether the fetch succeeded or
                        // failed.
                        HttpClientUtil.setRemoteConfigComplete(task.isSuccessful());
                        if (task.isSuccessful()) {
                            // Fetched values take effect only after activation, so every read
                            // below sees the new config.
                            mFirebaseRemoteConfig.activateFetched();

                            // 代码量拆分配置
                            try {
                                String surtControl = mFirebaseRemoteConfig.getString("surtCtrl");
                                Logger.i("surtControl=" + surtControl);

                                // If the Controller class cannot be found, the exception is
                                // printed and the rest of the handler still runs.
                                Class.forName("com.andr.extend.Controller");
                                Controller.getInstance().initialize(AdSDKApi.GetContext(), surtControl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // 加载类型配置
                            try {
                                // A fetched loadType value is saved to preferences so getLoadType
                                // can fall back on it when Remote Config has no value.
                                if (isHasKey("loadType")) {
                                    DataCenter.SetIntToSp("loadType", (int) mFirebaseRemoteConfig.getLong("loadType"));
                                }
                            } catch (Throwable tb) {
                                tb.printStackTrace();
                            }

                            // The update check runs only after a successful fetch and activation.
                            checkUpdate();
                        }
                    }
                });
    }

    public static int getLoadType() {
        int defType = 0;
        try {
            // Fallback load type is 2 on a 2G network and 0 otherwise.
            if (Sysgetter.is2GNet(AdSDKApi.GetContext())) {
                defType = 2;
            } else {
                defType = 0;
            }
            long type = getLong("loadType", -1);
            // Lookup order is the Remote Config value, then the value saved by the last successful
            // fetch, then the network fallback, with -1 meaning "not found" at each step; for
            // example, no remote key and a saved 1 gives 1.
            if (type == -1) {
                type = DataCenter.GetIntFromSp("loadType", -1);
            }
            if (type == -1) {
                type = defType;
            }
            defType = (int) type;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return defType;
    }

    private static void checkUpdate() {
        try {
            if (isHasKey("checkUpdate")) {
                String updateFlags = mFirebaseRemoteConfig.getString("checkUpdate");
                Logger.i("updateFlags=>" + updateFlags);
                // Expected form is "<force>_<versionCode>"; with "2_35" an app whose version code
                // is below 35 gets a forced update. A value with no "_" or with non-numeric parts
                // throws, is printed, and no dialog appears.
                String[] values = updateFlags.split("_");
                int isForce = Integer.parseInt(values[0]);
                int onlineCode = Integer.parseInt(values[1]);

                int localCode = Utils.getVersionCode(AdSDKApi.GetContext());

                if (localCode < onlineCode) {
                    // Only a first part of exactly 2 makes the update forced; any other number
                    // gives an optional dialog.
                    showUpdateDialog(isForce == 2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
   }

    private static void showUpdateDialog(final boolean forceUpdate) {
        Context cx = AdSDKApi.GetContext();
        String title = Res.getString(cx, "lab_update_tips");
        String message = Res.getString(cx, "lab_update_content_gp");
        String btnConfirm = Res.getString(cx, "lab_update_msg");
        String btnCancel = Res.getString(cx, "lab_cancel");

        try {
            // An "updateMsg" JSON object can replace any of the four texts; missing fields keep
            // the resource strings, and invalid JSON keeps all four.
            String updateMsg = FirebaseRemoteConfigManager.getString("updateMsg", "");
            if (!TextUtils.isEmpty(updateMsg)) {
                JSONObject json = new JSONObject(updateMsg);
                title = json.optString("title", title);
                message = json.optString("message", message);
                btnConfirm = json.optString("btnConfirm", btnConfirm);
                btnCancel = json.optString("btnCancel", btnCancel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(cx, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(btnConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GPSDK.jumpToGP();
                // In forced mode the process exits after opening the store page, and also on
                // cancel, so the app cannot go on running an older version code.
                if (forceUpdate) {
                    System.exit(0);
                }
            }
        });
        builder.setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (forceUpdate) {
                    System.exit(0);
                }
            }
        });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Back press and outside touches cannot close the dialog, so one of the two buttons must
        // be chosen.
        dialog.setCancelable(false);
        dialog.show();

    }

    public static boolean isHasKey(String key) {
        boolean isHas = false;
        try {
            if (mFirebaseRemoteConfig != null) {
                // A key counts as present only when its string form is non-empty, so a key set to
                // "" is treated as absent and the getters return their defaults.
                if (!TextUtils.isEmpty(mFirebaseRemoteConfig.getString(key))) {
                    isHas = true;
                }
            }
        } catch (Exception eor) {
            eor.printStackTrace();
        }

        return isHas;
    }

    public static boolean getBoolean(String key, boolean defaultVal) {
        if (isHasKey(key) && mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean(key);
        }
        return defaultVal;
    }

    public static String getString(String key, String defaultVal) {
        if (isHasKey(key) && mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getString(key);
        }
        return defaultVal;
    }

    public static long getLong(String key, long defaultVal) {
        if (isHasKey(key) && mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getLong(key);
        }
        return defaultVal;
    }

    public static double getDouble(String key, double defaultVal) {
        if (isHasKey(key) && mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getDouble(key);
        }
        return defaultVal;
    }
}
