// Stand-in for Facebook Audience Network: an ad that listeners receive.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
