/*
 * Stand-in for the Facebook Android SDK 4.x (a sharing service that is not here): one shared video.
 */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareVideo {
    final Bundle values;

    private ShareVideo(Bundle values) {
        this.values = values;
    }

    public static final class Builder {
        private final Bundle values = new Bundle();

        public Builder setLocalUrl(Uri localUrl) {
            values.putParcelable("localUrl", localUrl);
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(values);
        }
    }
}
