/*
 * Stand-in for the Facebook Android SDK 4.x (a sharing service that is not here): a shared video.
 */
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareVideoContent extends ShareContent {
    private ShareVideoContent(Bundle values) {
        super(values);
    }

    public static final class Builder {
        private final Bundle values = new Bundle();

        public Builder setVideo(ShareVideo video) {
            values.putBundle("video", video.values);
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            values.putString("contentTitle", contentTitle);
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            values.putString("contentDescription", contentDescription);
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(values);
        }
    }
}
