package com.games.gp.sdks.account;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;

import org.json.JSONObject;

/**
 * The start-up ad page: the game server names a page, which opens in NewBrowserDialog.
 */
public class GameAdBiz {
    private static GameAdBiz _instance = null;

    private Context mContext;

    private GameAdBiz() {
    }

    public static synchronized GameAdBiz getInstance(Context context) {
        if (_instance == null) {
            _instance = new GameAdBiz();
        }
        // Every call replaces the stored context.
        _instance.mContext = context;
        return _instance;
    }

    /**
     * Asks the server for the page on a worker thread and opens it on the main thread; no page
     * named means nothing is shown.
     */
    public void showInitAd() {
        // Captured now, so a later getInstance with another context does not change which context
        // opens the dialog.
        final Context context = mContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = loadPageUrl("page_url");
                Logger.i("showInitAd page: " + url);
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra(NewBrowserDialog.HOME_PAGE_URL, url);
                        // Created on the main thread, as Android views require.
                        new NewBrowserDialog(context, intent).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Reads one page URL from the server's ad page reply; "" when there is none or the request
     * fails. Blocks, so callers run it off the UI thread.
     */
    static String loadPageUrl(String key) {
        try {
            JSONObject body = new JSONObject();
            body.put("screen", GPSDK.staIshorizontal ? "1" : "2");
            // Sends body as the JSON text of a field named data; an absent key gives "", a
            // non-JSON reply throws and also gives "".
            return new JSONObject(HttpClientUtil.postString(URLConfig.URL_GMA_AD, "data", body)).optString(key, "");
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return "";
    }
}
