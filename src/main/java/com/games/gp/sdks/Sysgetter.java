package com.games.gp.sdks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.games.gp.sdks.ad.AdSDKApi;

public class Sysgetter {

    /** Whether the active network is connected; false when there is no context. */
    public static boolean isNetWorking() {
        try {
            // Uses the SDK's context rather than a parameter; before one is set, the answer is
            // false.
            Context ctx = AdSDKApi.GetContext();
            if (ctx == null) {
                return false;
            }
            NetworkInfo info = activeNetwork(ctx);
            return info != null && info.isConnected();
        } catch (Exception e) {
            Logger.e("isNetWorking " + e);
            return false;
        }
    }

    /** True when the active network is mobile with a 2G subtype. */
    public static boolean is2GNet(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Wi-Fi and other non-mobile types are never 2G, whatever their subtype.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // Subtypes not listed, including 3G, LTE and unknown, count as not 2G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    /** External storage root + "/" + rel; the path is not created. */
    public static String getSDCardPathOnly(String rel) {
        // Example: rel "a/b.txt" gives <root>/a/b.txt; a leading slash in rel gives a double
        // slash.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + rel;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable or no network is active; callers treat both as no
        // network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
