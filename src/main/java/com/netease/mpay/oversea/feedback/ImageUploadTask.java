/*
 * Saves a provider's bitmap as a PNG file named name under path on a background thread, then
 * reports the outcome after execution through an optional Callback.
 */
package com.netease.mpay.oversea.feedback;

import com.netease.mpay.oversea.image.cache.ImageSaver;
import com.netease.mpay.oversea.login2.BaseTask;

public class ImageUploadTask extends BaseTask<Void, Void, Boolean> {

    public interface Callback {
        public void onSuccess(String path, String name);

        public void onFailure();
    }

    private Callback callback;
    private ImageProvider provider;
    private String path;
    private String name;

    public ImageUploadTask(String name, String path, ImageProvider provider) {
        this.provider = provider;
        this.path = path;
        this.name = name;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The bitmap is built here in the background, so costly rendering such as
        // TransferImageBuilder's happens off the caller's thread.
        return ImageSaver.saveBitmap(provider.getBitmap(), path, name, "image/png");
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // With no callback registered, the result is dropped.
        if (callback != null) {
            if (result) {
                callback.onSuccess(path, name);
            } else {
                callback.onFailure();
            }
        }
    }
}
