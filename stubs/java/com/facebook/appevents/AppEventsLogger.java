// Stand-in for the Facebook SDK (app events): each event is printed on one line as
// "AppEventsLogger.logEvent name [valueToSum] [Bundle[{params}]]" or "AppEventsLogger.logPurchase amount currency".
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        print("logPurchase " + purchaseAmount + " " + currency);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        print("logEvent " + eventName + " " + valueToSum + " " + parameters);
    }

    public void logEvent(String eventName, double valueToSum) {
        print("logEvent " + eventName + " " + valueToSum);
    }

    public void logEvent(String eventName) {
        print("logEvent " + eventName);
    }

    public void logEvent(String eventName, Bundle parameters) {
        print("logEvent " + eventName + " " + parameters);
    }

    private static void print(String event) {
        System.out.println("AppEventsLogger." + event);
    }
}
