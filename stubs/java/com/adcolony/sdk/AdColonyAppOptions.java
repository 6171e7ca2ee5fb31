// Stand-in for AdColony: app options (GDPR settings).
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private String gdprConsent;
    private boolean gdprRequired;

    public AdColonyAppOptions setGDPRConsentString(String consent) {
        gdprConsent = consent;
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        gdprRequired = required;
        return this;
    }
}
