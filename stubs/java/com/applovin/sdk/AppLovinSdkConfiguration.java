// Stand-in for AppLovin: the configuration handed over at init; no consent dialog applies.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public String getConsentDialogState() {
        return "DOES_NOT_APPLY";
    }
}
