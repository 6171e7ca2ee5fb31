package com.games.gp.sdks.analysis;

import android.content.Context;
import android.os.Bundle;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends events to Firebase Analytics. Never throws; without a context nothing is sent.
 */
public class FirebaseAnalystics {

    public static void Send(String event, String param) {
        Bundle bundle = new Bundle();
        // The single value always goes under the key "param".
        bundle.putString("param", param);
        log(event, bundle);
    }

    public static void sendViewCharges(String ccy, String stockValue) {
        log("view_item", chargeBundle(ccy, stockValue));
    }

    public static void sendCallCharge(String ccy, String stockValue) {
        log("begin_checkout", chargeBundle(ccy, stockValue));
    }

    public static void sendChargeSuccess(String ccy, String stockValue) {
        log("purchase", chargeBundle(ccy, stockValue));
    }

    private static Bundle chargeBundle(String ccy, String stockValue) {
        Bundle bundle = new Bundle();
        bundle.putString("currency", ccy);
        try {
            // A null or non-numeric value leaves "value" out, and the event is still sent with the
            // currency.
            bundle.putDouble("value", Double.parseDouble(stockValue));
        } catch (Exception e) {
            Logger.e("charge value is not a number: " + stockValue);
        }
        return bundle;
    }

    private static void log(String event, Bundle bundle) {
        try {
            Context ctx = AdSDKApi.GetContext();
            if (ctx == null) {
                Logger.e("FirebaseAnalystics no context for " + event);
                return;
            }
            FirebaseAnalytics.getInstance(ctx).logEvent(event, bundle);
        } catch (Throwable e) {
            Logger.e("FirebaseAnalystics " + event + " " + e);
        }
    }
}
