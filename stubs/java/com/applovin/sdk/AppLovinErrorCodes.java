// Stand-in for AppLovin: the SDK's error codes that the code checks.
package com.applovin.sdk;

public class AppLovinErrorCodes {
    public static final int NO_FILL = 204;
}
