/*
 * Stand-in for the Facebook Android SDK 4.x (a sharing service that is not here): one shared photo.
 */
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public final class SharePhoto {
    final Bundle values;

    private SharePhoto(Bundle values) {
        this.values = values;
    }

    public static final class Builder {
        private final Bundle values = new Bundle();

        public Builder setBitmap(Bitmap bitmap) {
            values.putParcelable("bitmap", bitmap);
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            values.putParcelable("imageUrl", imageUrl);
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(values);
        }
    }
}
