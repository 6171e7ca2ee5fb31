// Stand-in for Facebook Audience Network: base of native ads, with the component tags.
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase implements Ad {
    public enum NativeComponentTag {
        AD_ICON, AD_TITLE, AD_BODY, AD_SOCIAL_CONTEXT, AD_CALL_TO_ACTION;

        // The stand-in records nothing per component.
        public static void tagView(View view, NativeComponentTag tag) {
        }
    }
}
