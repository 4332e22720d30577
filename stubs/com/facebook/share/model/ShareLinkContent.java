/*
 * Stand-in for the Facebook Android SDK 4.x (a sharing service that is not here): a shared link.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent extends ShareContent {
    private ShareLinkContent(Bundle values) {
        super(values);
    }

    public static final class Builder {
        private final Bundle values = new Bundle();

        public Builder setContentUrl(Uri contentUrl) {
            values.putParcelable("contentUrl", contentUrl);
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

        public Builder setImageUrl(Uri imageUrl) {
            values.putParcelable("imageUrl", imageUrl);
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(values);
        }
    }
}
