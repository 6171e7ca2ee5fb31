package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.Logger;

import org.json.JSONObject;

/**
 * Fetches the game's parameter table from the server. The request blocks, so callers run it off
 * the UI thread.
 */
public class AllParamBiz {
    private static AllParamBiz _instance = null;
    private static final String SP_FILE = "all_param_file";

    private Context mContext;

    private AllParamBiz() {
    }

    /**
     * Every call replaces the stored context, so saving uses the latest caller's context.
     */
    public static synchronized AllParamBiz getInstance(Context context) {
        if (_instance == null) {
            _instance = new AllParamBiz();
        }
        _instance.mContext = context;
        return _instance;
    }

    /**
     * GPSDK.initAPI reads Global.isShowFullPage before the fetch ends, so the value saved by the
     * last fetch is restored when the game activity starts.
     */
    public static void loadSaved(Context context) {
        // False until a fetch has saved a value.
        Global.isShowFullPage = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE)
                .getBoolean("isShowFullPage", false);
    }

    /**
     * Posts the token; in a reply with a positive status, data.isShowFullPage (1 or 0) sets
     * Global.isShowFullPage and is saved for the next start. Returns the reply text, or "" when
     * the request fails.
     */
    public String getAllParam(String token) {
        String res = "";
        try {
            JSONObject body = new JSONObject();
            body.put("token", token);
            // The empty key sends token as its own form field.
            res = HttpClientUtil.postString(URLConfig.URL_GET_ALL_PARAM, "", body);
            JSONObject obj = new JSONObject(res);
            // A missing or non-positive status leaves both the flag and the saved value unchanged.
            if (obj.optInt("status", 0) > 0) {
                JSONObject data = obj.optJSONObject("data");
                if (data != null) {
                    Global.isShowFullPage = data.optInt("isShowFullPage", 0) == 1;
                    // commit writes before returning, so loadSaved on the next start sees the
                    // value.
                    mContext.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE).edit()
                            .putBoolean("isShowFullPage", Global.isShowFullPage).commit();
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        // After a failed request res is still ""; after a bad reply it holds the raw text.
        Logger.i("getAllParam result:" + res);
        return res;
    }
}
