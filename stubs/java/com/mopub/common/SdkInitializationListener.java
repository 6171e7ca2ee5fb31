// Stand-in for MoPub: init event.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
