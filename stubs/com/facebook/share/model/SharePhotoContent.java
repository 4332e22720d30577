/*
 * Stand-in for the Facebook Android SDK 4.x (a sharing service that is not here): shared photos.
 */
package com.facebook.share.model;

import android.os.Bundle;

public final class SharePhotoContent extends ShareContent {
    private SharePhotoContent(Bundle values) {
        super(values);
    }

    public static final class Builder {
        private final Bundle values = new Bundle();

        public Builder addPhoto(SharePhoto photo) {
            values.putBundle("photo" + values.size(), photo.values);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(values);
        }
    }
}
