// Stand-in for Google's consent SDK: the ad consent states.
package com.google.ads.consent;

/**
 * No UNKNOWN state here, unlike the consent SDK.
 */
public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED
}
