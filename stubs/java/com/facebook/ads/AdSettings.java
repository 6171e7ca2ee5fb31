// Stand-in for Facebook Audience Network: keeps the test device list; test mode is on while it has entries.
package com.facebook.ads;

import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    public static boolean isTestMode(Context context) {
        return !testDevices.isEmpty();
    }

    public static void addTestDevices(Collection<String> devices) {
        testDevices.addAll(devices);
    }

    public static void clearTestDevices() {
        testDevices.clear();
    }
}
