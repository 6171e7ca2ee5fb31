// Stand-in for the Facebook SDK (share model): a game request; the stand-in dialog does not read its message.
package com.facebook.share.model;

public final class GameRequestContent {
    private GameRequestContent() {
    }

    public static final class Builder {
        public Builder setMessage(String message) {
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent();
        }
    }
}
