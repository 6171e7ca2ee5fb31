// Stand-in for the Facebook Messenger SDK: what to send to Messenger.
package com.facebook.messenger;

import android.net.Uri;

public class ShareToMessengerParams {
    public final Uri uri;
    public final String mimeType;

    private ShareToMessengerParams(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public static ShareToMessengerParamsBuilder newBuilder(Uri uri, String mimeType) {
        return new ShareToMessengerParamsBuilder(uri, mimeType);
    }

    public static class ShareToMessengerParamsBuilder {
        private final Uri uri;
        private final String mimeType;

        ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }

        /**
         * The metadata is dropped, so only the uri and MIME type are sent.
         */
        public ShareToMessengerParamsBuilder setMetaData(String metaData) {
            return this;
        }

        public ShareToMessengerParams build() {
            return new ShareToMessengerParams(uri, mimeType);
        }
    }
}
