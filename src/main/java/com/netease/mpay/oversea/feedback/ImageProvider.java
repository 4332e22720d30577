/*
 * Supplies a Bitmap on demand, for example for ImageUploadTask to save.
 */
package com.netease.mpay.oversea.feedback;

import android.graphics.Bitmap;

public interface ImageProvider {

    public Bitmap getBitmap();
}
