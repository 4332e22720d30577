/*
 * Stand-in for the Facebook Android SDK 4.x (a social service that is not here): a game request.
 */
package com.facebook.share.model;

import android.os.Bundle;

public final class GameRequestContent extends ShareContent {
    private GameRequestContent(Bundle values) {
        super(values);
    }

    public static final class Builder {
        private final Bundle values = new Bundle();

        public Builder setTitle(String title) {
            values.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            values.putString("message", message);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(values);
        }
    }
}
